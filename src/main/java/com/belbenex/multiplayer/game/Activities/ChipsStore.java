/*
 * Shows a grid of chip and diamond packs built from server JSON passed in the launching intent,
 * lets the user buy a pack through Google Play in-app billing, and reports each successful
 * purchase to the game server. Two billing paths run side by side: IabHelper sets up, queries
 * inventory, launches purchases and consumes them, while a direct binding to the Play billing
 * service fetches localized prices that overwrite the default price labels. Server replies arrive
 * as Messages on the handler that onResume registers with the shared Connection. Each reply either
 * confirms a purchase, opens the profile screen, or restarts this screen with a fresh pack list.
 * The pack list is shared state read by the adapter, the billing listeners and the price-fetch
 * thread.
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

public class ChipsStore extends AppCompatActivity implements View.OnClickListener ,ChipsStoreAdapter.PurchaseClickListener {

    private TextView txtChipsStoreTitle,txtUserChips,txt_diamond,txtUserName;
    private LinearLayout chipsStoreMainLayout;
    private Connection connection;
    private AppData myData;
    private Handler handler;
    private Loader loader;
    private CommonPopup commonPopup;
    private LayoutAdjustment layoutAdjustment;
    private RecyclerView chipsStoreRecycler;
    /**
     * Filled by setData from the intent JSON and read by the adapter, both billing listeners and
     * the background price thread, so rows and SKU ids must stay in the same order and instance
     * for all of them.
     */
    private ArrayList<ChipsStoreData> chipsStoreArrayList;
    private ChipsStoreAdapter chipsStoreAdapter;
    private RelativeLayout youHaveLayoutMain,profile_layout;
    private ImageView imgProfilePic,imgCancel,imgYouHaveChips,imgChips;
    private RelativeLayout chip_layout;
    private Events events;



    private static final String TAG = "ChipsStore";
    /**
     * Request code handed to launchPurchaseFlow; onActivityResult gives results to IabHelper,
     * which matches them against this code to call mPurchaseFinishedListener.
     */
    private final int REQUEST_CODE = 10001;
    /**
     * Extra SKU added to the price query in getInAppSkuDetail when non-empty; it has no row in the
     * pack list, so a price returned for it changes no label.
     */
    private String offerSkuId = "";
    /**
     * Raw Play billing binder, set only in onServiceConnected; getInAppSkuDetail uses it to ask
     * for localized prices.
     */
    private IInAppBillingService mService;
    private ServiceConnection serviceConnection;
    /**
     * Set to null by dispose; every billing listener checks for null first, so callbacks that
     * arrive after disposal return without touching the UI.
     */
    private IabHelper mHelper;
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

        // Views must be looked up before sizes, fonts and listeners are applied to them, so
        // defineIds has to run first.
        defineIds();
        setLayoutParams();
        setTextSizes();
        initHandler();
        // Billing binds asynchronously; the connection callback reads the pack list that setData
        // fills just below, and it is delivered on the main thread after onCreate has returned.
        initInApp();

        try {
            // Without a "data" extra there is nothing to show, so the screen closes at once; a
            // malformed JSON string is only logged, which leaves an empty grid.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("data")) {
                setData(getIntent().getExtras().getString("data"));
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void defineIds() {
        youHaveLayoutMain = findViewById(R.id.youHaveLayoutMain);
        txtUserChips = findViewById(R.id.txt_chips);
        txt_diamond = findViewById(R.id.txt_diamond);
        txtUserName = findViewById(R.id.txt_userName);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        imgCancel = findViewById(R.id.imgCancel);
        profile_layout=findViewById(R.id.profile_layout);
        chip_layout=findViewById(R.id.chips_layout);
        txtChipsStoreTitle = findViewById(R.id.txtChipsStoreTitle);
        chipsStoreMainLayout = findViewById(R.id.chipsStoreMainLayout);

        txtUserChips.setText(""+myData.getFormattedChips(PreferenceManager.getUserCoins()));
        chipsStoreRecycler = findViewById(R.id.chipsStoreRecycler);
        // Packs are laid out five per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ChipsStore.this,5);
        chipsStoreRecycler.setLayoutManager(gridLayoutManager);

        txtChipsStoreTitle.setText(Html.fromHtml("<b><u>CHIPS STORE</u></b>"));

        // This chip count replaces the text set on the same view a few lines above, so the chip
        // balance is what the user sees, while txt_diamond shows the coin balance.
        txtUserChips.setText(myData.getFormattedChips(PreferenceManager.getUserChips()));
        txt_diamond.setText(""+myData.getFormattedChips(PreferenceManager.getUserCoins()));
        txtUserName.setText(PreferenceManager.getUserName());
        // A stored picture value that contains "http" is used as a full URL; any other value is
        // treated as a relative path and prefixed with BASE_URL, with the default avatar shown
        // while loading or on failure.
        if (PreferenceManager.getProfilePic().contains("http")) {
            Glide.with(this).load(PreferenceManager.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.user_default))
                    .into(imgProfilePic);
        } else {
            Glide.with(this).load(myData.BASE_URL + PreferenceManager.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.user_default))
                    .into(imgProfilePic);
        }

        imgCancel.setOnClickListener(this);
        profile_layout.setOnClickListener(this);
        chip_layout.setOnClickListener(this);
    }

    private void setLayoutParams() {
        // Margins and sizes go through PreferenceManager's height and width helpers so the layout
        // scales with the screen rather than using fixed pixels.
        layoutAdjustment.setLayoutParams(txtChipsStoreTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, PreferenceManager.getHeight(40), PreferenceManager.getHeight(15), 0, 0);
        layoutAdjustment.setLayoutParams(chipsStoreMainLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(25), PreferenceManager.getHeight(20), PreferenceManager.getHeight(25), PreferenceManager.getHeight(40));
        layoutAdjustment.setLayoutParams(chipsStoreRecycler, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, PreferenceManager.getWidth(10), 0);
        layoutAdjustment.setLayoutParams(imgCancel,PreferenceManager.getWidth(80),PreferenceManager.getWidth(80),0,PreferenceManager.getHeight(15),PreferenceManager.getHeight(15),0);
    }

    private void setTextSizes() {
        // Text size is given in raw pixels because getTextSize already returns a scaled pixel
        // value.
        txtChipsStoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtChipsStoreTitle.setTypeface(PreferenceManager.game_fonts);

        txtUserChips.setTypeface(PreferenceManager.game_fonts);
        txtUserName.setTypeface(PreferenceManager.game_fonts);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1050: add chips, 1015: user profile, 1020: chips store
                if (msg.what == 1050) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only a "sc" of 1 is treated as success here; any other code shows
                        // nothing.
                        if (jsonObject.getInt("sc") == 1) {

                            // A "coin" purchase saves the new total from "coins" as the stored
                            // coin balance and shows "pcoin", the amount just bought, in the
                            // popup; for example coins 1500 and pcoin 500 store 1500 and announce
                            // 500 diamonds.
                            if(jsonObject.getString("ptype").equalsIgnoreCase("coin")) {
                                long newCoins = jsonObject.getLong("coins");
                                long pCoin = jsonObject.getLong("pcoin");
                                PreferenceManager.setUserCoins(newCoins);
                                commonPopup.showPopup("Purchase Success", "Congratulations ! " + myData.getFormattedChips(pCoin) + " diamonds added to your account successfully.", "OK", "");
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
                            }else{
                                // Any other "ptype" with a success code is shown as a failure
                                // using the server's "Message" text.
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
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());

                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            // The profile JSON is passed on unchanged as the "data" extra, and
                            // this screen closes so that back navigation does not return to the
                            // store.
                            Intent intent = new Intent(ChipsStore.this, Activity_Profile.class);
                            intent.putExtra("data", msg.obj.toString());
                            intent.putExtra("isFromPlaying", false);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.CHIPS_STORE_LIST) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            // A fresh store list restarts this same activity with the new JSON
                            // rather than refreshing in place, then finishes the current instance.
                            Intent intent = new Intent(ChipsStore.this, ChipsStore.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    private void initInApp() {
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On setup failure the helper is disposed before the error dialog, so later
                // callbacks see a null helper and stop.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    dispose();
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Inventory is queried only after setup succeeds; calling it earlier would fail
                // because the helper is not ready.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        // This second, direct connection to the Play billing service is used only to fetch SKU
        // details, which carry the localized price strings.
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

        // The intent is limited to the Play Store package so that only that app's billing service
        // can be bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setData(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        JSONArray jsonArray = jsonObject.getJSONArray("data");

        if (chipsStoreArrayList == null) {
            chipsStoreArrayList = new ArrayList<>();
        } else {
            chipsStoreArrayList.clear();
        }

        for (int i = 0; i < jsonArray.length(); i++) {

            long chips = jsonArray.getJSONObject(i).getLong("coin");
            long freeChips = jsonArray.getJSONObject(i).getLong("free_coin");
            // The price is read as an int and kept as a float; the label shows "INR " plus the
            // formatted whole amount until getInAppSkuDetail replaces it with the store's own
            // localized price.
            float price = jsonArray.getJSONObject(i).getInt("price");
            String skuId = jsonArray.getJSONObject(i).getString("sku_id");

            ChipsStoreData chipsStoreData = new ChipsStoreData();
            chipsStoreData.setChips(chips);
            chipsStoreData.setFreeChips(freeChips);
            chipsStoreData.setPrice(price);
            chipsStoreData.setPriceStr("INR " + myData.getFormattedChips((long)price));
            chipsStoreData.setSkuId(skuId);

            chipsStoreArrayList.add(chipsStoreData);
        }

        // A last tile for watching a video is always appended after the purchasable packs; it is
        // given a chip value of 1 and no SKU id is set on it.
        ChipsStoreData chipsStoreData = new ChipsStoreData();
        chipsStoreData.setChips(1L);
        chipsStoreData.setWatchVideo(true);
        chipsStoreArrayList.add(chipsStoreData);

        // The adapter is created once and then reused; because setData only clears and refills the
        // same list, notifyDataSetChanged is enough on later calls.
        if (chipsStoreAdapter == null) {
            chipsStoreAdapter = new ChipsStoreAdapter(ChipsStore.this, chipsStoreArrayList, 0);
            chipsStoreRecycler.setAdapter(chipsStoreAdapter);
            chipsStoreAdapter.setPurchaseClickListener(this);
        } else {
            chipsStoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgCancel) {
            try {
                PreferenceManager.playSound.playSoundButtonClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            // Passing 0 as the enter animation and slide_out_right as the exit makes the store
            // slide off to the right with no enter effect for the screen below.
            overridePendingTransition(0, android.R.anim.slide_out_right);
        } else if (v == chip_layout) {
            try {
                loader.showLoader("Getting chips data...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply arrives on the handler as CHIPS_STORE_LIST, which relaunches this screen
            // with the new list and closes the loader.
            events.getChipsStore();
        } else if (v == profile_layout) {
            try {
                loader.showLoader("Fetching your profile...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply arrives as USER_PROFILE, which opens the profile screen and finishes this
            // one.
            events.getUserProfile(PreferenceManager.getUserID());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the price-query binding made in initInApp; IabHelper is not disposed here.
        unbindService(serviceConnection);
    }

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

            int dataSize = chipsStoreArrayList.size();
            for (int i=0;i < dataSize;i++)
            {
                inventory.getPurchase(chipsStoreArrayList.get(i).getSkuId());
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }

    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Invoked by IabHelper after onActivityResult forwards the Play purchase result.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failed or cancelled purchase only shows a toast; no server call is made and
            // nothing is consumed.
            if (result.isFailure()) {
                Toast.makeText(ChipsStore.this, "Purchase failed.", Toast.LENGTH_LONG).show();
                return;
            }

            Log.d(TAG, "Purchase successful.");

            for (int i=0;i < chipsStoreArrayList.size();i++) {
                // The bought SKU is searched in the pack list; only a matching row reports to the
                // server and consumes, so a purchase for a SKU not in the list ends here with no
                // further action.
                if (purchase.getSku().equals(chipsStoreArrayList.get(i).getSkuId())) {
                    // bought the pack, report it to the server and consume it.
                    Log.d(TAG, "Purchase Done::::." + purchase.getSku());

                    try {
                        loader.showLoader("Adding chips...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The server is told about the purchase with its developer payload and SKU
                    // before the item is consumed locally; consuming lets the same pack be bought
                    // again.
                    events.checkInAppPurchase(purchase.getDeveloperPayload(),purchase.getSku(),true);
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    // Returns after the first match so one purchase is reported and consumed only
                    // once even if two rows share a SKU.
                    return;
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Only logs the outcome; chip credit comes from the server reply, not from this
            // callback.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Logs the error and also shows it to the user in a dialog through alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        // handleActivityResult returns false for request codes that are not its own, and those go
        // to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    private void getInAppSkuDetail() {
        // getSkuDetails is a blocking call across processes, so it runs on a new worker thread
        // instead of the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ArrayList<String> skuList = new ArrayList<>();
                    // Rows whose SKU id is null, such as a tile that never had one set, are left
                    // out of the query.
                    for (int i = 0; i < chipsStoreArrayList.size(); i++) {
                        System.out.println(">>>> skus are::::" + chipsStoreArrayList.get(i).getSkuId());
                        if (chipsStoreArrayList.get(i).getSkuId() != null) {
                            skuList.add(chipsStoreArrayList.get(i).getSkuId());
                        }
                    }
                    if(offerSkuId != null && !offerSkuId.equalsIgnoreCase("")){
                        skuList.add(offerSkuId);
                    }
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                    // Asks billing API version 3 for details of in-app (not subscription) products
                    // listed under ITEM_ID_LIST.
                    Bundle skuDetails = mService.getSkuDetails(3,
                            getPackageName(), "inapp", querySkus);

                    HashMap<String, String> diamondPackPriceMap = new HashMap<>();
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // A RESPONSE_CODE of 0 means the query succeeded; on any other code the
                    // default "INR" labels stay as they are.
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");

                        System.out.println(">>>>> getting sku detail:::" + responseList);
                        // Each detail is JSON; productId becomes the key and the display price
                        // string the value, and one bad entry is skipped without stopping the
                        // rest.
                        for (int i = 0; i < responseList.size(); i++) {
                            try {
                                JSONObject object = new JSONObject(responseList.get(i).toString());
                                System.out.println(">>>>>> SKU DETAIL:::" + object.toString());
                                String price = object.getString("price");
                                String jsonResultValue = object.getString("productId");
                                object.getString("price_currency_code");
                                diamondPackPriceMap.put(jsonResultValue, price);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        resetPrices(diamondPackPriceMap);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread from getInAppSkuDetail. For example, a map of {"pack_a": "$0.99"}
     * changes only the label of the row whose SKU is pack_a; rows absent from the map keep their
     * "INR" label.
     */
    private void resetPrices(final HashMap<String, String> diamondPackPriceMap) {
        for (int i = 0; i < chipsStoreArrayList.size(); i++) {
            if (diamondPackPriceMap.containsKey(chipsStoreArrayList.get(i).getSkuId())) {
                chipsStoreArrayList.get(i).setPriceStr(diamondPackPriceMap.get(chipsStoreArrayList.get(i).getSkuId()));
            }
        }

        // Adapter updates must happen on the main thread, so the refresh is posted there after the
        // labels change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chipsStoreAdapter.notifyDataSetChanged();
            }
        });
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        // Showing a dialog while the activity is finishing would attach to a window that is going
        // away, so it is skipped then; the message is still logged above.
        if(!isFinishing()) {
            bld.create().show();
        }
    }

    /**
     * Same as alert but with a title line.
     */
    void alertPurchase(String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(title);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        if(!isFinishing()) {
            bld.create().show();
        }
    }

    /**
     * Any error while launching the purchase screen, such as another async operation still
     * running, is logged and nothing is shown to the user.
     */
    private void launchPurchase(String productId){
        try {
            mHelper.launchPurchaseFlow(ChipsStore.this, productId, REQUEST_CODE, mPurchaseFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the helper and nulls the field so listeners already queued see null and return
     * early.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public void onPurchaseClicked(String productId) {
        // flagEndAsync clears IabHelper's in-progress mark so a new purchase is not refused while
        // an earlier operation is still flagged as running.
        if (mHelper != null) {
            mHelper.flagEndAsync();
        }
        launchPurchase(productId);

        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume means server replies go to whichever screen is in front; this
        // screen's handler receives them only while it is resumed.
        connection.setActivity(this, loader);
        connection.setHandler(handler);
    }
}
