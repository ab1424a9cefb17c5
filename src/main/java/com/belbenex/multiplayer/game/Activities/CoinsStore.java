/*
 * Shows a five-column store of diamond packs built from the JSON string in the launching intent's
 * "data" extra and sells them through Google Play in-app billing. onCreate binds the views,
 * creates the response handler and starts billing, then setData fills the shared pack list and
 * appends a watch-video entry. Binding the Play billing service triggers a background SKU-details
 * query, and resetPrices then swaps the displayed prices for the prices Play returns. A buy click
 * from the adapter starts an IabHelper purchase flow whose result comes through onActivityResult;
 * a successful purchase is reported to the server through Events and consumed. Server replies
 * reach the handler registered with Connection in onResume, which updates the stored diamond
 * balance or opens the profile or chips store screen.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Adapter.ChipsStoreAdapter;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.ChipsStoreData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;
import com.belbenex.multiplayer.game.inapputils.IabHelper;
import com.belbenex.multiplayer.game.inapputils.IabResult;
import com.belbenex.multiplayer.game.inapputils.Inventory;
import com.belbenex.multiplayer.game.inapputils.Purchase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views (close, profile, chips) and as the adapter's
 * listener for buy clicks on a pack.
 */
public class CoinsStore extends AppCompatActivity implements View.OnClickListener, ChipsStoreAdapter.PurchaseClickListener {

