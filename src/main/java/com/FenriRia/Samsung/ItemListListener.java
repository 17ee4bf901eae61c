/*
 * Receives the store item list from the IAP helper and writes each item into the shared table from
 * FenriRia_Samsung.GetStoreItemsList, keyed by item ID, so a repeated ID replaces the earlier
 * entry. Empty or null lists are only logged, and errors are logged and forwarded to Unity as
 * LogError. The success path sends no message to Unity, so Unity learns of items only through
 * GetProductInformation.
 */
package com.FenriRia.Samsung;

import android.util.Log;

import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class ItemListListener implements OnGetItemListener
{
	private String  UnityObjectForCallBacks = null;
	
	public ItemListListener(String unityCallbackObject)
	{
		UnityObjectForCallBacks = unityCallbackObject;
	}
	
	@Override
	public void onGetItem(ErrorVo _errorVO, ArrayList<ItemVo> _itemList)
	{
		if (_errorVO.getErrorCode() == 0) //function succeeded!
		{
			if (_itemList != null && _itemList.size() > 0) //we have items
			{
				for (ItemVo i : _itemList)
				{
					Log.i(FenriRia_Samsung.LOGTAG, i.dump());
					FenriRia_Samsung.GetStoreItemsList().put(i.getItemId(), i);
				}
			}
			else //empty item list
			{
				Log.i(FenriRia_Samsung.LOGTAG,"Item list is Empty");
			}
		}
		else //Failed to get list error
		{
			Log.e(FenriRia_Samsung.LOGTAG,_errorVO.dump());
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "LogError", _errorVO.dump());
		}
	}

}
