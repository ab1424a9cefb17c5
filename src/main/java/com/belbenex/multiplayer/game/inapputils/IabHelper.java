/*
 * startSetup binds the service and, once connected, checks support and sets setupDone, which
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync all require. The asyncOperation name
 * keeps these steps from overlapping. A buy flow is matched to its later result through the stored
 * requestCode and purchaseListener. Query and consume copy the bound service, work on a new thread
 * and post back through mainHandler. There the flag is cleared before the listener runs. dispose
 * nulls context, so results that arrive afterwards skip their listeners.
 */
package com.belbenex.multiplayer.game.inapputils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (v3) over the Play billing service: binds it, checks support, buys through the
 * service's buy intent (the result comes back through the activity's onActivityResult, handed on to
 * handleActivityResult), lists owned purchases and consumes them. Every purchase is checked with
 * Security against the public key given here; one that does not verify is a failure.
 * Only one asynchronous step runs at a time; flagEndAsync clears a step left unfinished (for example
 * a buy screen closed without a result).
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        /**
         * The argument order differs from the other listeners: the purchase comes first and the
         * result second.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_NOT_READY = -1008;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Indexed by the service's response code, so codes 0 to 8 are described from this table; for
     * example 4 gives "no such item".
     */
    private static final String[] SERVICE_RESPONSES = {"ok", "cancelled", "service down",
            "billing off", "no such item", "bad request", "error", "owned already",
            "not owned"};

    private Context context;
    private final String signatureBase64;
    /**
     * Built on the main looper, so posted results reach the main thread whichever thread
     * constructed the helper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on connection and cleared on disconnection or dispose; the async methods copy it before
     * starting their thread.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean debugLog;
    private boolean setupDone;
    /** The asynchronous step that runs, "" when none. */
    private String asyncOperation = "";
    /**
     * Request code of the last launched buy flow; handleActivityResult compares incoming results
     * against it.
     */
    private int requestCode;
    /**
     * Non-null only while a buy flow waits for its result; handleActivityResult clears it before
     * calling back.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the service binding is not tied to the lifetime of a
        // passed activity.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Binds the billing service and reports whether in-app purchases are supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second setup on the same helper throws instead of binding twice.
        if (setupDone) throw new IllegalStateException("already set up");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose finds context null and is ignored, and
                // the listener is not called.
                if (context == null) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder; that case is reported as 3, which
                // getResponseDesc shows as "billing off", the same code used when binding fails.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(3, "no billing service"));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any non-zero answer leaves setupDone false, so every later purchase, query
                    // or consume fails its setup check.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "in-app items not supported"));
                        return;
                    }
                    // Set before the callback, so the listener may start a purchase or a query
                    // from inside onIabSetupFinished.
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "ready"));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "billing service failed while setting up"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared; the connection object stays, so dispose
                // can still unbind it.
                service = null;
            }
        };
        // setPackage makes the intent explicit, which Android requires for bindService from API 21
        // on.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false the connection callback never runs, so the failure has to
        // be reported here.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(3, "no billing service"));
        }
    }

    /** Unbinds the service; the helper is unusable afterwards. */
    public void dispose() {
        setupDone = false;
        // Unbinding a connection that is not bound throws IllegalArgumentException; it is only
        // logged, so the rest of dispose still runs.
        if (serviceConnection != null && context != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                logDebug("billing service not bound: " + e);
            }
        }
        // With context null, late connections and pending background results skip their listeners.
        context = null;
        service = null;
        serviceConnection = null;
        purchaseListener = null;
    }

    /**
     * Asks the service for the buy intent of this SKU and starts it for the given request code. A
     * refusal from the service is reported at once as a failed purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IllegalStateException {
        // Unlike queryInventoryAsync and consumeAsync, which report IABHELPER_NOT_READY to the
        // listener, this method throws IllegalStateException when setup is missing or another step
        // is running.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // The last argument is the developer payload, sent empty.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Each early exit clears the async flag before calling back, so the listener can
                // start another step at once.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "no buy intent"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both fields are stored before the screen starts, because they are the only link
            // between this call and the later activity result.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // From here the flow stays marked as running until handleActivityResult or an explicit
            // flagEndAsync ends it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "buy screen could not start"), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "billing service failed while buying"), null);
        }
    }

    /**
     * Takes the buy screen's result if it answers this helper's request code, and reports the
     * purchase: a verified one as success, anything else as failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving when no buy flow waits, returns
        // false and changes nothing. For example, a launch with 10001 and a result with 10002
        // leaves the flow running.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        // The listener is taken and cleared first, so a second delivery of the same result returns
        // false.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "no purchase answer"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0, so the outcome then depends on the result
        // code and the data alone.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // For example, RESULT_OK with response 0 and both strings present leads to parsing and the
        // signature check. RESULT_OK with response 7 takes the "purchase refused" branch carrying
        // 7.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "purchase answer without data or signature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "unreadable purchase data"), null);
                return true;
            }
            // Parsing comes first, so a purchase that fails verification can still be handed to
            // the listener, with its SKU in the message.
            if (!Security.verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "purchase does not verify: " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "bought"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "purchase refused"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "cancelled"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "unexpected purchase answer"), null);
        }
        return true;
    }

    /** Lists the owned purchases that verify, off the main thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // readyForAsync both checks the state and claims the flag, so a busy or unset helper
        // answers at once on the calling thread without throwing.
        if (!readyForAsync("queryInventory")) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_READY, "billing busy or not ready"), null);
            return;
        }
        // Copied on the calling thread, so the worker keeps using this binding even if dispose or
        // a disconnect clears the field meanwhile.
        final IInAppBillingService boundService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "owned items read");
                try {
                    String continuationToken = null;
                    // Owned items come page by page: a non-empty continuation token asks for the
                    // next page, and a null or empty one ends the loop.
                    do {
                        Bundle owned = boundService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
                        int response = owned.getInt("RESPONSE_CODE");
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // A zero response with a missing list becomes IABHELPER_BAD_RESPONSE, so a
                        // success always carries lists; a non-zero response keeps its own code.
                        // Items already collected from earlier pages stay in the inventory.
                        if (response != BILLING_RESPONSE_RESULT_OK || dataList == null || signatureList == null) {
                            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE
                                    : response, "owned items could not be read");
                            break;
                        }
                        // Stops at the shorter list, so an unpaired entry is neither checked nor
                        // added. For example, 3 data strings with 2 signatures check only entries
                        // 0 and 1.
                        for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                            if (Security.verifyPurchase(signatureBase64, dataList.get(i), signatureList.get(i))) {
                                // A verified string can still fail JSON parsing, which ends the
                                // whole read with IABHELPER_BAD_RESPONSE.
                                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                            } else {
                                logDebug("skipped an owned item that does not verify: " + dataList.get(i));
                            }
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continuationToken != null && !continuationToken.isEmpty());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "billing service failed while reading owned items");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "unreadable owned item");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener may start
                        // the next step directly.
                        flagEndAsync();
                        // After dispose the flag is still cleared, but the inventory is dropped
                        // and the listener is not called.
                        if (context != null) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes a purchase off the main thread, so it can be bought again; the listener runs on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!readyForAsync("consume")) {
            listener.onConsumeFinished(purchase, new IabResult(IABHELPER_NOT_READY, "billing busy or not ready"));
            return;
        }
        final IInAppBillingService boundService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    String token = purchase.getToken();
                    // An empty token, which Purchase produces when its JSON has neither token
                    // field, is never sent to the service and becomes IABHELPER_BAD_RESPONSE.
                    if (token == null || token.isEmpty()) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "no token to consume for " + purchase.getSku());
                    } else {
                        int response = boundService.consumePurchase(API_VERSION, packageName, token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "consumed " + purchase.getSku())
                                : new IabResult(response, "could not consume " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "billing service failed while consuming");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        // As with the query, after dispose only the flag is cleared and the
                        // listener is skipped.
                        if (context != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** Ends the running asynchronous step, so another may start. */
    public void flagEndAsync() {
        // With nothing running this only logs an empty name, so callers may end a step that has
        // already ended.
        logDebug("done: " + asyncOperation);
        asyncOperation = "";
    }

    private void flagStartAsync(String operation) {
        // For example, launchPurchaseFlow while a query is running throws "launchPurchaseFlow
        // while queryInventory runs".
        if (!asyncOperation.isEmpty()) {
            throw new IllegalStateException(operation + " while " + asyncOperation + " runs");
        }
        asyncOperation = operation;
    }

    private boolean readyForAsync(String operation) {
        // Returns false instead of throwing, so the async methods can report NOT_READY; when it
        // returns true the step has already been claimed.
        if (!setupDone || !asyncOperation.isEmpty()) return false;
        flagStartAsync(operation);
        return true;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("not set up for " + operation);
    }

    static String getResponseDesc(int code) {
        // Codes 0 to 8 come from SERVICE_RESPONSES, for example 7 gives "7:owned already". The
        // helper's negative codes go through the switch. Anything else, such as 9 or -1007, gives
        // "<code>:unknown".
        if (code >= 0 && code < SERVICE_RESPONSES.length) return code + ":" + SERVICE_RESPONSES[code];
        switch (code) {
            case IABHELPER_REMOTE_EXCEPTION: return code + ":billing service failed";
            case IABHELPER_BAD_RESPONSE: return code + ":unreadable answer";
            case IABHELPER_VERIFICATION_FAILED: return code + ":purchase does not verify";
            case IABHELPER_SEND_INTENT_FAILED: return code + ":buy screen did not start";
            case IABHELPER_USER_CANCELLED: return code + ":cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return code + ":unexpected purchase answer";
            case IABHELPER_NOT_READY: return code + ":not ready";
            default: return code + ":unknown";
        }
    }

    private void logDebug(String message) {
        // Off until enableDebugLogging turns it on.
        if (debugLog) Log.d(TAG, message);
    }
}
