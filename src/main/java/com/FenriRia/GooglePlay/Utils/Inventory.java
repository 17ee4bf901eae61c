/*
 * Keeps listings and verified purchases in two maps keyed by SKU. IabHelper fills them through the
 * package-private adders, and a second entry for the same SKU replaces the first.
 */
package com.FenriRia.GooglePlay.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a queryInventory found: the listings asked for and the verified purchases.
 */
public class Inventory
{
    private Map<String, SkuDetails> m_SkuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> m_PurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku)
    {
        return m_SkuMap.get(sku);
    }

    public List<String> getAllOwnedSkus()
    {
        // Returns a new list on each call, in the HashMap's unspecified order.
        return new ArrayList<String>(m_PurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details)
    {
        m_SkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase)
    {
        m_PurchaseMap.put(purchase.getSku(), purchase);
    }
}
