/*
 * Receives inbox results from the IAP helper and copies each returned purchase into
 * FenriRia_Samsung's inbox table. Errors are logged and forwarded to Unity as LogError.
 * GetInboxListFinished is called after every result, success or failure, so a pending restore
 * always completes, reporting whatever items were already stored.
 */
package com.FenriRia.Samsung;

import android.util.Log;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class InboxListListener implements OnGetInboxListener
{
	private String  UnityObjectForCallBacks = null;
	
	public InboxListListener(String unityCallbackObject)
	{
		UnityObjectForCallBacks = unityCallbackObject;
	}
	
	@Override
	public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _inboxList)
	{
		if (_errorVO.getErrorCode() == 0) //function succeeded!
		{
			// A successful call with a null list adds nothing but still finishes below.
			if (_inboxList != null)
			{
				for (InboxVo item : _inboxList)
				{
					Log.i(FenriRia_Samsung.LOGTAG, "Adding item " + item.getItemId());
					FenriRia_Samsung.AddInboxItem(item);
				}
			}
		}
		else
		{
			Log.e(FenriRia_Samsung.LOGTAG,_errorVO.dump());
			UnityPlayer.UnitySendMessage(UnityObjectForCallBacks, "LogError", _errorVO.dump());
		}
		FenriRia_Samsung.GetInboxListFinished();
	}

}
