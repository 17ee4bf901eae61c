/*
 * Parses one listing's JSON once, in the constructor, into five string fields that the getters
 * return unchanged.
 */
package com.FenriRia.GooglePlay.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing, read from the JSON that the billing service's getSkuDetails answers.
 */
public class SkuDetails
{
    private String m_Sku;
    private String m_Title;
    private String m_Description;
    private String m_Currency;
    private String m_Price;

    public SkuDetails(String json) throws JSONException
    {
        // Malformed JSON throws JSONException. For a field the JSON lacks, optString gives an
        // empty string, not null, so a listing without a price has price "".
        JSONObject o = new JSONObject(json);
        m_Sku = o.optString("productId");
        m_Title = o.optString("title");
        m_Description = o.optString("description");
        m_Currency = o.optString("price_currency_code");
        m_Price = o.optString("price");
    }

    public String getSku()
    {
        return m_Sku;
    }

    public String getTitle()
    {
        return m_Title;
    }

    public String getDescription()
    {
        return m_Description;
    }

    public String getCurrency()
    {
        return m_Currency;
    }

    public String getPrice()
    {
        return m_Price;
    }
}
