/*
 * Checks that signedData, a Play purchase's JSON, carries a valid SHA1withRSA signature under an
 * RSA public key given as Base64 X.509 bytes. Each failure it handles, from empty input to a key
 * or signature that does not decode, is logged and gives false instead of an exception.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase: its JSON must carry an SHA1withRSA signature made with the key whose
 * Base64 X.509 form the app holds.
 */
public class Security {
    private static final String TAG = "Security";
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty also covers null, so null input stops here before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform charset, UTF-8 on Android, so these bytes must match the
            // ones the signer hashed.
            verifier.update(signedData.getBytes());
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
            Log.w(TAG, "Signature verification failed.");
        } catch (Exception e) {
            Log.w(TAG, "Purchase verification failed: " + e);
        }
        return false;
    }
}
