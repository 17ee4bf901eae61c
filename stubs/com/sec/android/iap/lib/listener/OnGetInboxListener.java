package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

/**
 * Stand-in for a listener of Samsung's IAP library (a billing service that no registry serves).
 */
public interface OnGetInboxListener
{
    void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList);
}
