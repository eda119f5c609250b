/*
 * Parses the Play Store's purchase JSON for productId, which keys Inventory's purchase map, and
 * purchaseToken, which consumeAsync sends, keeping the raw JSON and signature as given.
 */
package com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play Store reports it: its JSON and that JSON's signature.
 */
public class Purchase {
    final String mSku;
    final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    /**
     * A missing productId or purchaseToken throws JSONException, so no Purchase exists without
     * both.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