    private static final String TAG = "ChipsStore";
    /**
     * Handed to launchPurchaseFlow as the request code of the Play purchase screen.
     */
    private final int REQUEST_CODE = 10001;
    private Loader loader;
    private Events events;
    private Connection connection;
    private AppData myData;
    private CommonPopup commonPopup;
    private RecyclerView chipsStoreRecycler;
    private RelativeLayout chip_layout;
    private RelativeLayout youHaveLayoutMain, profile_layout;
    private LinearLayout chipsStoreMainLayout;
    private ImageView imgProfilePic, imgCancel, imgYouHaveChips, imgChips;
    private TextView txtUserName, txtUserChips, txt_diamond, txtYouHave, txtChipsStoreTitle;
    /**
     * Pack list shared by the adapter, the purchase and inventory listeners and the background
     * price query; the adapter keeps this same object, so in-place edits show once
     * notifyDataSetChanged runs.
     */
    private ArrayList<ChipsStoreData> chipsStoreArrayList;
    private ChipsStoreAdapter chipsStoreAdapter;
    private Handler handler;
    private LayoutAdjustment layoutAdjustment;
    private ServiceConnection serviceConnection;
    /**
     * Set in onServiceConnected and used only by getInAppSkuDetail for the blocking getSkuDetails
     * call.
     */
    private IInAppBillingService mService;
    /**
     * Set to null by dispose; every billing listener checks for null before doing anything.
     */
    private IabHelper mHelper;
    /**
     * Extra SKU added to the price query only when it is non-empty; it starts empty, so nothing is
     * added unless it is assigned.
     */
    private String offerSkuId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chips_store);
        connection = Connection.getInstance();
        myData = AppData.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);
        layoutAdjustment = LayoutAdjustment.getInstance();
        defineIds();
        setLayoutParams();
        setTextSizes();
        initHandler();
        // ServiceConnection callbacks arrive on the main thread after onCreate returns, so setData
        // below has already filled the pack list when getInAppSkuDetail reads it.
        initInApp();
        try {
            // Without a "data" extra the screen closes at once; a JSON error thrown from setData
            // is only printed.
            if (!(getIntent().getExtras() != null && getIntent().getExtras().containsKey("data"))) {
                this.finish();
            } else {
                setData(getIntent().getExtras().getString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, fills the header from values stored in PreferenceManager, loads the profile
     * picture and registers the three clickable header views.
     */
    private void defineIds() {
        youHaveLayoutMain = findViewById(R.id.youHaveLayoutMain);
        txtUserChips = findViewById(R.id.txt_chips);
        txt_diamond = findViewById(R.id.txt_diamond);
        txtUserName = findViewById(R.id.txt_userName);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        imgCancel = findViewById(R.id.imgCancel);
        profile_layout = findViewById(R.id.profile_layout);
        chip_layout = findViewById(R.id.chips_layout);
        txtChipsStoreTitle = findViewById(R.id.txtChipsStoreTitle);
        chipsStoreMainLayout = findViewById(R.id.chipsStoreMainLayout);
        txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));
        chipsStoreRecycler = findViewById(R.id.chipsStoreRecycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        chipsStoreRecycler.setLayoutManager(gridLayoutManager);
        txtChipsStoreTitle.setText(Html.fromHtml("<b><u>DIAMONDS STORE</u></b>"));
        txtUserChips.setText(myData.getFormattedChips(PreferenceManager.getUserChips()));
        txt_diamond.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));
        txtUserName.setText(PreferenceManager.getUserName());
        // A stored picture value containing "http" is loaded as a full URL; any other value is
        // treated as a path appended to BASE_URL.
        if (PreferenceManager.getProfilePic().contains("http")) {
            Glide.with(this).load(PreferenceManager.getProfilePic()).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgProfilePic);
        } else {
            Glide.with(this).load(myData.BASE_URL + PreferenceManager.getProfilePic()).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgProfilePic);
        }
        imgCancel.setOnClickListener(this);
        profile_layout.setOnClickListener(this);
        chip_layout.setOnClickListener(this);
    }

    /**
     * Every size and spacing here goes through PreferenceManager.getHeight or getWidth before
     * LayoutAdjustment applies it.
     */
    private void setLayoutParams() {
        // -2 = wrap content, -1 = match parent
        layoutAdjustment.setLayoutParams(txtChipsStoreTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                PreferenceManager.getHeight(40), PreferenceManager.getHeight(15), 0, 0);
        layoutAdjustment.setLayoutParams(chipsStoreMainLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getHeight(25), PreferenceManager.getHeight(20), PreferenceManager.getHeight(25), PreferenceManager.getHeight(40));
        layoutAdjustment.setLayoutParams(chipsStoreRecycler, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, PreferenceManager.getWidth(10), 0);
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80), PreferenceManager.getWidth(80),
                0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);
    }

    private void setTextSizes() {
        // COMPLEX_UNIT_PX makes the value from getTextSize(48) a raw pixel size, with no further
        // scaling by screen density.
        txtChipsStoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtChipsStoreTitle.setTypeface(PreferenceManager.game_fonts);
        txtUserChips.setTypeface(PreferenceManager.game_fonts);
        txtUserName.setTypeface(PreferenceManager.game_fonts);
    }

    private void initHandler() {

        // Receives server replies forwarded by Connection; msg.what selects the reply type and
        // msg.obj holds its JSON text. Each branch first closes the loader that the matching
        // request opened.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1050: add coins response
                if (msg.what == 1050) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only sc == 1 is acted on; any other status code closes the loader and
                        // shows nothing. For ptype "coin", "coins" is the new total and "pcoin" is
                        // the amount bought: for example, coins 1500 and pcoin 500 store a balance
                        // of 1500 and the popup reports 500 diamonds.
                        if (jsonObject.getInt("sc") == 1) {
                            if (jsonObject.getString("ptype").equalsIgnoreCase("coin")) {
                                long diamond = jsonObject.getLong("coins");
                                long purchaseDiamond = jsonObject.getLong("pcoin");
                                PreferenceManager.setUserCoins(diamond);
                                commonPopup.showPopup("Purchase Success", "Congratulations ! " + myData.getFormattedChips(purchaseDiamond) + " diamonds added to your account successfully.", "OK", "");
                                commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(Dialog dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(Dialog dialog) {

                                    }
                                });
                            } else {
                                // Any other ptype shows the server's own "Message" text as the
                                // reason the purchase failed.
                                commonPopup.showPopup("Purchase Failed", jsonObject.getString("Message"), "OK", "");
                                commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(Dialog dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(Dialog dialog) {

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.USER_PROFILE) {
                    // 1015: user profile response
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // On success the whole reply goes to the profile screen as its "data"
                        // extra, and this store finishes so it does not stay behind it.
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            Intent profile = new Intent(CoinsStore.this, Activity_Profile.class);
                            profile.putExtra("data", msg.obj.toString());
                            profile.putExtra("isFromPlaying", false);
                            startActivity(profile);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.CHIPS_STORE_LIST) {
                    // 1020: chips store response
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Same pattern as the profile branch: ChipsStore receives the full reply
                        // as its "data" extra and this screen finishes.
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            Intent chips_store = new Intent(CoinsStore.this, ChipsStore.class);
                            chips_store.putExtra("data", msg.obj.toString());
                            startActivity(chips_store);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false means Handler's own handleMessage also runs after this callback.
                return false;
            }
        });
    }

    /**
     * Starts two separate billing paths. IabHelper setup leads to an inventory query, while the
     * direct bind to the Play billing service leads to the SKU price lookup.
     */
    private void initInApp() {

        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // A failed setup disposes the helper, so later purchase clicks and callbacks see
                // mHelper as null, and the error is shown in a dialog.
                if (!result.isSuccess()) {
                    dispose();
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Stops here if dispose ran while setup was still in progress.
                if (mHelper == null) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);

            }
        });

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                System.out.println(">>>> onServiceConnected()");
                getInAppSkuDetail();
            }
        };
        // setPackage makes the intent explicit to the Play Store package, because Android rejects
        // implicit intents for bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Expects {"data":[{"coin","free_coin","price","sku_id"},...]}. It clears and reuses the
     * existing list rather than replacing it, so an existing adapter stays bound to the same list.
     */
    private void setData(String data) throws JSONException {
        JSONArray dataArray = new JSONObject(data).getJSONArray("data");
        if (chipsStoreArrayList == null) {
            chipsStoreArrayList = new ArrayList<>();
        } else {
            chipsStoreArrayList.clear();
        }
        for (int i = 0; i < dataArray.length(); i++) {
            long chips = dataArray.getJSONObject(i).getLong("coin");
            long free_chips = dataArray.getJSONObject(i).getLong("free_coin");
            // The price is read as an int and stored as a float. For example, price 99 displays as
            // "INR " plus getFormattedChips(99) until resetPrices replaces it with Play's price
            // for the same SKU.
            final float price = dataArray.getJSONObject(i).getInt("price");
            String sku_id = dataArray.getJSONObject(i).getString("sku_id");
            ChipsStoreData chipsStoreData = new ChipsStoreData();
            chipsStoreData.setChips(chips);
            chipsStoreData.setFreeChips(free_chips);
            chipsStoreData.setPrice(price);
            chipsStoreData.setPriceStr("INR " + myData.getFormattedChips((long) price));
            chipsStoreData.setSkuId(sku_id);
            chipsStoreArrayList.add(chipsStoreData);
        }

        // Extra entry for the watch-video reward
        ChipsStoreData watchVideoData = new ChipsStoreData();
        watchVideoData.setChips(1);
        watchVideoData.setWatchVideo(true);
        chipsStoreArrayList.add(watchVideoData);
        if (chipsStoreAdapter == null) {
            chipsStoreAdapter = new ChipsStoreAdapter(CoinsStore.this, chipsStoreArrayList, 1);
            chipsStoreRecycler.setAdapter(chipsStoreAdapter);
            chipsStoreAdapter.setPurchaseClickListener(this);
        } else {
            chipsStoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button plays the click sound and finishes with a slide-out animation; the
        // other two views show a loader and send a request whose reply is handled by the matching
        // handler branch.
        if (v == imgCancel) {
            try {
                PreferenceManager.playSound.playSoundButtonClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        } else if (v == chip_layout) {
            try {
                loader.showLoader("Getting chips data...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply is handled by the CHIPS_STORE_LIST branch of the handler, which opens
            // ChipsStore.
            events.getChipsStore();
        } else if (v == profile_layout) {
            try {
                loader.showLoader("Fetching your profile...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply is handled by the USER_PROFILE branch of the handler, which opens the
            // profile screen.
            events.getUserProfile(PreferenceManager.getUserID());
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            // On failure only a toast appears; nothing is sent to the server.
            if (result.isFailure()) {
                Toast.makeText(CoinsStore.this, "Purchase failed.", Toast.LENGTH_LONG).show();
                return;
            }

            Log.d(TAG, "Purchase successful.");
            for (int i = 0; i < chipsStoreArrayList.size(); i++) {
                if (purchase.getSku().equals(chipsStoreArrayList.get(i).getSkuId())) {
                    Log.d(TAG, "Purchase Done::::." + purchase.getSku());
                    try {
                        loader.showLoader("Adding chips...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    events.checkInAppPurchase(purchase.getDeveloperPayload(), purchase.getSku(), false);
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    break;
                }
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Runs only after a successful query; each pack's SKU, including the null SKU of the
            // watch-video entry, is passed to inventory.getPurchase.
            for (int i = 0; i < chipsStoreArrayList.size(); i++) {
                inventory.getPurchase(chipsStoreArrayList.get(i).getSkuId());
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Logs the message as an error and shows it to the user through alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Gives IabHelper the first chance at each activity result; results it does not claim go to
     * super. Once the helper has been disposed, every result is dropped here, including
     * non-billing ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Runs on a new thread because getSkuDetails is a blocking binder call. It queries API version
     * 3 for "inapp" items, sending every non-null pack SKU plus offerSkuId as ITEM_ID_LIST.
     */
    private void getInAppSkuDetail() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle querySkus = null;
                try {

                    ArrayList<String> skuList = new ArrayList<>();
                    for (int i = 0; i < chipsStoreArrayList.size(); i++) {
                        System.out.println(">>>> skus are::::" + chipsStoreArrayList.get(i).getSkuId());
                        if (chipsStoreArrayList.get(i).getSkuId() != null)
                            skuList.add(chipsStoreArrayList.get(i).getSkuId());
                    }

                    if (offerSkuId != null && !offerSkuId.equalsIgnoreCase(""))
                        skuList.add(offerSkuId);

                    querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);


                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    HashMap<String, String> skuPrice = new HashMap<String, String>();

                    int responseCode = skuDetails.getInt("RESPONSE_CODE");
                    // RESPONSE_CODE 0 is the billing API's OK result; any other code leaves the
                    // INR prices set by setData.
                    if (responseCode == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        System.out.println(">>>>> getting sku detail:::" + responseList);
                        // Each DETAILS_LIST entry is a JSON string; productId maps to its display
                        // price, and an entry that fails to parse is skipped without affecting the
                        // others.
                        for (int i = 0; i < responseList.size(); i++) {
                            try {
                                JSONObject object = new JSONObject(responseList.get(i).toString());
                                System.out.println(">>>>>> SKU DETAIL:::" + object.toString());
                                String price = object.getString("price");
                                String sku_id = object.getString("productId");
                                object.getString("price_currency_code");
                                skuPrice.put(sku_id, price);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        resetPrices(skuPrice);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Only packs whose SKU appears in the map change. For example, with {"pack_a":"$1.99"} only
     * pack_a shows "$1.99", and every other pack keeps its "INR ..." text.
     */
    private void resetPrices(HashMap<String, String> skuPrice) {
        for (int i = 0; i < chipsStoreArrayList.size(); i++) {
            if (skuPrice.containsKey(chipsStoreArrayList.get(i).getSkuId()))
                chipsStoreArrayList.get(i).setPriceStr(skuPrice.get(chipsStoreArrayList.get(i).getSkuId()));
        }
        // This method is called from the worker thread in getInAppSkuDetail, so the adapter
        // refresh is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chipsStoreAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The neutral button has a null listener, so it only dismisses the dialog. The isFinishing
     * check avoids showing a dialog for an activity that is already closing.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        if (!isFinishing())
            bld.create().show();
    }

    /**
     * Same as alert, with a title added above the message.
     */
    void alertPurchase(String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(title);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        if (!isFinishing())
            bld.create().show();
    }

    /**
     * An exception thrown while launching the purchase flow is only printed; the user sees no
     * message.
     */
    private void launchPurchase(String skuId) {
        try {
            mHelper.launchPurchaseFlow(this, skuId, REQUEST_CODE, mPurchaseFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the helper and nulls the field, which is the signal that every billing listener
     * checks before acting.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    @Override
    public void onPurchaseClicked(String skuId) {
        // flagEndAsync runs on the helper before the new purchase flow is launched; the click
        // sound plays after the launch attempt.
        if (mHelper != null) mHelper.flagEndAsync();
        launchPurchase(skuId);
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity, its loader and its handler with the shared Connection. The
        // registration is renewed on every resume, so replies reach this screen whenever it comes
        // back to the front.
        connection.setActivity(this, loader);
        connection.setHandler(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bindService call made in initInApp.
        unbindService(serviceConnection);
    }
}
