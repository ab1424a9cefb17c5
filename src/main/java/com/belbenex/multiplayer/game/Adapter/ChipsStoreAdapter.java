/*
 * Fills a RecyclerView with store packs: each row shows a formatted amount and a price string, and
 * rows flagged as watch-video are hidden. Each view holder picks its icon from the chips_coins
 * value given to the constructor, and sizes and fonts its views once when it is created. A tap on
 * a visible row passes that row's SKU id to the listener registered with setPurchaseClickListener;
 * a tap before any listener is set does nothing.
 */
package com.belbenex.multiplayer.game.Adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Models.ChipsStoreData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.commons.CommonPopup;

import java.util.ArrayList;

public class ChipsStoreAdapter extends RecyclerView.Adapter<ChipsStoreAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<ChipsStoreData> chipsStoreArrayList;
    private AppData myData;
    /**
     * Read by every view holder as it is created: 1 selects the diamond icon, and any other value
     * selects the chips icon.
     */
    private int chips_coins;
    private CommonPopup commonPopup;
    private PurchaseClickListener purchaseClickListener;

    public ChipsStoreAdapter(Activity activity, ArrayList<ChipsStoreData> chipsStoreArrayList, int chips_coins) {
        this.activity = activity;
        this.chipsStoreArrayList = chipsStoreArrayList;
        myData = AppData.getInstance();
        this.chips_coins = chips_coins;
        commonPopup = new CommonPopup(activity);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.chips_store_item,parent,false);
        return new MyViewHolder(view);
    }

    public interface PurchaseClickListener{
        void onPurchaseClicked(String skuId);
    }

    public void setPurchaseClickListener(PurchaseClickListener purchaseClickListener){
        this.purchaseClickListener = purchaseClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        ChipsStoreData chipsStoreData = chipsStoreArrayList.get(position);

        // Watch-video rows stay in the list and still count in getItemCount, but their frame
        // collapses with GONE. The else branch sets VISIBLE again because a recycled holder may
        // have been hidden by an earlier watch-video row.
        if(chipsStoreData.isWatchVideo()){
            holder.mainChipsItemFrame.setVisibility(View.GONE);
        }else{
            holder.mainChipsItemFrame.setVisibility(View.VISIBLE);
            holder.txtChips.setText(""+myData.getFormattedChips(chipsStoreData.getChips()));
            holder.btnChipsPurchase.setText(chipsStoreData.getPriceStr());

            // The SKU is looked up again at the position captured at bind time rather than taken
            // from chipsStoreData, so if the list changes without a rebind, the tap buys whatever
            // item now sits at that index. A holder reused for a watch-video row keeps this
            // listener, but a GONE frame gets no taps.
            holder.mainChipsItemFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(purchaseClickListener != null){
                        purchaseClickListener.onPurchaseClicked(chipsStoreArrayList.get(position).getSkuId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return chipsStoreArrayList.size();
    }

    /**
     * Holds one row's views. The icon, sizes and fonts are applied here, once per holder, because
     * none of them depend on the bound position; onBindViewHolder only sets text, visibility and
     * the click action.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private FrameLayout mainChipsItemFrame;
        private LinearLayout chipsLayout;
        private ImageView imgChips;
        private TextView txtChips;
        private Button btnChipsPurchase;

        public MyViewHolder(View view){
            super(view);
            mainChipsItemFrame = view.findViewById(R.id.chipsItemMainFrame);
            chipsLayout = view.findViewById(R.id.chipsLayout);
            txtChips = view.findViewById(R.id.txtChips);
            imgChips = view.findViewById(R.id.imgChips);
            btnChipsPurchase = view.findViewById(R.id.btnChipsPurchase);

            if(chips_coins==1){
                imgChips.setImageResource(R.drawable.diamond_store);
            }else {
                imgChips.setImageResource(R.drawable.chipss);
            }

            LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
            // The frame's two sides both go through getWidth, so they scale by the same rule, and
            // the top value goes through getHeight.
            layoutAdjustment.setLayoutParams(mainChipsItemFrame, PreferenceManager.getWidth(210),
                    PreferenceManager.getWidth(250),0,PreferenceManager.getHeight(20),0,0);
            layoutAdjustment.setLayoutParams(imgChips,PreferenceManager.getWidth(130),PreferenceManager.getWidth(140));
            layoutAdjustment.setLayoutParams(chipsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,PreferenceManager.getHeight(25));
            layoutAdjustment.setLayoutParams(txtChips, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,PreferenceManager.getHeight(20),0,0);
            layoutAdjustment.setLayoutParams(btnChipsPurchase,PreferenceManager.getHeight(140),PreferenceManager.getHeight(60),0,0,0,PreferenceManager.getHeight(5));

            // COMPLEX_UNIT_PX applies the getTextSize results as raw pixels, with no further
            // scaling by the system's sp rules.
            txtChips.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));
            btnChipsPurchase.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(22));

            txtChips.setTypeface(PreferenceManager.game_fonts);
            btnChipsPurchase.setTypeface(PreferenceManager.game_fonts);
        }
    }
}
