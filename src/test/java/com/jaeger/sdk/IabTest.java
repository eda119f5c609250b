/*
 * Drives Iab against StandInBillingService, registered as the service that binding to the Play
 * Store package yields, and reads what reached Lua through Lua.received.
 */
package com.jaeger.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.android.vending.billing.StandInBillingService;
import com.jaeger.sanguo.google.SanGuoGame;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IabTest {
    /**
     * Reads a line of the form "call 2 {...}": StandInBillingService signs nothing, so the
     * signature is empty, and the order holds the purchase JSON as a string.
     */
    private static String productOfOrder(String line) throws Exception {
        JSONObject ret = new JSONObject(line.substring("call 2 ".length()));
        assertEquals("", ret.getString("signture"));
        return new JSONObject(ret.getString("order")).getString("productId");
    }

    /** Iab's init guard lasts the whole run, so one launch drives init and then pay. */
    @Test
    public void initConsumesOwnedAndReportsPricesThenPayDeliversOrders() throws Exception {
        SanGuoGame game = Robolectric.buildActivity(SanGuoGame.class).setup().get();
        StandInBillingService store = new StandInBillingService(game);
        store.sell("gold", "$0.99");
        store.sell("gems", "$4.99");
        store.markOwned("gems");
        // Robolectric hands the store's binder to bindService for this component, so IabHelper's
        // setup connects to it.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);

        Iab.initWithProducts("[\"gold\",\"unknown\",\"gems\"]", 1, 2);
        // Three lines are awaited: the owned gems delivered as an order to handle 2, the prices
        // for handle 1 without "unknown", and the release of handle 1.
        List<String> lua = Lua.received(3, 1, 2);
        assertEquals("gems", productOfOrder(lua.get(0)));
        assertEquals(List.of("call 1 {\"gold\":\"$0.99\",\"gems\":\"$4.99\"}", "release 1"), lua.subList(1, 3));
        // Init consumed the gems, so the store owns nothing afterwards.
        assertEquals(0, store.getPurchases(3, game.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

        ShadowLog.clear();
        Iab.pay("gold");
        // 10001 is the request code the test expects Iab to use; a cancel reaches Lua as an empty
        // call to handle 2.
        shadowOf(game).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("call 2 "), Lua.received(1, 2));

        ShadowLog.clear();
        Iab.pay("gold");
        shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, store.completePurchase("gold"));
        assertEquals("gold", productOfOrder(Lua.received(1, 2).get(0)));

        ShadowLog.clear();
        store.markOwned("gems");
        // With gems owned, the buy intent answers 7, so the owned purchase is delivered with no
        // purchase screen and no activity result.
        Iab.pay("gems");
        assertEquals("gems", productOfOrder(Lua.received(1, 2).get(0)));
    }
}
