/*
 * Shows a list of notifications that arrive as a JSON string in the "data" intent extra; the
 * screen sends no request of its own. In onCreate the views are looked up and sized first, and
 * only then is the extra parsed into NotificationsData items. Those items feed a
 * NotificationsAdapter laid out in a three-column grid. If the extra is missing, the activity
 * finishes. The stored notification count is reset to zero only after a successful parse.
 */
package com.belbenex.multiplayer.game.Activities;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Adapter.NotificationsAdapter;
import com.belbenex.multiplayer.game.Models.NotificationsData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {


    private ArrayList<NotificationsData> notificationsDataList;
    private NotificationsAdapter notificationsAdapter;
    private TextView txtTitle, txtNoData;
    private RecyclerView notificationsRecycler;
    private ImageView imgCancel;

    private Connection connection;
    private LayoutAdjustment layoutAdjustment;
    private Loader loader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        layoutAdjustment = LayoutAdjustment.getInstance();
        connection = Connection.getInstance();
        loader = new Loader(this);

        defineIds();

        setLayoutParams();
        setTextSizes();

        try
        {
            // If setData throws, the exception skips the count reset below. The screen then stays
            // open without an adapter.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("data")){
                setData(getIntent().getExtras().getString("data"));

                //SET NOTIFICATION COUNT TO 0
                PreferenceManager.setNotificationCount(0);
            }else{
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void defineIds() {
        txtTitle = findViewById(R.id.txtTitle);
        txtNoData = findViewById(R.id.txtNoData);
        notificationsRecycler = findViewById(R.id.notificationsRecycler);
        imgCancel = findViewById(R.id.imgCancel);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The decorator is given the same 3 as the grid's span count and draws the
        // table_line_vertical drawable.
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(this, DividerItemDecorator.HORIZONTAL, 3);
        dividerItemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.table_line_vertical));
        notificationsRecycler.setLayoutManager(gridLayoutManager);
        notificationsRecycler.addItemDecoration(dividerItemDecorator);
        // Html.fromHtml renders the title in bold and underlined.
        txtTitle.setText(Html.fromHtml("<b><u>NOTIFICATIONS</u></b>"));
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PreferenceManager.playSound.playSoundButtonClick();
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    private void setLayoutParams() {

        // The cancel icon's width and height both come from getWidth(80), so its size is derived
        // from one screen dimension.
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80), PreferenceManager.getWidth(80), 0,
                PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);

        layoutAdjustment.setLayoutParams(notificationsRecycler, RecyclerView.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                PreferenceManager.getHeight(25), PreferenceManager.getHeight(25), PreferenceManager.getHeight(25), PreferenceManager.getHeight(25));
    }

    private void setTextSizes() {
        // COMPLEX_UNIT_PX makes setTextSize treat the scaled values from getTextSize as raw pixels
        // rather than scaled sp.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));

        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtNoData.setTypeface(PreferenceManager.game_fonts);
    }


    /**
     * Expects an object whose "data" key holds an array. A missing key on any entry, including
     * user_data.un or user_data.pp, throws JSONException and stops the whole parse partway
     * through.
     */
    private void setData(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        JSONArray array = object.getJSONArray("data");

        // The list is reused rather than replaced, because the adapter keeps a reference to it
        // after the first call. Clearing and refilling it followed by notifyDataSetChanged updates
        // the grid.
        if(notificationsDataList == null){
            notificationsDataList = new ArrayList<>();
        }else {
            notificationsDataList.clear();
        }
        for(int i =0; i < array.length(); i++){
            NotificationsData notificationData = new NotificationsData();
            notificationData.setNotificationType(array.getJSONObject(i).getString("type"));
            // The type match ignores case, so both "rsc" and "RSC" read a chips value with
            // getLong. A type other than RSC or msg gets neither chips nor a message.
            if(notificationData.getNotificationType().equalsIgnoreCase("RSC")){
                notificationData.setRequestedChips(array.getJSONObject(i).getLong("chips"));
            }
            else if(notificationData.getNotificationType().equalsIgnoreCase("msg")) {
                notificationData.setMessage(array.getJSONObject(i).getString("msg"));
            }
            notificationData.setNotificationId(array.getJSONObject(i).getString("_id"));
            notificationData.setOtherUserId(array.getJSONObject(i).getString("from"));
            notificationData.setNotiTime(array.getJSONObject(i).getString("at"));
            notificationData.setUserName(array.getJSONObject(i).getJSONObject("user_data").getString("un"));
            notificationData.setUserProfilePic(array.getJSONObject(i).getJSONObject("user_data").getString("pp"));


            notificationsDataList.add(notificationData);
        }

        // The adapter is created only on the first call. It also receives txtNoData.
        if(notificationsAdapter == null){
            notificationsAdapter = new NotificationsAdapter(this, notificationsDataList, txtNoData);
            notificationsRecycler.setAdapter(notificationsAdapter);
        }else {
            notificationsAdapter.notifyDataSetChanged();
        }
        // An empty "data" array produces no items and shows the no-data text.
        if(notificationsDataList.size() == 0){
            txtNoData.setVisibility(View.VISIBLE);
        }else {
            txtNoData.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // No handler is set here, because the list comes from the intent extra and not from a
        // reply.
        connection.setActivity(this, loader);
    }
}
