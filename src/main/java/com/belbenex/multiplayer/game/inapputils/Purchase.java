/*
 * Parses the purchase data JSON once in the constructor and keeps the raw JSON, the signature and
 * the fields read from it. A JSON without productId makes construction throw JSONException.
 */
package com.belbenex.multiplayer.game.inapputils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the purchase data JSON and its signature.
 */
public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.getString("productId");
        // optString gives "" when the field is absent, not null.
        developerPayload = json.optString("developerPayload");
        // "token" is used when present; otherwise "purchaseToken", and with neither the token is
        // "", which consumeAsync refuses to send.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}
