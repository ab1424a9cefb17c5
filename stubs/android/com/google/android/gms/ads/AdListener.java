// Stand-in for the Google Mobile Ads SDK, which is not served here: what a full-screen ad reports
// (here only its close); does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
