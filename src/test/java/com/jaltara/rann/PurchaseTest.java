package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.jaltara.prd_sr.RunningApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

public class PurchaseTest extends RunningApp {
    /** The action the billing code binds the Play Store's billing service with. */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String DATA = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token-1\"}";

    private InAppBillingService m_Store;
    private final Recorder m_Recorder = new Recorder();

    /** What the billing code hands its listeners. */
    private static class Recorder implements PVPurchaseListener, PVPurchaseFinisherGP.FinishPurchaseListener {
        volatile Integer m_iError;
        volatile JSONArray m_Products;
        volatile ArrayList<String> m_Codes;
        volatile ArrayList<String> m_Transactions;
        volatile Boolean m_bFinished;

        public void onInitCompletion() { }
        public void onNotCompletedPurchases(boolean bSuccess, ArrayList<String> codes, ArrayList<String> transactions) {
            m_Codes = codes;
            m_Transactions = transactions;
        }
        public void onPurchaseCompletion(int iResult, String sTransaction) { }
        public void onGetProductInfo(JSONArray details) { m_Products = details; }
        public void onError(int iError) { m_iError = iError; }
        public void onFinishComplete(PVPurchaseFinisherGP finisher, boolean bSuccess) { m_bFinished = bSuccess; }
    }

    @Before
    public void bindTheStore() {
        m_Store = new InAppBillingService(app);
        Intent bind = new Intent(BIND).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", InAppBillingService.class.getName()), m_Store);
    }

