package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Samsung's IAP library, a billing service that no registry serves. It is a store
 * whose item list and inbox a test sets; every payment answers unpaid (PAYMENT_FAILED) unless a
 * test's own call made that item paid (MakePaid) or asked for another answer (AnswerNextWith).
 */
public class SamsungIapHelper
{
    public static final int IAP_MODE_COMMERCIAL = 0;
    public static final int IAP_MODE_TEST_SUCCESS = 1;

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_PAYMENT_FAILED = -1001;
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;

    private static SamsungIapHelper m_Instance;

    public final ArrayList<ItemVo> m_Items = new ArrayList<ItemVo>();
    public final ArrayList<InboxVo> m_Inbox = new ArrayList<InboxVo>();
    private final Set<String> m_PaidItemIds = new HashSet<String>();
    private ErrorVo m_NextError = null;

    public static SamsungIapHelper getInstance(Context context, int mode)
    {
        // context and mode are ignored: IAP_MODE_TEST_SUCCESS does not make payments succeed here,
        // as it does in the library.
        if (m_Instance == null)
        {
            m_Instance = new SamsungIapHelper();
        }
        return m_Instance;
    }

    /** A test's own call: the next payment for this item goes through and lands in the inbox. */
    public void MakePaid(String itemId)
    {
        m_PaidItemIds.add(itemId);
    }

    /** A test's own call: the next answer of any kind carries this error instead. */
    public void AnswerNextWith(int errorCode, String errorString)
    {
        m_NextError = new ErrorVo(errorCode, errorString);
    }

    public void getItemList(String groupId, int startNum, int endNum, String itemType, int mode, OnGetItemListener listener)
    {
        ErrorVo error = TakeAnswer();
        // groupId and itemType are ignored, so every item in m_Items can be listed.
        listener.onGetItem(error, error.getErrorCode() == IAP_ERROR_NONE ? Page(m_Items, startNum, endNum) : null);
    }

    public void getItemInboxList(String groupId, int startNum, int endNum, String startDate, String endDate, OnGetInboxListener listener)
    {
        ErrorVo error = TakeAnswer();
        listener.onGetItemInbox(error, error.getErrorCode() == IAP_ERROR_NONE ? Page(m_Inbox, startNum, endNum) : null);
    }

    public void startPayment(String groupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener)
    {
        ErrorVo error = m_NextError;
        m_NextError = null;
        if (error == null && m_PaidItemIds.remove(itemId))
        {
            m_Inbox.add(new InboxVo(itemId));
            listener.onPayment(new ErrorVo(IAP_ERROR_NONE, ""), new PurchaseVo(itemId));
        }
        else
        {
            listener.onPayment(error != null ? error : new ErrorVo(IAP_ERROR_PAYMENT_FAILED, "Payment failed: unpaid"), null);
        }
    }

    private ErrorVo TakeAnswer()
    {
        ErrorVo error = m_NextError != null ? m_NextError : new ErrorVo(IAP_ERROR_NONE, "");
        m_NextError = null;
        return error;
    }

    // startNum and endNum count from 1, both included.
    private static <T> ArrayList<T> Page(ArrayList<T> list, int startNum, int endNum)
    {
        int from = Math.min(Math.max(startNum - 1, 0), list.size());
        return new ArrayList<T>(list.subList(from, Math.max(from, Math.min(endNum, list.size()))));
    }
}
