/*
 * Tests FenriRia_Samsung against SamsungIapHelper, a store whose items, inbox and next answer the
 * test sets directly. Before each test the helper's static instance and FenriRia_Samsung's static
 * item list and inbox map are emptied, and a new helper is stocked with two items and one owned
 * item. The tests then check the Unity messages for product lookups, failed setup, each payment
 * outcome and restores.
 */
package com.FenriRia;

import com.FenriRia.Samsung.FenriRia_Samsung;
import com.UnityHost;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SamsungTest
{
    private SamsungIapHelper m_Store;

    @Before
    public void start()
    {
        // A new game on a new store.
        ReflectionHelpers.setStaticField(SamsungIapHelper.class, "m_Instance", null);
        FenriRia_Samsung.GetStoreItemsList().clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FenriRia_Samsung.class, "m_InboxItems").clear();
        m_Store = SamsungIapHelper.getInstance(UnityHost.Start(), SamsungIapHelper.IAP_MODE_COMMERCIAL);
        m_Store.m_Items.add(new ItemVo("gems", "Gems", "A bag of gems", "EUR", "1.99"));
        m_Store.m_Items.add(new ItemVo("hat", "Hat", "A red hat", "EUR", "0.99"));
        // Only hat is in the inbox, which makes it the one owned item.
        m_Store.m_Inbox.add(new InboxVo("hat"));
    }

    @Test
    public void initializeLoadsTheItemsInBothModes()
    {
        FenriRia_Samsung.InitializeBudgeStore("Store", "group", true);
        assertTrue(FenriRia_Samsung.CanMakePurchases());
        FenriRia_Samsung.GetProductInformation("gems");
        // An id the store does not know gives ProductIdInvalid() without naming the id.
        FenriRia_Samsung.GetProductInformation("boots");
        // The next store call fails with this code and text, and a setup that fails reports them
        // in a LogError message.
        m_Store.AnswerNextWith(-1008, "Network unavailable");
        FenriRia_Samsung.InitializeBudgeStore("Store", "group", false);
        assertEquals(Arrays.asList("Store.ProductIdStart(gems)", "Store.ProductTitle(Gems)", "Store.ProductDescription(A bag of gems)",
                "Store.ProductCurrency(EUR)", "Store.ProductPrice(1.99)", "Store.ProductIdEnd(gems)", "Store.ProductIdInvalid()",
                "Store.LogError(ErrorCode: -1008, ErrorString: Network unavailable)"), UnityHost.Sent());
    }

    @Test
    public void paymentsReachUnityByTheirOutcome()
    {
        FenriRia_Samsung.InitializeBudgeStore("Store", "group", false);
        FenriRia_Samsung.BuyAsset("gems");
        // The first gems buy fails as unpaid, and once MakePaid is set the same buy completes.
        m_Store.MakePaid("gems");
        FenriRia_Samsung.BuyAsset("gems");
        // Code -1003 is reported as already owned and code 1 as cancelled, and every payment,
        // whatever its outcome, ends with PurchaseTransactionOver.
        m_Store.AnswerNextWith(-1003, "Already purchased");
        FenriRia_Samsung.BuyAsset("hat");
        m_Store.AnswerNextWith(1, "Cancelled");
        FenriRia_Samsung.BuyAsset("gems");
        assertEquals(Arrays.asList("Store.PurchaseFailed(gems)", "Store.LogError(ErrorCode: -1001, ErrorString: Payment failed: unpaid)",
                "Store.PurchaseTransactionOver()", "Store.PurchaseCompleted(gems)", "Store.PurchaseTransactionOver()",
                "Store.PurchaseCompleteAlreadyOwn(hat)", "Store.PurchaseTransactionOver()",
                "Store.PurchaseCancelled(gems)", "Store.PurchaseTransactionOver()"), UnityHost.Sent());
    }

    @Test
    public void restoreListsTheInboxOnly()
    {
        FenriRia_Samsung.InitializeBudgeStore("Store", "group", false);
        // Only ids found in the inbox are listed, each followed by a comma, and IsProductPurchased
        // follows the same inbox.
        FenriRia_Samsung.RestorePurchases("gems hat");
        assertEquals(Arrays.asList("Store.RestoreCompleted(hat,)"), UnityHost.Sent());
        assertTrue(FenriRia_Samsung.IsProductPurchased("hat"));
        assertFalse(FenriRia_Samsung.IsProductPurchased("gems"));
    }
}
