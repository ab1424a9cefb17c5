// Stand-in for the Facebook SDK (a sign-in service), which is not served here: the error a login
// reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