    /** Waits for what a billing thread hands the listener, for at most two seconds. */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 100 && value.call() == null; i++) Thread.sleep(20);
        return value.call();
    }

    private PVPurchaseActivity purchase(int iMarket) {
        return purchase(iMarket, "gem_100");
    }

    private PVPurchaseActivity purchase(int iMarket, String sProduct) {
        Intent intent = new Intent(app, PVPurchaseActivity.class).putExtra("market_type", iMarket).putExtra("product_code", sProduct);
        PVPurchaseActivity activity = Robolectric.buildActivity(PVPurchaseActivity.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PVPurchase boundPurchase() {
        PVPurchase purchase = PVPurchase.CreatePurchase(PVPurchase.PV_MARKET_GOOGLEPLAY);
        purchase.Initialize(app, m_Recorder);
        shadowOf(Looper.getMainLooper()).idle();
        return purchase;
    }

    @Test
    public void purchaseOpensTheBuyScreenAndReportsItsResult() {
        PVPurchaseActivity activity = purchase(PVPurchase.PV_MARKET_GOOGLEPLAY);
        assertEquals(10138, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(10138, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        assertTrue(engine().contains("onPurchaseResult(1, gem_100, " + DATA + "|sig)\n"));
        assertTrue(activity.isFinishing());

        activity = purchase(PVPurchase.PV_MARKET_GOOGLEPLAY);
        activity.onActivityResult(10138, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertTrue(engine().contains("onPurchaseResult(3010, gem_100, null)\n"));
        assertTrue(m_Store.getPurchases(3, "com.jaltara.prd_pf", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void eachBuyScreenCarriesItsOwnProduct() {
        for (String sProduct : new String[] {"gem_100", "gem_500"}) {
            IntentSender screen = shadowOf(purchase(PVPurchase.PV_MARKET_GOOGLEPLAY, sProduct)).getLastIntentSenderRequest().intentSender;
            assertEquals(sProduct, shadowOf(((RoboIntentSender) screen).getPendingIntent()).getSavedIntent().getStringExtra("sku"));
        }
    }

    @Test
    public void anOwnedItemCompletesAtOnce() {
        m_Store.addPurchase("gem_100", DATA, "sig");
        PVPurchaseActivity activity = purchase(PVPurchase.PV_MARKET_GOOGLEPLAY);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(engine().contains("onPurchaseResult(1, gem_100, " + DATA + "|sig)\n"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherMarketOrAnUnreachableStoreIsUnknown() {
        assertTrue(purchase(PVPurchase.PV_MARKET_APPSTORE).isFinishing());
        assertTrue(engine().contains("onPurchaseResult(0, gem_100, null)\n"));

        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        int iLength = engine().length();
        assertTrue(purchase(PVPurchase.PV_MARKET_GOOGLEPLAY).isFinishing());
        assertTrue(engine().substring(iLength).contains("onPurchaseResult(0, gem_100, null)\n"));
    }

    @Test
    public void purchaseAndProductInfoFailBeforeTheStoreIsBound() throws Exception {
        PVPurchase purchase = PVPurchase.CreatePurchase(PVPurchase.PV_MARKET_GOOGLEPLAY);
        purchase.Initialize(app, m_Recorder);
        purchase.Purchase(10138, "gem_100");
        assertEquals(3021, (int) m_Recorder.m_iError);
        m_Recorder.m_iError = null;
        purchase.GetProductInfo(new ArrayList<>(Arrays.asList("gem_100")));
        assertEquals(3007, (int) await(() -> m_Recorder.m_iError));
    }

    @Test
    public void productInfoIsAskedNineteenCodesAtATime() throws Exception {
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < 20; i++) codes.add("item_" + i);
        m_Store.addProduct("item_3", "{\"productId\":\"item_3\",\"price\":\"$0.99\"}");
        m_Store.addProduct("item_19", "{\"productId\":\"item_19\",\"price\":\"$9.99\"}");
        boundPurchase().GetProductInfo(codes);
        JSONArray products = await(() -> m_Recorder.m_Products);
        assertEquals(2, products.length());
        assertEquals("item_3", products.getJSONObject(0).getString("productId"));
        assertEquals("$9.99", products.getJSONObject(1).getString("price"));
    }

    @Test
    public void notCompletedPurchasesBecomeOneResultEach() {
        m_Store.addPurchase("gem_100", DATA, "sig");
        m_Store.addPurchase("gem_500", "{\"purchaseToken\":\"token-2\"}", "sig2");
        boundPurchase().CheckNotCompletedPurchases();
        assertEquals(Arrays.asList("gem_100", "gem_500"), m_Recorder.m_Codes);

        new PVPurchaseActivity().onNotCompletedPurchases(true, m_Recorder.m_Codes, m_Recorder.m_Transactions);
        assertTrue(engine().contains("onPurchaseResult(1, gem_100, " + DATA + "|sig)\n"
                + "onPurchaseResult(1, gem_500, {\"purchaseToken\":\"token-2\"}|sig2)\n"));
    }

    @Test
    public void finishPurchaseConsumesOnlyWhatTheStoreOwnsAndFailsWithoutTheStore() throws Exception {
        m_Store.addPurchase("gem_100", DATA, "sig");
        PVPurchaseFinisherGP finisher = new PVPurchaseFinisherGP();
        finisher.FinishPurchase(DATA + "|sig", app, m_Recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> m_Recorder.m_bFinished));
        assertFalse(m_Store.getPurchases(3, "com.jaltara.prd_pf", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("gem_100"));

        m_Recorder.m_bFinished = null;
        finisher.FinishPurchase(DATA + "|sig", app, m_Recorder);
        assertFalse(await(() -> m_Recorder.m_bFinished));
        m_Recorder.m_bFinished = null;
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        new PVPurchaseFinisherGP().FinishPurchase(DATA + "|sig", app, m_Recorder);
        assertFalse(m_Recorder.m_bFinished);
    }

    @Test
    public void storeCodesMapToTheEnginesErrors() {
        PVPurchase purchase = PVPurchase.CreatePurchase(PVPurchase.PV_MARKET_GOOGLEPLAY);
        int[] aExpected = {1, 3010, 7, 3009, 3011, 3020, 3021, 3001, 3019, 0};
        for (int i = 0; i < aExpected.length; i++) assertEquals(aExpected[i], purchase.GetPVErrorCode(i));
    }
}
