package com.sec.android.iap.lib.vo;

/**
 * Stand-in for Samsung's IAP library (a billing service that no registry serves): an item that
 * the user has bought, as the inbox lists it.
 */
public class InboxVo
{
    private final String m_ItemId;

    public InboxVo(String itemId)
    {
        m_ItemId = itemId;
    }

    public String getItemId()
    {
        return m_ItemId;
    }
}
