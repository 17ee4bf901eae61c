/*
 * Bridges a Unity scene object to the Samsung in-app purchase helper through static state shared
 * with three listener classes. InitializeBudgeStore must run first: it stores the callback object
 * name and group ID, builds the listeners and asks the helper for the store item list, which
 * ItemListListener later writes into m_StoreItems. Purchases go through BuyAsset, and
 * PaymentListener reads its product ID back when the result arrives. Inbox fetches fill
 * m_InboxItems through InboxListListener, and when a restore is pending the collected IDs go to
 * Unity as one comma-joined string.
 */
package com.FenriRia.Samsung;

import android.util.Log;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class FenriRia_Samsung
{
	public final static String LOGTAG = "FenriRia_Samsung";
	
	private static final String START_DATE = "20140101"; //date to start getting inbox items
	private static final int MAX_NUMBER_ITEMS = 50;
	
	
	/**
	 * Keyed by item ID and handed out as the live table by GetStoreItemsList, which
	 * ItemListListener writes into; nothing here removes entries.
	 */
	private static Hashtable<String, ItemVo> m_StoreItems = new Hashtable<String, ItemVo>();
	/**
	 * Keyed by item ID and never cleared, so it grows across inbox fetches; IsProductPurchased and
	 * restores read it.
	 */
	private static Hashtable<String, InboxVo> m_InboxItems = new Hashtable<String, InboxVo>();
	
	private static String m_CallbackObjectName = null;
	
	private static String m_GroupId = null; //group that we have entered in developer portal
	
	/**
	 * Set by RestorePurchases and cleared by GetInboxListFinished, so only an inbox fetch started
	 * by a restore reports back to Unity.
	 */
	private static boolean m_IsDoingRestore = false;
	
	/**
	 * Holds only the latest BuyAsset request; PaymentListener reads it when the payment result
	 * arrives.
	 */
	private static String m_ProductIdForPurchase = ""; //the product that the user wants to purchase
	
	private static SamsungIapHelper m_IapHelper = null;
	private static ItemListListener m_ItemListListener = null;
	private static PaymentListener m_PaymentListener = null;
	private static InboxListListener m_InboxListListener = null;
	
	private static boolean m_IsInitialized = false;
	
	/**
	 * Must run before BuyAsset or any inbox call, since those use m_IapHelper, which InitBilling
	 * sets. The listeners are built before InitBilling so the item list request has a listener to
	 * report to. m_IsInitialized is set before the request, so CanMakePurchases is true even if
	 * the item list later fails.
	 */
	public static void InitializeBudgeStore(String callbackSceneObject, String groupId, boolean developerMode)
	{
		m_CallbackObjectName = callbackSceneObject;
		m_ItemListListener = new ItemListListener(m_CallbackObjectName);
		m_PaymentListener = new PaymentListener(m_CallbackObjectName);
		m_InboxListListener = new InboxListListener(m_CallbackObjectName);
		m_GroupId = groupId;
		m_IsInitialized = true;
		if (developerMode)
		{
			// Developer mode selects the helper's test-success mode and also logs the group ID.
			InitBilling(SamsungIapHelper.IAP_MODE_TEST_SUCCESS);
			Log.i(LOGTAG, "Group ID is " + m_GroupId);
		}
		else
		{
			InitBilling(SamsungIapHelper.IAP_MODE_COMMERCIAL);
		}
		
	}
	
	
	
	public static Hashtable<String, ItemVo> GetStoreItemsList()
	{
		return m_StoreItems;
	}
	
	public static void AddInboxItem(InboxVo inboxItem)
	{
		// The first entry for an item ID is kept and later duplicates are ignored.
		if (!m_InboxItems.containsKey(inboxItem.getItemId()))
		{
			m_InboxItems.put(inboxItem.getItemId(), inboxItem);
		}
	}
	
	public static String GetCurrentPurchasedProductId()
	{
		return m_ProductIdForPurchase;
	}
	
	//Sends the stored details of one product to unity, field by field.
	public static void GetProductInformation(String productId)
	{
		
		
		// Unity receives the fields between ProductIdStart and ProductIdEnd, both carrying the
		// item ID, so it can group the messages per product. Unknown IDs, including ones asked for
		// before the item list arrives, get ProductIdInvalid with an empty string.
		if (m_StoreItems.containsKey(productId))
		{
			Log.i(LOGTAG, "Sending information to unity for product " + productId);
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdStart", m_StoreItems.get(productId).getItemId());
			
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductTitle", m_StoreItems.get(productId).getItemName());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductDescription", m_StoreItems.get(productId).getItemDesc());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductCurrency", m_StoreItems.get(productId).getCurrencyUnit());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductPrice", m_StoreItems.get(productId).getItemPriceString());
			
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdEnd", m_StoreItems.get(productId).getItemId());
		}
		else
		{
			Log.i(LOGTAG, "Product " + productId + " cannot be found in store");
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdInvalid", "");
		}
		
	}

	public static void BuyAsset(String productId)
	{
		m_ProductIdForPurchase = productId;
		Log.i(LOGTAG, "Received call to buy product " + productId);
		// The call returns before the result is known; PaymentListener.onPayment reports it.
		m_IapHelper.startPayment (m_GroupId, productId, true, m_PaymentListener);
	}
	

	
	public static void RestorePurchases(String productIds)
	{
		// The flag is set before the fetch so the listener's completion call knows to report the
		// result.
		m_IsDoingRestore = true;
		//check inbox for previous purchases
		GetInboxItemsList();
	}
	
	public static void GetInboxItemsList()
	{
		// Queries purchases from START_DATE up to today, formatted as eight digits of year, month
		// and day, fetching items 1 to MAX_NUMBER_ITEMS.
		Date d = new Date(); //defaults to current date
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String today = sdf.format(d);
		m_IapHelper.getItemInboxList(m_GroupId, 1, MAX_NUMBER_ITEMS, START_DATE, today, m_InboxListListener);
	}
	
	
	//called from InboxListListener
	public static void GetInboxListFinished()
	{
		if (m_IsDoingRestore)
		{
			// Clearing the flag first means a later plain inbox fetch sends nothing.
			m_IsDoingRestore = false;
			
			String s = "";
			for (InboxVo item : m_InboxItems.values())
			{
				// Each ID gets a trailing comma: items a and b give "a,b," in whatever order the
				// Hashtable yields them, and an empty inbox gives an empty string.
				s = String.format("%s%s%s", s, item.getItemId(), ",");
			}
			
			
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreCompleted", s);
			return;
		}
	}
	
	public static boolean IsProductPurchased(String productId)
	{
		// True only for items already seen in an inbox fetch, so before any fetch it is false for
		// every product.
		return m_InboxItems.containsKey(productId);
	}
	
	public static boolean CanMakePurchases()
	{
		return m_IsInitialized; //if not initialized then we have not created store successfully
	}
	
	public static void CancelPurchase()
	{
	}
	
	private static void InitBilling(int mode)
	{
		// The helper is built from the current Unity activity's base context, and the item list
		// request passes the same mode.
		m_IapHelper = SamsungIapHelper.getInstance(UnityPlayer.currentActivity.getBaseContext(), mode);
		//get item list
		//on success fills Hashtable
		m_IapHelper.getItemList(m_GroupId, 1, MAX_NUMBER_ITEMS, "10", mode, m_ItemListListener);
	}
}
