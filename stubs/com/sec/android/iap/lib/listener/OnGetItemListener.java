package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.ItemVo;

import java.util.ArrayList;

/**
 * Stand-in for a listener of Samsung's IAP library (a billing service that no registry serves).
 */
public interface OnGetItemListener
{
    void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> itemList);
}
