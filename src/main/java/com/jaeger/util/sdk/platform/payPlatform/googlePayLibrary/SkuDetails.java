/*
 * Parses a product's details JSON for its productId, which keys Inventory's detail map, and its
 * price text; a missing field throws JSONException.
 */
package com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the Play Store reports them.
 */
public class SkuDetails {
    final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
