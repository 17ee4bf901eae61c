package com.FenriRia.GooglePlay.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase whose signed JSON data IabHelper has verified.
 */
public class Purchase
{
    private String m_Sku;

    public Purchase(String jsonPurchaseInfo) throws JSONException
    {
        // A missing productId reads as ""; malformed JSON throws JSONException.
        m_Sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku()
    {
        return m_Sku;
    }
}
