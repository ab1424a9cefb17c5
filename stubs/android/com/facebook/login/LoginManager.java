// Stand-in for the Facebook SDK's login (a sign-in service), which is not served here. Login shows
// no screen and always succeeds for the stand-in account (system property signin.id, default
// "100000000000001"): onSuccess reaches the callback registered on the latest CallbackManager,
// posted on the main looper, so a callback registered right after logInWithReadPermissions (as the
// screens do) receives it. logOut() ends the session.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (callbackManager == null || callbackManager.getCallback() == null) return;
                String userId = System.getProperty("signin.id", "100000000000001");
                AccessToken token = new AccessToken("standin-" + userId, userId);
                AccessToken.setCurrentAccessToken(token);
                ((FacebookCallback<LoginResult>) callbackManager.getCallback()).onSuccess(new LoginResult(token));
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
        this.callbackManager = callbackManager;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
