// Stand-in for the Play billing service (bound with action
// "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"), which is not
// served here. binder() is what the host serves for that binding. It answers unpaid: billing is
// supported, no SKU details, nothing owned, and every purchase ends unpaid (response 1, user
// cancelled). Only test code may set paid = true (no app code does): a purchase then gets a buy
// intent whose extras are the answer a store would return with RESULT_OK (response 0, purchase data
// and a signature made with a key of the stand-in's own, which the app's key does not verify).
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

public class StandInBillingService {

    /** Set only by tests: purchases are then answered paid (with data the app's key cannot verify). */
    public static boolean paid = false;

    private static final ArrayList<String> ownedSkus = new ArrayList<>();
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();

    public static IBinder binder() {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle answer = response(0);
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                if (!paid) return response(1);
                synchronized (ownedSkus) {
                    if (ownedSkus.contains(sku)) return response(7);
                }
                try {
                    String data = new JSONObject().put("orderId", "standin." + System.nanoTime())
                            .put("packageName", packageName).put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", developerPayload == null ? "" : developerPayload)
                            .put("purchaseToken", "standin-token." + sku + "." + System.nanoTime()).toString();
                    String signature = sign(data);
                    synchronized (ownedSkus) {
                        ownedSkus.add(sku);
                        ownedData.add(data);
                        ownedSignatures.add(signature);
                    }
                    Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                            .setPackage("com.android.vending")
                            .putExtra("RESPONSE_CODE", 0)
                            .putExtra("INAPP_PURCHASE_DATA", data)
                            .putExtra("INAPP_DATA_SIGNATURE", signature);
                    Bundle answer = response(0);
                    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(),
                            0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
                    return answer;
                } catch (Exception e) {
                    return response(6);
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = response(0);
                synchronized (ownedSkus) {
                    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
                    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
                }
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (ownedSkus) {
                    for (int i = 0; i < ownedData.size(); i++) {
                        try {
                            if (new JSONObject(ownedData.get(i)).getString("purchaseToken").equals(purchaseToken)) {
                                ownedSkus.remove(i);
                                ownedData.remove(i);
                                ownedSignatures.remove(i);
                                return 0;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }
                return 8;
            }
        };
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** Signs with a key pair made here, so the signature is well formed but belongs to no app's key. */
    private static String sign(String data) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(generator.generateKeyPair().getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
