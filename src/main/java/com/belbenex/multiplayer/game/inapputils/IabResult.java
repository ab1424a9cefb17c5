package com.belbenex.multiplayer.game.inapputils;

/**
 * The outcome of an in-app billing step: a response code (0 is success; the billing service's codes
 * are positive, the helper's own negative) and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        String description = IabHelper.getResponseDesc(response);
        this.message = message == null || message.trim().isEmpty()
                ? description : message + " (response: " + description + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
