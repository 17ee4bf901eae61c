package com.sec.android.iap.lib.vo;

/**
 * Stand-in for Samsung's IAP library (a billing service that no registry serves): a completed payment for an
 * item.
 */
public class PurchaseVo
{
    private final String m_ItemId;

    public PurchaseVo(String itemId)
    {
        m_ItemId = itemId;
    }

    public String getItemId()
    {
        return m_ItemId;
    }
}
