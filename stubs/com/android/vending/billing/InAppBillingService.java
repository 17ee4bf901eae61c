/*
 * Every answer is a Bundle whose RESPONSE_CODE Answer sets; a recorded purchase stays in
 * m_Purchases for the life of the instance, because nothing here consumes it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (Google Play does not run here), served in
 * process through IInAppBillingService.Stub. It answers from the product list that a test hands
 * it (AddProduct) and owns nothing: a buy gets a buy intent for Google Play's purchase screen, and
 * nothing is ever paid there. Only a test's own call (RecordPaidPurchase) records a paid purchase,
 * signed with a key that the test makes.
 */
public class InAppBillingService extends IInAppBillingService.Stub
{
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context m_Context;
    private final Map<String, String> m_Products = new LinkedHashMap<String, String>();
    private final Map<String, String[]> m_Purchases = new LinkedHashMap<String, String[]>();

    public InAppBillingService(Context context)
    {
        m_Context = context;
    }

    public void AddProduct(String sku, String title, String description, String currency, String price) throws JSONException
    {
        m_Products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price_currency_code", currency).put("price", price).toString());
    }

    /** A test's own call: records a purchase of sku, its data signed SHA1withRSA with key. */
    public void RecordPaidPurchase(String sku, PrivateKey key) throws Exception
    {
        String data = new JSONObject().put("packageName", m_Context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes("UTF-8"));
        m_Purchases.put(sku, new String[] { data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP) });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        // Google Play also supports "subs" at version 3, but this answers BILLING_UNAVAILABLE for
        // any type except "inapp".
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            if (m_Products.containsKey(sku))
            {
                details.add(m_Products.get(sku));
            }
        }
        Bundle answer = Answer(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        if (m_Purchases.containsKey(sku))
        {
            return Answer(RESULT_ITEM_ALREADY_OWNED);
        }
        if (!m_Products.containsKey(sku))
        {
            return Answer(RESULT_ITEM_UNAVAILABLE);
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle answer = Answer(RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Context, 0, purchaseScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        // The type and continuationToken are ignored, so every recorded purchase comes back in one
        // page with no INAPP_CONTINUATION_TOKEN, whereas Google Play filters by type and may page.
        ArrayList<String> items = new ArrayList<String>(m_Purchases.keySet());
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : m_Purchases.values())
        {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = Answer(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static Bundle Answer(int responseCode)
    {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
