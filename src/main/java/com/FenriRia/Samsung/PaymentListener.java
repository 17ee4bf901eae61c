/*
 * Turns a payment result from the IAP helper into Unity messages for the callback object. The item
 * named in each message is the product ID stored by BuyAsset, not the one in the result. Exactly
 * one of four outcome messages is sent, then PurchaseTransactionOver always follows, so Unity can
 * end the transaction on any path.
 */
package com.FenriRia.Samsung;

import android.util.Log;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.unity3d.player.UnityPlayer;

public class PaymentListener implements OnPaymentListener
{
	private String UnityObjectForCallBacks = null;
	
	public PaymentListener(String unityObjectForCallbacks)
	{
		UnityObjectForCallBacks = unityObjectForCallbacks;
	}
	

	@Override
	public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO)
	{
		String itemId = FenriRia_Samsung.GetCurrentPurchasedProductId(); //product that user wanted to buy, global
		//alternatively we can use _purchaseVO.getItemId
		if (_errorVO.getErrorCode() == 0 && _purchaseVO != null && _purchaseVO.getItemId().compareTo(itemId) == 0) //success
		{
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "PurchaseCompleted", itemId);
			Log.i(FenriRia_Samsung.LOGTAG, "Purchase completed for item " + itemId);
		}
		else if(_errorVO.getErrorCode() == -1003 ) //already purchased
		{
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "PurchaseCompleteAlreadyOwn", itemId);
			Log.i(FenriRia_Samsung.LOGTAG, "Purchase completed already owned for item " + itemId);
		}
		else if(_errorVO.getErrorCode() == 1 ) //canceled by user
		{
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "PurchaseCancelled", itemId);
			Log.i(FenriRia_Samsung.LOGTAG, "Purchase canceled for item " + itemId);
		}
		else //failed purchase
		{
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "PurchaseFailed", itemId);
			Log.e(FenriRia_Samsung.LOGTAG, "Purchased failed for item " + itemId);
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "LogError", _errorVO.dump());
		}
		
		UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "PurchaseTransactionOver", "");
	}

}
