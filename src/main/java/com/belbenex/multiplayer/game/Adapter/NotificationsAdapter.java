/*
 * Feeds a RecyclerView with notification rows, each holding a profile picture, a message and two
 * buttons whose text and actions depend on the notification type. Type "RSC" builds a chip-request
 * message from the user's name and the requested chips. Its positive button accepts the request
 * through Events and removes the row. Type "msg" shows the stored message, and its positive button
 * opens a MessagePopup for that notification while keeping the row. The negative button of either
 * type asks Events to remove the notification and drops it locally. After each removal the
 * caller's txtNoData view is shown when the list is empty and hidden otherwise.
 */
package com.belbenex.multiplayer.game.Adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.NotificationsData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.commons.MessagePopup;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<NotificationsData> notificationsDataList;
    /**
     * Belongs to the caller; the adapter only toggles its visibility after a removal, so the
     * caller sets its visibility at start.
     */
    private TextView txtNoData;
    /**
     * A single popup built in the constructor and reused for every "msg" reply.
     */
    private MessagePopup messagePopup;
    private AppData myData;


    /**
     * The list is stored as given, not copied, so removals here also change the caller's list.
     */
    public NotificationsAdapter (Activity activity,ArrayList<NotificationsData> notificationsDataList,TextView txtNoData){
        this.activity = activity;
        this.notificationsDataList = notificationsDataList;
        this.txtNoData = txtNoData;
        myData = AppData.getInstance();
        messagePopup = new MessagePopup(activity);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.chips_request_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position){
        final NotificationsData notificationsData = notificationsDataList.get(position);
        String jsonImageUrl = notificationsData.getUserProfilePic();
        // A value containing "http" loads as given; any other value is treated as a server path
        // and prefixed with BASE_URL, with the default picture shown until loading ends.
        if(jsonImageUrl.contains("http")){
            Glide.with(activity).load(jsonImageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgUserProfilePic);
        }else{
            Glide.with(activity).load(myData.BASE_URL + jsonImageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgUserProfilePic);
        }
        // Types compare ignoring case, so "rsc" and "Msg" match too.
        if(notificationsData.getNotificationType().equalsIgnoreCase("RSC")){
            // For example, the name "Ali" and 500 chips give "Ali requested you to send 500 chips.
            // would you like to send it?".
            String message = notificationsData.getUserName() + " requested you to send " + notificationsData.getRequestedChips()+" chips. would you like to send it?";
            holder.txtMessage.setText(message);
            holder.btnPositive.setText("Send Now");
            holder.btnNegative.setText("Reject");
        }else if(notificationsData.getNotificationType().equalsIgnoreCase("msg")){
            holder.txtMessage.setText(notificationsData.getMessage());
            holder.btnPositive.setText("Reply");
            holder.btnNegative.setText("Clear");
        }

        // The type is read again from the captured notification when the button is clicked, so the
        // action always matches the row this listener was bound for.
        holder.btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(notificationsData.getNotificationType().equalsIgnoreCase("RSC")){
                    // The row's current index; none while a removal is still to be laid out.
                    int index = holder.getAdapterPosition();
                    if(index == RecyclerView.NO_POSITION)
                        return;
                    // The accept is sent first, then the row is removed by its current adapter
                    // position, which accounts for earlier removals.
                    Events.getInstance().acceptSendChips(notificationsData.getNotificationId());
                    notificationsDataList.remove(index);
                    notifyDataSetChanged();
                    // Only after a removal does the empty-list label change; at size 0 it appears,
                    // and otherwise it stays hidden.
                    if(notificationsDataList.size() == 0){
                        txtNoData.setVisibility(View.VISIBLE);
                    }else{
                        txtNoData.setVisibility(View.GONE);
                    }
                }else if(notificationsData.getNotificationType().equalsIgnoreCase("msg")){
                    // Reply only opens the shared popup for this notification; the row stays until
                    // it is cleared.
                    messagePopup.showMessagePopup(notificationsData);
                }
            }
        });

        // Shared by both types: "Reject" and "Clear" run the same removal path.
        holder.btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = holder.getAdapterPosition();
                if(index == RecyclerView.NO_POSITION)
                    return;
                // The removal is sent before the local list shrinks; the list and the label then
                // update as they do on accept.
                Events.getInstance().removeNotification(notificationsData.getNotificationId());
                notificationsDataList.remove(index);
                notifyDataSetChanged();
                if(notificationsDataList.size() == 0){
                    txtNoData.setVisibility(View.VISIBLE);
                }else{
                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return notificationsDataList.size();
    }

    /**
     * Finds the row's views once and fixes their padding, sizes, text sizes and game font; binding
     * only changes the content and the listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout mainItemLayout;
        LinearLayout infoLayout;
        LinearLayout btnsLinear;
        ImageView imgUserProfilePic;
        TextView txtMessage;
        Button btnPositive;
        Button btnNegative;

        public MyViewHolder(View itemView){
            super(itemView);
            mainItemLayout = itemView.findViewById(R.id.mainItemLayout);
            infoLayout = itemView.findViewById(R.id.infoLayout);
            btnsLinear = itemView.findViewById(R.id.btnsLinear);
            imgUserProfilePic = itemView.findViewById(R.id.imgUserProfile);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            btnPositive = itemView.findViewById(R.id.btnPositive);
            btnNegative = itemView.findViewById(R.id.btnNegative);

            // All four sides use getWidth, so the vertical padding scales with screen width too.
            mainItemLayout.setPadding(PreferenceManager.getWidth(10),PreferenceManager.getWidth(10),PreferenceManager.getWidth(10),PreferenceManager.getWidth(10));

            LayoutAdjustment lp = LayoutAdjustment.getInstance();
            lp.setLayoutParams(imgUserProfilePic,PreferenceManager.getWidth(70),PreferenceManager.getWidth(70),0,0,PreferenceManager.getWidth(10),0);
            lp.setLayoutParams(btnsLinear,lp.FILL_PARENT,PreferenceManager.getWidth(70),PreferenceManager.getWidth(10),PreferenceManager.getHeight(10),0,0);
            lp.setLayoutParams(btnPositive,lp.FILL_PARENT,lp.FILL_PARENT,0,0,PreferenceManager.getWidth(10),0);
            lp.setLayoutParams(btnNegative,lp.FILL_PARENT,lp.FILL_PARENT,PreferenceManager.getWidth(10),0,0,0);


            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));

            txtMessage.setTypeface(PreferenceManager.game_fonts);
            btnNegative.setTypeface(PreferenceManager.game_fonts);
            btnPositive.setTypeface(PreferenceManager.game_fonts);
        }
    }
}
