/*
 * Binds to the Play Store billing service and wraps its calls. startSetup must report success
 * before any other call, because every later method uses the service handle that the connection
 * callback stores. Inventory queries and consumption each run on a new thread and post their
 * listener call through a main-looper Handler. A purchase stores its request code and listener
 * until handleActivityResult matches and clears them, so one purchase is pending at a time. Each
 * outcome reaches a listener as an IabResult carrying the service's response code.
 */
package com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service, API version 3. The async methods call it on a
 * thread of their own and answer on the main thread. No signature is checked here.
 */
public class IabHelper {
    /**
     * These are response codes of the billing API; other codes the service returns, such as 4 or
     * 8, pass through unchanged in IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    /**
     * Passed as the version argument of every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String TAG = "IabHelper";

    private final Context mContext;
    /**
     * Bound to the main looper, so listeners posted through it run on the main thread whichever
     * thread did the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Null until onServiceConnected stores it, and null again after a disconnect.
     */
    private IInAppBillingService mService;
    /**
     * Set together by launchPurchaseFlow, only when a buy intent is issued; handleActivityResult
     * compares against them.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if(mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Setup is answered from onServiceConnected, which Android calls on the main thread after
     * bindService returns; only when bindService itself returns false does the listener get
     * response 3 before this method returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the intent explicit, which bindService requires on
        // Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed remote call is reported as billing unavailable (3), the same as a
                    // failed bind.
                    response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        if(!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The inventory is created before the query and handed over even on failure, so a
                // listener may see owned purchases filled in while the price query failed.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryInventory(inv, querySkuDetails, moreSkus);
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                // result is assigned in two branches, so it is copied into a final local for the
                // posted Runnable to capture.
                final IabResult answer = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills inv with the owned purchases and, with querySkuDetails, the details of skus.
     */
    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> skus)
            throws RemoteException, JSONException {
        String packageName = mContext.getPackageName();
        // A null continuation token asks for the first page of owned items only; no further pages
        // are requested.
        Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if(response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists are read as parallel: the signature at index i belongs to the purchase
        // data at index i.
        for(int i = 0; i < data.size(); i++) {
            Purchase purchase = new Purchase(data.get(i), signatures.get(i));
            // Keyed by product ID, so a second purchase of the same sku replaces the first.
            inv.mPurchaseMap.put(purchase.mSku, purchase);
        }
        if(querySkuDetails) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
            Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
            response = details.getInt(RESPONSE_CODE);
            if(response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            // Skus the service does not know get no detail entry and so no map key; IabTest's
            // "unknown" product is left out this way.
            for(String json : details.getStringArrayList("DETAILS_LIST")) {
                SkuDetails skuDetails = new SkuDetails(json);
                inv.mSkuMap.put(skuDetails.mSku, skuDetails);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Consumes each purchase; the listener gets one result a purchase, in the same order.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // Purchases are consumed one after another on this one thread; a RemoteException
                // marks that purchase 6 and the loop goes on, so results keeps one entry per
                // purchase.
                for(Purchase purchase : purchases) {
                    int response;
                    try {
                        logDebug("Consuming sku: " + purchase.mSku);
                        response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                    } catch (RemoteException e) {
                        response = BILLING_RESPONSE_RESULT_ERROR;
                    }
                    results.add(new IabResult(response, "Consuming sku " + purchase.mSku));
                }
                // The listener is called once, after all consumes; an empty list gives it two
                // empty lists.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the Play Store's purchase screen; its result comes back through handleActivityResult
     * with requestCode. If the player already owns sku, the listener gets that purchase with
     * response 7.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        IabResult result;
        Purchase owned = null;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if(response == BILLING_RESPONSE_RESULT_OK) {
                // Stored before the purchase screen starts so that handleActivityResult can
                // recognise its result; on a buy intent that is not OK they keep their earlier
                // values.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item " + sku);
            // For response 7 the owned purchases are read again so the listener gets the existing
            // purchase; the query's own result is not checked, and owned stays null if the sku is
            // not among them.
            if(response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                Inventory inv = new Inventory();
                queryInventory(inv, false, null);
                owned = inv.getPurchase(sku);
            }
        } catch (RemoteException | JSONException | IntentSender.SendIntentException e) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unable to buy item " + sku + ": " + e);
        }
        // Posted, so even a failure found here reaches the listener on the main thread after
        // launchPurchaseFlow has returned.
        answer(listener, result, owned);
    }

    private void answer(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    /**
     * Hands the purchase screen's result to the listener of launchPurchaseFlow. Returns false for
     * results that are not that screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return leaves the result to the caller's other handlers, including when no
        // purchase is pending.
        if(requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before answering, so a repeated result with the same request code returns false
        // and each launch is answered once.
        mPurchaseListener = null;
        // RESULT_CANCELED maps to 1 even with null data, as in IabTest's cancelled pay; any other
        // code that is not OK, or missing data, maps to 6; otherwise the Intent's RESPONSE_CODE is
        // used, with 6 when it has none.
        int response = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : resultCode != Activity.RESULT_OK || data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        Purchase purchase = null;
        if(response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Purchase data that does not parse turns a success into 6, and purchase stays
                // null.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (JSONException e) {
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        answer(listener, new IabResult(response, "Purchase finished"), purchase);
        return true;
    }
}
