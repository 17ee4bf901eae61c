/*
 * Holds the five values given to the constructor, unchanged; dump joins the id, name, price and
 * currency unit into one line.
 */
package com.sec.android.iap.lib.vo;

/**
 * Stand-in for Samsung's IAP library (a billing service that no registry serves): an item that
 * the store sells.
 */
public class ItemVo
{
    private final String m_ItemId;
    private final String m_ItemName;
    private final String m_ItemDesc;
    private final String m_CurrencyUnit;
    private final String m_ItemPriceString;

    public ItemVo(String itemId, String itemName, String itemDesc, String currencyUnit, String itemPriceString)
    {
        m_ItemId = itemId;
        m_ItemName = itemName;
        m_ItemDesc = itemDesc;
        m_CurrencyUnit = currencyUnit;
        m_ItemPriceString = itemPriceString;
    }

    public String getItemId()
    {
        return m_ItemId;
    }

    public String getItemName()
    {
        return m_ItemName;
    }

    public String getItemDesc()
    {
        return m_ItemDesc;
    }

    public String getCurrencyUnit()
    {
        return m_CurrencyUnit;
    }

    public String getItemPriceString()
    {
        return m_ItemPriceString;
    }

    public String dump()
    {
        return "ItemId: " + m_ItemId + ", ItemName: " + m_ItemName + ", ItemPrice: " + m_ItemPriceString + " " + m_CurrencyUnit;
    }
}
