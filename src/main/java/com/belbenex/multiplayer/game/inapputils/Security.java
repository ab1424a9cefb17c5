package com.belbenex.multiplayer.game.inapputils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase against the app's public key: the signature is RSA (SHA1withRSA) over the
 * purchase data, with the key given as base64 of its X.509 encoding. Anything that cannot be
 * checked (no key, a key that does not parse, no signature) does not verify.
 */
public class Security {

    private static final String TAG = "IabSecurity";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "nothing to verify");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
            Log.e(TAG, "signature does not match the key");
        } catch (Exception e) {
            Log.e(TAG, "key or signature unreadable: " + e);
        }
        return false;
    }
}
