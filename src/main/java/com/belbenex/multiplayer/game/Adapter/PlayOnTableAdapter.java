/*
 * Lists the game tables in a RecyclerView, one row per PlayOnTableData entry, and lets the player
 * join one. Each row's child views are looked up and sized once when its view holder is created.
 * Binding then only fills in the text for the current position. Tapping the row or its select
 * button shows the loader and sends a join request through the Events singleton. Chip amounts are
 * formatted by the shared AppData singleton, so rows and other screens show boot values the same
 * way.
 */
package com.belbenex.multiplayer.game.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.PlayOnTableData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import java.util.ArrayList;

public class PlayOnTableAdapter extends RecyclerView.Adapter<PlayOnTableAdapter.MyViewHolder> {

    private Activity activity;
    private AppData myData;
    private Events events;

    /**
     * Stored by reference, not copied, so changes the caller makes to this list are what
     * getItemCount and onBindViewHolder read after the adapter is notified.
     */
    private ArrayList<PlayOnTableData> playOnTableDataList;
    private Dialog deckSelectionDialog;
    /**
     * Shown with a joining message right before every join request is sent.
     */
    private Loader loader;

    public PlayOnTableAdapter(Activity activity, ArrayList<PlayOnTableData> playOnTableDataList, Loader loader) {
        this.activity = activity;
        this.playOnTableDataList = playOnTableDataList;
        this.loader = loader;

        myData = AppData.getInstance();
        events = Events.getInstance();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.play_on_table_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Declared final so both click listeners below can capture the entry for this position.
        final PlayOnTableData playOnTableData = playOnTableDataList.get(position);

        // Positions are zero-based, so the first row reads "1. " followed by the table name.
        holder.txtTableName.setText((position + 1) + ". " + playOnTableData.getTableName());
        int totalPlayers = playOnTableData.getTotalPlayers();
        // A negative count is shown as zero, for example -2 displays "0".
        if(totalPlayers < 0) {
            totalPlayers = 0;
        }
        holder.txtPlayers.setText("" + totalPlayers);
        // Values below ten million come out with locale digit grouping, and larger ones are
        // shortened, as worked through in AppData.getFormattedChips.
        holder.txtBootValue.setText("" + myData.getFormattedChips(playOnTableData.getTableBootValue()));

        // Fonts are applied to the whole row again on every bind, including recycled rows.
        PreferenceManager.overrideFonts(activity, holder.mainLayout);

        // The row and the button run the same join, always with mode 1, so tapping either one has
        // the same effect.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callJoinTable(playOnTableData.getTableId(), 1);
            }
        });
        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callJoinTable(playOnTableData.getTableId(), 1);
            }
        });
    }

    /**
     * If showing the loader throws, the exception is printed and swallowed, so the join request
     * below is still sent.
     */
    private void callJoinTable(String tableId, int mode) {
        try {
            loader.showLoader("Joining table...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event code is the literal "TJ" rather than a value read from EventNames.
        events.joinTable("TJ", tableId, mode);
    }

    @Override
    public int getItemCount() {
        return playOnTableDataList.size();
    }

    /**
     * Finds each child view once and applies its size, text size and typeface from
     * PreferenceManager's scaled values, so onBindViewHolder only sets text and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private TextView txtTableName, txtPlayers, txtBootValue;
        private Button btnSelect;

        public MyViewHolder(View view) {
            super(view);

            mainLayout = view.findViewById(R.id.mainLayout);
            txtTableName = view.findViewById(R.id.txtTableName);
            txtPlayers = view.findViewById(R.id.txtPlayers);
            txtBootValue = view.findViewById(R.id.txtBootValue);
            btnSelect = view.findViewById(R.id.btnSelect);
            // The chips icon is only sized here and is not kept in a field, because binding never
            // changes it.
            ImageView chipsImage = view.findViewById(R.id.imgChips);

            LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
            // The row fills the parent's width and wraps its height; the other four values are
            // scaled through PreferenceManager.getHeight(5).
            layoutAdjustment.setLayoutParams(mainLayout, layoutAdjustment.MATCH_PARENT, layoutAdjustment.WRAP_CONTENT, 0, PreferenceManager.getHeight(5), 0, PreferenceManager.getHeight(5));
            layoutAdjustment.setLayoutParams(txtBootValue, layoutAdjustment.WRAP_CONTENT, layoutAdjustment.WRAP_CONTENT, PreferenceManager.getWidth(10), 0, 0, 0);
            layoutAdjustment.setLayoutParams(chipsImage, PreferenceManager.getWidth(40), PreferenceManager.getWidth(40));
            layoutAdjustment.setLayoutParams(btnSelect, layoutAdjustment.MATCH_PARENT, PreferenceManager.getWidth(80), PreferenceManager.getWidth(25), 0,PreferenceManager.getWidth(25), 0);

            // COMPLEX_UNIT_PX makes the size a raw pixel value, so the number from getTextSize is
            // applied without further density scaling.
            txtTableName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));
            txtPlayers.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));
            txtBootValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));
            btnSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));

            txtTableName.setTypeface(PreferenceManager.game_fonts);
            txtPlayers.setTypeface(PreferenceManager.game_fonts);
            txtBootValue.setTypeface(PreferenceManager.game_fonts);
            btnSelect.setTypeface(PreferenceManager.game_fonts);
        }
    }
}
