package com.FenriRia.GooglePlay;

import android.content.Intent;

import com.FenriRia.GooglePlay.Utils.IabException;
import com.FenriRia.GooglePlay.Utils.IabHelper;
import com.FenriRia.GooglePlay.Utils.IabResult;
import com.FenriRia.GooglePlay.Utils.Inventory;
import com.FenriRia.GooglePlay.Utils.Purchase;
import com.FenriRia.GooglePlay.Utils.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FenriRia_GooglePlay
{

        private static boolean m_IsHelperInitialized = false;
        //store records if any application has triggered the initialization of a product information request
        private static boolean m_IsRequestingProductInformation = false;
        //product Keeps the id of the product the user is trying to purchase
        private static String m_ProductIdForPurchase = "";
        //Whether a restore of purchases is in progress
        private static boolean m_IsRestoringPurchases = false;
        //The message is sent to only one specific gameObject
        private static String m_CallbackObjectName;
        public static IabHelper m_Helper;
        private static  String m_Base64EncodedPublicKey;
        private static ArrayList<String> m_ProductRequestIds;
        private static ArrayList<String> m_PendingProductRequestIds;
//Listens to see if query returns a failure or success
private static IabHelper.QueryInventoryFinishedListener m_QueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
{
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
        // On failure m_ProductRequestIds is not cleared and a pending restore stays flagged.
        if (result.isFailure())
        {
        // handle error here
        android.util.Log.e("FenriRia_GooglePlay", "Error retrieving inventory: " + result);
        }
        else
        {
        // Checks product information and sends message to the client even for non restored purchased
        for (int i = 0; i < m_ProductRequestIds.size(); i++)
        {
        // getSkuDetails may give null for an unknown id, so every requested id is expected to
        // exist in the store.
        SkuDetails skuDetails = inv.getSkuDetails(m_ProductRequestIds.get(i));
        // Each product is framed by ProductIdStart and ProductIdEnd so the receiver can group the
        // fields between them.
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdStart", skuDetails.getSku());
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductTitle", skuDetails.getTitle());
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductDescription", skuDetails.getDescription());
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductCurrency", skuDetails.getCurrency());
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductPrice", skuDetails.getPrice());
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdEnd", skuDetails.getSku());
        }

        m_ProductRequestIds.clear();

        if (m_IsRestoringPurchases)
        {
        m_IsRestoringPurchases = false;
        List<String> skus = inv.getAllOwnedSkus();
        String restoredProductIds = "";
        for (int i = 0; i < skus.size(); i++)
        {
        // Every id is followed by a comma, so "a,b," comes back for two owned products and "" for
        // none.
        restoredProductIds = String.format("%s%s%s", restoredProductIds, skus.get(i), ",");
        }
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreCompleted", restoredProductIds);
        }
        }

            // Cleared after either outcome so ids queued during the query are sent next.
            m_IsRequestingProductInformation = false;
        if (m_PendingProductRequestIds.size() > 0)
        {
        QueryInventory();
        }
        }
        };


//send a message to client for purchase succeeded or failed
public static IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
{

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
        // 7: item already owned, 0: ok, 1: user canceled
        if ((result.getResponse() == 7 || result.getResponse() == 0) && IsProductPurchased(m_ProductIdForPurchase))
        {
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseCompleted", m_ProductIdForPurchase);
        }
        else if (result.getResponse() == 1)
        {
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseCancelled", m_ProductIdForPurchase);
        }
        else
        {
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseFailed", m_ProductIdForPurchase);
        }
        // Sent after every outcome so the client can end its purchase state.
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseTransactionOver", "");
        // Clearing the id allows the next BuyAsset call; until then new purchases are ignored.
        m_ProductIdForPurchase = "";
        }
        };

//Initiates the connection to android library
public static void InitializeBudgeStore(String client, String key)
{
        m_CallbackObjectName = client;
        m_Base64EncodedPublicKey = key;

        // These lists must exist before GetProductInformation, which otherwise throws on a null
        // list.
        m_ProductRequestIds = new ArrayList<String>();
        m_PendingProductRequestIds = new ArrayList<String>();
        InitBilling();
        }

