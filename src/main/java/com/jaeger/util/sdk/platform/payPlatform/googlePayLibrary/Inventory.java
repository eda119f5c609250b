package com.jaeger.util.sdk.platform.payPlatform.googlePayLibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: product details and owned purchases, by product ID.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
