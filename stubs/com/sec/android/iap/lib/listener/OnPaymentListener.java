package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

/**
 * Stand-in for a listener of Samsung's IAP library (a billing service that no registry serves).
 */
public interface OnPaymentListener
{
    void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
