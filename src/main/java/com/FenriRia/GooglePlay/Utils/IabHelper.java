/*
 * Holds one binding to the billing service and the state of one pending purchase. startSetup must
 * report success first: it sets m_SetupDone, which CheckSetupDone demands of launchPurchaseFlow
 * and queryInventory, failing with IABHELPER_NOT_SET_UP otherwise. launchPurchaseFlow stores the
 * request code and listener that handleActivityResult later consumes, once the host activity
 * forwards its result. queryInventory pages through owned purchases and keeps only verified ones,
 * then optionally fetches listings. queryInventoryAsync runs it on a worker thread and posts the
 * answer to the main thread. Every service bundle is read through GetResponseCode, which treats a
 * missing code as success.
 */
package com.FenriRia.GooglePlay.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3: binds to it, checks support, lists
 * products and purchases, and runs the purchase flow through the buy intent. Every purchase is
 * verified against the app's base64 public key; one that fails is not owned.
 */
public class IabHelper
{
    /**
     * Response codes the billing service itself returns; only 0 counts as success in
     * IabResult.isSuccess.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes the helper makes up for its own failures, kept negative and so apart from the service
     * codes above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    /**
     * Bundle keys of the billing service's requests and answers; a misspelt key makes the lookup
     * return null.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";
    /**
     * Passed as the API version on every service call, the support check and the queries alike.
     */
    private static final int API_VERSION = 3;

