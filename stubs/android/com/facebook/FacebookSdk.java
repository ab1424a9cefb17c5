// Stand-in for the Facebook SDK (a sign-in service), which is not served here: initialising only
// keeps the context, so a sign-in survives a restart of the app as it does with the real service.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookSdk {

    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        String stored = store().getString("token", null);
        if (stored != null && AccessToken.getCurrentAccessToken() == null) {
            AccessToken.setCurrentAccessToken(new AccessToken(stored, store().getString("user", "")));
        }
    }

    /** Keeps the signed-in token between runs; null until sdkInitialize has run. */
    static void remember(AccessToken token) {
        if (context == null) return;
        SharedPreferences.Editor editor = store().edit();
        if (token == null) editor.clear();
        else editor.putString("token", token.getToken()).putString("user", token.getUserId());
        editor.apply();
    }

    private static SharedPreferences store() {
        return context.getSharedPreferences("standin_signin", Context.MODE_PRIVATE);
    }
}