// Blindly adds each product passed in to the pending product list.
// Those products should be checked by the listener
public static void GetProductInformation(String productIds)
        {
        // Each call adds its whole string as one id; duplicates are dropped.
        if (!m_PendingProductRequestIds.contains(productIds))
        {
        m_PendingProductRequestIds.add(productIds);
        }
        // Ids added while a query runs stay pending and are sent when that query's listener
        // finishes.
        if (m_IsHelperInitialized && !m_IsRequestingProductInformation)
        {
        QueryInventory();
        }
        else
        {
        android.util.Log.e("FenriRia_GooglePlay", "Getting Product Information before Store is initialized");
        }
        }

//Initiates and apps buying of products (one by one)
public static void BuyAsset(String productId)
        {
        if (m_IsHelperInitialized)
        {
        // Only one purchase may be in progress; a second call while one runs is silently ignored.
        if (m_ProductIdForPurchase.isEmpty())
        {
        if(IsProductPurchased(productId))
        {
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseCompleteAlreadyOwn", productId);
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseTransactionOver", "");
        }
        else
        {
        m_ProductIdForPurchase = productId;
        // The proxy activity is started on the UI thread and reads the product id from the intent
        // extra.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
public void run()
        {
        Intent starter = new Intent(UnityPlayer.currentActivity, FenriRia_GooglePlay_ProxyActivity.class);
        starter.putExtra("product", m_ProductIdForPurchase);
        UnityPlayer.currentActivity.startActivity(starter);
        }
        });
        }
        }
        }
        else
        {
        android.util.Log.e("FenriRia_GooglePlay", "Getting Product Information before Store is initialized");
        }
        }

//queries store and returns purchased products
public static void RestorePurchases(String products)
        {
        // Restore shares the busy flag with product requests, so the two never run together.
        if (m_IsHelperInitialized && !m_IsRestoringPurchases && !m_IsRequestingProductInformation)
        {
        m_IsRestoringPurchases = true;
        m_IsRequestingProductInformation = true;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
public void run()
        {
        // Product ids arrive as one string separated by single spaces.
        m_Helper.queryInventoryAsync(true, new ArrayList<String>(Arrays.asList(products.split(" "))), m_QueryInventoryFinishedListener);
        }
        });
        }
        else
        {
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreFailed", "");
        android.util.Log.e("FenriRia_GooglePlay", "Restoring Purchases before Store is initialized");
        }
        }

//Checks if product id has been purchased
public static boolean IsProductPurchased(String productId)
        {
        boolean isProductPurchased = false;
        List<String> skus;
        Inventory inv;
        try
        {
        // Blocking store query; calling it from the main thread can stall the UI.
        inv = m_Helper.queryInventory(true, null);
        skus = inv.getAllOwnedSkus();

        isProductPurchased = skus.contains(productId);
        }
        catch (IabException e)
        {
        android.util.Log.e("FenriRia_GooglePlay", "IsProductPurchased Failed.");
        // A failed query is reported as not purchased.
        isProductPurchased = false;
        }
        return isProductPurchased;
        }

//Checks if purchases are turned on
public static boolean CanMakePurchases()
        {
        return m_IsHelperInitialized;
        }

public static void CancelPurchase()
        {
        }

//Start the connection to Google Play
private static void InitBilling()
        {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
public void run()
        {
        // The helper must be created and set up on the UI thread; m_IsHelperInitialized turns true
        // only after setup succeeds.
        m_Helper = new IabHelper(UnityPlayer.currentActivity, m_Base64EncodedPublicKey);
        m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
public void onIabSetupFinished(IabResult result)
        {
        if (!result.isSuccess())
        {
        // There was a problem setting up billing.
        android.util.Log.e("FenriRia_GooglePlay", "Problem setting up In-App Billing: " + result);
        }
        else
        {
        // Hooray, IAB is fully set up!
        m_IsHelperInitialized = true;
        }
        }
        });
        }
        });
        }

//prepare product data from async task in a queue  for product id request
private static void QueryInventory()
        {
        if (!m_IsRequestingProductInformation)
        {
        // Setting the flag first keeps a second call from launching another overlapping query.
        m_IsRequestingProductInformation = true;

    //refill list
        m_ProductRequestIds.clear();
        // Pending ids are moved into the request list so the listener reads exactly the ids that
        // were queried.
        for (String id : m_PendingProductRequestIds)
        {
        m_ProductRequestIds.add(id);
        }
        m_PendingProductRequestIds.clear();

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
public void run()
        {
        m_Helper.queryInventoryAsync(true, m_ProductRequestIds, m_QueryInventoryFinishedListener);
        }
        });
        }
        }
        }