    /**
     * The application context, taken in the constructor, so the helper does not hold on to the
     * activity it was created with.
     */
    private Context m_Context;
    private String m_SignatureBase64;
    private IInAppBillingService m_Service;
    /**
     * Becomes true only after the service reports in-app support for this API version; nothing
     * here resets it.
     */
    private boolean m_SetupDone = false;
    /**
     * Request code and listener of the purchase in flight; there is room for one only, so a second
     * launch overwrites both.
     */
    private int m_RequestCode;
    private OnIabPurchaseFinishedListener m_PurchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey)
    {
        m_Context = ctx.getApplicationContext();
        m_SignatureBase64 = base64PublicKey;
    }

    /**
     * When binding starts, the answer arrives later through onServiceConnected on the main thread.
     * When no service matches the intent or the bind is refused, the listener hears code 3 at
     * once, before startSetup returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        ServiceConnection serviceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                m_Service = IInAppBillingService.Stub.asInterface(service);
                int response;
                try
                {
                    // A failing support check, whatever the exception type, is reported as
                    // IABHELPER_REMOTE_EXCEPTION and leaves m_SetupDone false.
                    response = m_Service.isBillingSupported(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP);
                }
                catch (Exception e)
                {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                if (response != BILLING_RESPONSE_RESULT_OK)
                {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                // Set before the listener runs, so the listener may start queries or purchases
                // straight away.
                m_SetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                m_Service = null;
            }
        };

        // Naming the package makes the intent explicit, which bindService needs for another app's
        // service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The || short-circuits: bindService is only tried when some service answers the intent.
        if (m_Context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !m_Context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE))
        {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Never throws: each failure goes to the listener with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
    {
        try
        {
            CheckSetupDone();
            // The empty string is the developer payload sent with the buy intent.
            Bundle buyIntentBundle = m_Service.getBuyIntent(API_VERSION, m_Context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = GetResponseCode(buyIntentBundle);
            // A refused buy intent is reported with the service's own code, and the pending
            // request code and listener are left as they were.
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only once the buy intent is granted, just before the purchase screen opens;
            // handleActivityResult matches against them.
            m_RequestCode = requestCode;
            m_PurchaseListener = listener;
            // The purchase screen's result comes back to act's onActivityResult, which must pass
            // it to handleActivityResult for the listener to hear anything.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (IabException e)
        {
            listener.onIabPurchaseFinished(e.getResult(), null);
        }
        catch (Exception e)
        {
            // Any other exception, such as a RemoteException or a failed IntentSender send,
            // becomes IABHELPER_SEND_INTENT_FAILED.
            Log.e(TAG, "launchPurchaseFlow failed", e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Hands the purchase screen's answer to the listener of launchPurchaseFlow; false when the
     * request code is not that flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false leaves the result to the caller's own handling.
        if (requestCode != m_RequestCode || m_PurchaseListener == null)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = m_PurchaseListener;
        // Cleared before the listener runs, so each flow's answer goes out once; a repeated result
        // with the same code returns false.
        m_PurchaseListener = null;
        // Null data gives code 0 here but is still caught below: RESULT_OK with null data ends as
        // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : GetResponseCode(data.getExtras());

        // Order matters: a cancel wins over any code in data, and the service code is only
        // consulted for RESULT_OK with data.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
        else if (resultCode != Activity.RESULT_OK || data == null)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        else if (response != BILLING_RESPONSE_RESULT_OK)
        {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        else
        {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            Purchase purchase = null;
            try
            {
                // A failed signature and unparsable JSON both leave purchase null and end as
                // IABHELPER_VERIFICATION_FAILED; a Purchase is only built from verified data.
                if (VerifyPurchase(purchaseData, signature))
                {
                    purchase = new Purchase(purchaseData);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed to parse purchase data.", e);
            }
            if (purchase == null)
            {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            }
            else
            {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        }
        return true;
    }

    /**
     * Blocking: the verified purchases and, when querySkuDetails is set, the listings of the owned
     * products and of moreSkus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
    {
        // Fails before any service call when setup has not succeeded.
        CheckSetupDone();
        Inventory inv = new Inventory();
        try
        {
            QueryPurchases(inv);
            if (querySkuDetails)
            {
                QuerySkuDetails(inv, moreSkus);
            }
        }
        catch (IabException e)
        {
            // Rethrown as it is, so a service response code, such as one from getPurchases,
            // reaches the caller unchanged. Other exceptions, RemoteException or JSONException for
            // example, are wrapped as IABHELPER_REMOTE_EXCEPTION.
            throw e;
        }
        catch (Exception e)
        {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error querying inventory: " + e));
        }
        return inv;
    }

    /**
     * Runs queryInventory on a thread of its own and answers on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        // Bound to the main looper, so the listener runs on the main thread whichever thread
        // called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            public void run()
            {
                // Starts as success; an IabException replaces it, and inv then stays null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try
                {
                    inv = queryInventory(querySkuDetails, moreSkus);
                }
                catch (IabException e)
                {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    private void QueryPurchases(Inventory inv) throws Exception
    {
        // A null token asks for the first page. Each answer's token asks for the next, until a
        // page comes back with no token or an empty one.
        String continueToken = null;
        do
        {
            Bundle ownedItems = m_Service.getPurchases(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = GetResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are index-aligned: signature i belongs to purchase data i. A purchase
            // that fails verification is logged and left out, and the query goes on.
            for (int i = 0; i < purchaseDataList.size(); i++)
            {
                if (VerifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
                {
                    inv.addPurchase(new Purchase(purchaseDataList.get(i)));
                }
                else
                {
                    Log.w(TAG, "Purchase signature verification FAILED: " + purchaseDataList.get(i));
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        }
        while (continueToken != null && !continueToken.isEmpty());
    }

    private void QuerySkuDetails(Inventory inv, List<String> moreSkus) throws Exception
    {
        // Owned SKUs come first, then each of moreSkus not already present; e.g. owned [gold] with
        // moreSkus [gold, gems] queries [gold, gems].
        ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
        if (moreSkus != null)
        {
            for (String sku : moreSkus)
            {
                if (!skuList.contains(sku))
                {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask about, no service call is made and the inventory keeps no listings.
        if (skuList.isEmpty())
        {
            return;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = m_Service.getSkuDetails(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = GetResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            throw new IabException(new IabResult(response, "Error refreshing inventory (querying prices of items)."));
        }
        // Each JSON listing is stored by its productId; a malformed one throws JSONException,
        // which queryInventory wraps.
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
        {
            inv.addSkuDetails(new SkuDetails(json));
        }
    }

    /**
     * True only when signature is the base64 SHA1withRSA signature of signedData by the app's key.
     */
    private boolean VerifyPurchase(String signedData, String signature)
    {
        // Missing data, a missing key or an empty signature count as unverified without touching
        // the crypto APIs.
        if (signedData == null || signature == null || m_SignatureBase64 == null || signature.isEmpty())
        {
            return false;
        }
        try
        {
            // The key is decoded from m_SignatureBase64 on each call, as an X.509-encoded RSA
            // public key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_SignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // A bad key, bad base64 or any other crypto failure is logged and counts as
            // unverified, so callers get only true or false.
            Log.e(TAG, "Signature verification failed", e);
            return false;
        }
    }

    private void CheckSetupDone() throws IabException
    {
        if (!m_SetupDone)
        {
            throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."));
        }
    }

    private static int GetResponseCode(Bundle bundle)
    {
        // A null bundle and a missing RESPONSE_CODE both count as BILLING_RESPONSE_RESULT_OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null)
        {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Accepts the code boxed as Long or Integer; a Long such as 7L is narrowed to 7.
        return code instanceof Long ? (int) ((Long) code).longValue() : (Integer) code;
    }
}
