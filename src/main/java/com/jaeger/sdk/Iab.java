/*
 * Bridges Google Play in-app billing to Lua through callback handles. initWithProducts stores the
 * product ids and both handles, sets up IabHelper and queries purchases. Owned purchases are
 * consumed first, and each success calls the pay handle; then prices are queried and sent to the
 * init handle, which is released. pay launches a purchase flow whose result, or an already-owned
 * reply, is consumed through the same shared listener. The helper and listeners are static and
 * shared by all calls, and pay needs initWithProducts to have built the helper.
 */
package com.jaeger.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jaeger.sanguo.google.R;
import com.jaeger.sanguo.google.SanGuoGame;
import com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary.IabHelper;
import com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary.IabResult;
import com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary.Inventory;
import com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary.Purchase;
import com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Iab {
    private static IabHelper helper;
    /**
     * Lua function handles, where -1 means none. _onInit returns to -1 once prices have been sent,
     * which also tells the consume listener not to query prices again.
     */
    private static int _onInit = -1;
    private static int _onPay = -1;
    private static List<String> products;
    private static IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // On failure nothing is sent and _onInit keeps its handle. Ids without details
                    // are left out, so with products [gold1, gold2] and only gold1 known, Lua
                    // receives a JSON object holding just gold1 and its price string.
                    if(!result.isFailure()) {
                        final JSONObject id2price = new JSONObject();
                        for(int i = 0; i < products.size(); i++) {
                            String id = products.get(i);
                            SkuDetails details = inv.getSkuDetails(id);
                            if(details != null) {
                                try {
                                    id2price.put(id, details.getPrice());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onInit, id2price.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(_onInit);
                                _onInit = -1;
                            }
                        });
                    }
                }
             };
    private static IabHelper.OnConsumeMultiFinishedListener onConsumeMultiFinishedListener =
            new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    boolean isSuccess = true;
                    // results and purchases are read by the same index, so each result is paired
                    // with the purchase at that position.
                    for(int i = 0; i < results.size(); i++) {
                        IabResult result = results.get(i);
                        if(result.isSuccess()) {
                            // Each successful consume sends one JSON string to the pay handle,
                            // with keys order (the raw purchase JSON) and signture. A failed
                            // consume is only logged.
                            final JSONObject ret = new JSONObject();
                            Purchase purchase = purchases.get(i);
                            try {
                                ret.put("order", purchase.getOriginalJson());
                                ret.put("signture", purchase.getSignature());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onPay, ret.toString());
                                }
                            });
                        } else {
                            isSuccess = false;
                            Log.d("onConsumeMultiFinished", result.toString());
                        }
                    }
                    // Prices are queried only while _onInit is still set, which means during
                    // initialisation, and only if every consume succeeded. Consumes started by pay
                    // find _onInit at -1 and stop here.
                    if(isSuccess && _onInit != -1) {
                        helper.queryInventoryAsync(true, products, queryInventoryFinishedListener);
                    }
                }
            };

    public static void initWithProducts(String productsStr, int onInit, int onPay) {
        // Only the first call does anything, and later calls are ignored even with other ids or
        // handles. A parse error leaves the ids read so far in products, and setup goes on with
        // them.
        if(products == null) {
            products = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(productsStr);
                for(int i = 0; i < jsonArray.length(); i++) {
                    products.add(jsonArray.getString(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            _onInit = onInit;
            _onPay = onPay;
            helper = new IabHelper(SanGuoGame.getContext(), SanGuoGame.getContext().getString(R.string.public_key));
            helper.enableDebugLogging(false);
            helper.startSetup(
                    new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            // A failed setup ends here with no callback to Lua.
                            if(result.isSuccess()) {
                                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                        List<Purchase> purchases = new ArrayList<>();
                                        // Only purchases of the configured ids are collected.
                                        // Consuming them before the price query delivers earlier
                                        // unconsumed purchases through the pay handle.
                                        for (int i = 0; i < products.size(); i++) {
                                            Purchase purchase = inv.getPurchase(products.get(i));
                                            if(purchase != null) {
                                                purchases.add(purchase);
                                            }
                                        }
                                        if(purchases.size() > 0) {
                                            helper.consumeAsync(purchases, onConsumeMultiFinishedListener);
                                        } else {
                                            helper.queryInventoryAsync(true, products, queryInventoryFinishedListener);
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    public static void pay(String id) {
        // 10001 is the request code that SanGuoGame.onActivityResult passes back to
        // handleActivityResult so that this flow can finish.
        helper.launchPurchaseFlow(
                (Activity)SanGuoGame.getContext(), id, 10001,
                new IabHelper.OnIabPurchaseFinishedListener(){
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // An already-owned item is consumed too, so it is granted and can be
                        // bought again. Any other failure sends an empty string to the pay handle.
                        if(result.isSuccess() || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                            final List<Purchase> purchases = new ArrayList<>();
                            purchases.add(info);
                            helper.consumeAsync(purchases, onConsumeMultiFinishedListener);
                        } else {
                            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onPay, "");
                                }
                            });
                        }
                    }
                }
        );
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before initWithProducts has built the helper are dropped.
        if(helper != null) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
