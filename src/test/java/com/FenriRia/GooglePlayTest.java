/*
 * Tests FenriRia_GooglePlay against InAppBillingService, a billing service that the test stocks
 * with products and paid purchases and that the shadowed application hands out when the Play
 * Store's billing action is bound. Each test makes a new RSA key pair, passes its public half to
 * the store at setup, and signs recorded purchases with a private key. Only purchases signed with
 * the matching key count as owned. Results come back asynchronously, so AwaitSent waits for a
 * given number of Unity messages before the test reads them. Purchases go through
 * FenriRia_GooglePlay_ProxyActivity, which the test builds and then answers through
 * onActivityResult.
 */
package com.FenriRia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.FenriRia.GooglePlay.FenriRia_GooglePlay;
import com.FenriRia.GooglePlay.FenriRia_GooglePlay_ProxyActivity;
import com.UnityHost;
import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest
{
    private Activity m_Game;
    private KeyPair m_Keys;
    private InAppBillingService m_Play;

    @Before
    public void start() throws Exception
    {
        m_Game = UnityHost.Start();
        // A new game: the store's state starts over.
        ReflectionHelpers.setStaticField(FenriRia_GooglePlay.class, "m_IsHelperInitialized", false);
        m_Keys = NewKeys();
        m_Play = new InAppBillingService(m_Game);
        // Each product carries an id, title, description, currency and price, which come back to
        // Unity in that order.
        m_Play.AddProduct("gems", "Gems", "A bag of gems", "EUR", "1.99");
        m_Play.AddProduct("hat", "Hat", "A red hat", "EUR", "0.99");
    }

    private static KeyPair NewKeys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The device's Google Play, the host's part: its billing service answers the bind. */
    private void InstallPlay()
    {
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(m_Game.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(m_Game.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind));
        // Binding an intent with the BIND action and the Play Store package then hands m_Play to
        // the code under test as the bound service.
        shadowOf(m_Game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), service, m_Play);
    }

    private void Initialize()
    {
        // getEncoded() gives the public key in X.509 form, and NO_WRAP keeps the Base64 text on a
        // single line.
        FenriRia_GooglePlay.InitializeBudgeStore("Store", Base64.encodeToString(m_Keys.getPublic().getEncoded(), Base64.NO_WRAP));
        UnityHost.Sent();
    }

    private static List<String> AwaitSent(int count) throws InterruptedException
    {
        // Waits until at least count messages have arrived, then returns the whole list, so
        // earlier messages are still at the front.
        UnityHost.Await(() -> UnityHost.Sent().size() >= count);
        return UnityHost.Sent();
    }

    @Test
    public void setupNeedsTheBillingService()
    {
        Initialize();
        // Without the billing service, setup cannot bind, purchases are reported as unavailable,
        // and a restore fails at once.
        assertFalse(FenriRia_GooglePlay.CanMakePurchases());
        FenriRia_GooglePlay.RestorePurchases("gems");
        assertEquals(Arrays.asList("Store.RestoreFailed()"), UnityHost.Sent());

        InstallPlay();
        // A second Initialize in the same test binds once Play is installed, so a failed setup
        // does not block a retry.
        Initialize();
        assertTrue(FenriRia_GooglePlay.CanMakePurchases());
    }

    @Test
    public void productsAndRestoredPurchasesComeFromTheStore() throws Exception
    {
        InstallPlay();
        Initialize();
        FenriRia_GooglePlay.GetProductInformation("gems");
        FenriRia_GooglePlay.GetProductInformation("hat");
        // Each product yields six messages framed by ProductIdStart and ProductIdEnd, which makes
        // 12 for two products.
        assertEquals(Arrays.asList("Store.ProductIdStart(gems)", "Store.ProductTitle(Gems)", "Store.ProductDescription(A bag of gems)",
                "Store.ProductCurrency(EUR)", "Store.ProductPrice(1.99)", "Store.ProductIdEnd(gems)",
                "Store.ProductIdStart(hat)", "Store.ProductTitle(Hat)", "Store.ProductDescription(A red hat)",
                "Store.ProductCurrency(EUR)", "Store.ProductPrice(0.99)", "Store.ProductIdEnd(hat)"), AwaitSent(12));

        // Product ids are separated by spaces, and with nothing bought the completed restore lists
        // no ids and arrives as message 13, at index 12.
        FenriRia_GooglePlay.RestorePurchases("gems hat");
        assertEquals("Store.RestoreCompleted()", AwaitSent(13).get(12));

        m_Play.RecordPaidPurchase("hat", m_Keys.getPrivate());
        // The gems purchase is signed with a different key, so only hat passes the signature
        // check, and the restore lists it with a trailing comma.
        m_Play.RecordPaidPurchase("gems", NewKeys().getPrivate());
        FenriRia_GooglePlay.RestorePurchases("gems hat");
        assertEquals("Store.RestoreCompleted(hat,)", AwaitSent(14).get(13));
        assertTrue(FenriRia_GooglePlay.IsProductPurchased("hat"));
        assertFalse(FenriRia_GooglePlay.IsProductPurchased("gems"));
    }

    @Test
    public void cancelledOrUnpaidBuyIsReportedAndAnOwnedOneToo() throws Exception
    {
        InstallPlay();
        Initialize();
        FenriRia_GooglePlay.BuyAsset("gems");
        // This second buy arrives while the gems purchase is still open, and it starts no activity
        // and sends no message, as the checks below and the final list show.
        FenriRia_GooglePlay.BuyAsset("hat");
        UnityHost.Sent();
        Intent proxyIntent = shadowOf(m_Game).getNextStartedActivity();
        assertEquals("gems", proxyIntent.getStringExtra("product"));
        // setup() takes the proxy through create, start and resume, and by then it has launched
        // Play's purchase screen for the same sku.
        FenriRia_GooglePlay_ProxyActivity proxy = Robolectric.buildActivity(FenriRia_GooglePlay_ProxyActivity.class, proxyIntent).setup().get();
        // Next comes Google Play's purchase screen, not a second purchase; the user backs out.
        assertEquals("gems", shadowOf(m_Game).getNextStartedActivity().getStringExtra("sku"));
        // RESULT_CANCELED reports PurchaseCancelled for the product and makes the proxy finish.
        proxy.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(proxy.isFinishing());

        // A second buy's screen is its own; it comes back unpaid.
        FenriRia_GooglePlay.BuyAsset("hat");
        proxy = Robolectric.buildActivity(FenriRia_GooglePlay_ProxyActivity.class, shadowOf(m_Game).getNextStartedActivity()).setup().get();
        assertEquals("hat", shadowOf(m_Game).getNextStartedActivity().getStringExtra("sku"));
        // RESULT_OK with no data carries no purchase, so it is reported as PurchaseFailed.
        proxy.onActivityResult(10001, Activity.RESULT_OK, null);

        m_Play.RecordPaidPurchase("hat", m_Keys.getPrivate());
        // Once hat is recorded as paid with the matching key, buying it again reports
        // PurchaseCompleteAlreadyOwn, and each outcome is followed by PurchaseTransactionOver.
        FenriRia_GooglePlay.BuyAsset("hat");
        assertEquals(Arrays.asList("Store.PurchaseCancelled(gems)", "Store.PurchaseTransactionOver()",
                "Store.PurchaseFailed(hat)", "Store.PurchaseTransactionOver()",
                "Store.PurchaseCompleteAlreadyOwn(hat)", "Store.PurchaseTransactionOver()"), UnityHost.Sent());
    }
}
