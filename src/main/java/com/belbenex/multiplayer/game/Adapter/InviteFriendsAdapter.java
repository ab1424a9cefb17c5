/*
 * Feeds a RecyclerView with one row per friend, showing a profile picture, a name, an online dot
 * and an invite button. Binding loads the picture through Glide, taking a value that contains
 * "http" as a full URL and prefixing AppData's BASE_URL to any other value. Tapping invite sends
 * the room id through the Events singleton to the friend's socket id when the friend is online, or
 * as a push notification when offline. The friend is then dropped from the list, so a friend can
 * be invited only once from this list. The adapter stores the list object it is given rather than
 * a copy, so these removals also change the caller's list.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.FriendsData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Utils.SendPushNotification;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.FriendsHolder> {

    private Activity activity;
    private Loader loader;
    private ArrayList<FriendsData> friendsDataList;
    private AppData myData;
    private Events events;
    /**
     * Room the invitations point to; it is sent unchanged with every invite, over the socket and
     * in the push notification.
     */
    private String roomId;

    public InviteFriendsAdapter(Activity activity, Loader loader, ArrayList<FriendsData> friendsDataList,
                                String roomId){
        this.activity = activity;
        this.loader = loader;
        this.friendsDataList = friendsDataList;
        this.roomId = roomId;
        myData = AppData.getInstance();
        events = Events.getInstance();
    }

    /**
     * Replaces the whole list and redraws every row; invited friends are later removed from this
     * new list.
     */
    public void setData(ArrayList<FriendsData> friendsDataList){
        this.friendsDataList = friendsDataList;
        notifyDataSetChanged();
    }

    @Override
    public FriendsHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.invite_friends_item,parent,false);
        return new FriendsHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendsHolder holder,int position){
        final FriendsData friendsData = friendsDataList.get(position);
        String jsonImageUrl = friendsData.getProfilePic();
        // A value with "http" anywhere in it loads as given; otherwise it is treated as a server
        // path, so "img/a.png" loads BASE_URL + "img/a.png". The placeholder shows until loading
        // ends.
        if(jsonImageUrl.contains("http")){
            Glide.with(activity).load(jsonImageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgProfilePic);
        }else{
            Glide.with(activity).load(myData.BASE_URL + jsonImageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgProfilePic);
        }
        holder.txtUserName.setText(friendsData.getName());
        if(friendsData.isOnline()){
            holder.imgOnlineDot.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the dot's space, so rows line up whether or not the friend is
            // online; recycled views need this explicit reset.
            holder.imgOnlineDot.setVisibility(View.INVISIBLE);
        }

        holder.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's current index; none while a removal is still to be laid out.
                int index = holder.getAdapterPosition();
                if(index == RecyclerView.NO_POSITION)
                    return;
                System.out.println(">>>> is online:::"+friendsData.isOnline());
                // Online friends get the invite at once as a socket event carrying a one-element
                // array of socket ids. Offline friends get a push notification, built from a
                // one-element list and run with the GAME_REQUEST event name.
                if(friendsData.isOnline()){
                    JSONArray socketIds = new JSONArray();
                    socketIds.put(friendsData.getSocketId());
                    events.inviteFriends(socketIds,roomId);
                }else {
                    ArrayList<FriendsData> friendsList = new ArrayList<>();
                    friendsList.add(friendsData);
                    SendPushNotification sendPushNotification = new SendPushNotification(friendsList,roomId);
                    sendPushNotification.execute(myData.eventNames.GAME_REQUEST);
                }
                System.out.println(">>>> room id:::"+roomId);
                // Removing by the holder's current position rather than the bound position picks
                // the right friend after earlier removals: bound at 2, the friend sits at 1 once
                // row 0 has been invited.
                friendsDataList.remove(index);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount(){
        return friendsDataList.size();
    }

    /**
     * Looks up the row's views once and sizes them with LayoutAdjustment and PreferenceManager's
     * scaled values, so recycled rows keep these sizes and binding only changes the data.
     */
    class FriendsHolder extends RecyclerView.ViewHolder{
        LinearLayout profileLayout;
        CircleImageView imgProfilePic;
        ImageView imgOnlineDot;
        TextView txtUserName;
        Button btnInvite;

        public FriendsHolder(View itemView){
            super(itemView);
            profileLayout = itemView.findViewById(R.id.profileLayout);
            imgProfilePic = itemView.findViewById(R.id.imgUserProfile);
            imgOnlineDot = itemView.findViewById(R.id.imgOnlineDot);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            btnInvite = itemView.findViewById(R.id.btnInvite);

            LayoutAdjustment lp = LayoutAdjustment.getInstance();
            lp.setLayoutParams(profileLayout, PreferenceManager.getWidth(450),PreferenceManager.getHeight(90),0,PreferenceManager.getHeight(10),PreferenceManager.getWidth(30),0);
            lp.setLayoutParams(btnInvite,lp.FILL_PARENT,PreferenceManager.getHeight(65));
            lp.setLayoutParams(imgProfilePic,lp.FILL_PARENT,PreferenceManager.getHeight(75));
            lp.setLayoutParams(txtUserName,lp.FILL_PARENT,lp.WRAP_CONTENT,PreferenceManager.getWidth(10),0,PreferenceManager.getWidth(10),0);
            lp.setLayoutParams(imgOnlineDot,PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),0,0,PreferenceManager.getWidth(5),PreferenceManager.getWidth(5));

            txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(26));
            btnInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(26));

            txtUserName.setTypeface(PreferenceManager.game_fonts);
            btnInvite.setTypeface(PreferenceManager.game_fonts);

        }
    }
}
