// Stand-in for the Facebook SDK (a sign-in service), which is not served here: holds the login
// callback registered with LoginManager. The stand-in login shows no screen of its own, so no
// activity result belongs to it and onActivityResult takes none.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private FacebookCallback<?> callback;

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setCallback(FacebookCallback<?> callback) {
        this.callback = callback;
    }

    public FacebookCallback<?> getCallback() {
        return callback;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
