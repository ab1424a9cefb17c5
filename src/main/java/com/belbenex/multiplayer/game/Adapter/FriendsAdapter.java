/*
 * Shows the friends list: avatar, name, chip count, an online dot, a Join button, a Block/Unblock
 * toggle and a message icon. Join is enabled only when the friend has a non-empty room id; tapping
 * it shows the loader and sends joinFriendTable through the Events singleton. Block and Unblock
 * remove the row, flip the friend's blocked flag, tell the registered FriendsActionListener,
 * redraw, and then send blockUser or unBlockUser. The constructor and setData keep the caller's
 * list by reference, so these removals change that list too.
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
import com.belbenex.multiplayer.game.commons.MessagePopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendsHolder> {

    private Activity activity;
    private ArrayList<FriendsData> friendsDataList;
    private AppData myData;

    private Loader loader;
    private FriendsActionListener friendsActionListener;
    /**
     * Shared Events instance that every row uses to send the join, block and unblock events.
     */
    private Events events;
    /**
     * One popup per adapter, reused by every row's message icon.
     */
    private MessagePopup messagePopup;

    public FriendsAdapter(Activity activity, Loader loader, ArrayList<FriendsData> friendsDataList) {
        this.activity = activity;
        this.loader = loader;
        this.friendsDataList = friendsDataList;
        myData = AppData.getInstance();
        events = Events.getInstance();

        messagePopup = new MessagePopup(activity);
    }

    /**
     * Replaces the backing list by reference and rebinds every row.
     */
    public void setData(ArrayList<FriendsData> friendsDataList) {
        this.friendsDataList = friendsDataList;
        notifyDataSetChanged();
    }

    public interface FriendsActionListener{
        /**
         * block is true when the friend has just been blocked and false when unblocked;
         * friendsData already carries the new flag when this runs.
         */
        void onActionTaken(FriendsData friendsData, boolean block);
    }

    public void setFriendsActionListener(FriendsActionListener friendsActionListener){
        this.friendsActionListener = friendsActionListener;
    }

    @Override
    public FriendsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_list_item,parent,false);
        return new FriendsHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendsHolder holder, final int position) {
        final FriendsData friendsData = friendsDataList.get(position);
        String profileUrl = friendsData.getProfilePic();
        if(profileUrl.contains("http")){
            Glide.with(activity).load(profileUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgProfilePic);
        }else{
            Glide.with(activity).load(myData.BASE_URL+profileUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgProfilePic);
        }
        holder.txtUserChips.setText(""+myData.getFormattedChips(friendsData.getChips()));
        holder.txtUserName.setText(friendsData.getName());

        // Both branches set the enabled state and the background, because a recycled holder may
        // still show the state of the friend it was last bound to.
        if(friendsData.getRoomId() != null && !friendsData.getRoomId().equalsIgnoreCase("")){
            holder.btnJoin.setEnabled(true);
            holder.btnJoin.setBackgroundResource(R.drawable.coin_box);
        }else{
            holder.btnJoin.setEnabled(false);
            holder.btnJoin.setBackgroundResource(R.drawable.btn_disabled);
        }

        // INVISIBLE rather than GONE keeps the dot's space reserved when the friend is offline.
        if(friendsData.isOnline()){
            holder.imgOnlineDot.setVisibility(View.VISIBLE);
        }else{
            holder.imgOnlineDot.setVisibility(View.INVISIBLE);
        }

        // The label names the action the tap will take, so a blocked friend shows "Unblock".
        if(friendsData.isBlocked()){
            holder.btnBlock.setText("Unblock");
        }else{
            holder.btnBlock.setText("Block");
        }

        holder.btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader call is wrapped so that a failure to show it is only printed and the
                // join event is still sent.
                try{
                    loader.showLoader("Joining friend's table...");
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Uses the room id of the friendsData captured at bind time.
                events.joinFriendTable(friendsData.getRoomId());
            }
        });

        holder.btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either way the row leaves this list and the flag is flipped before the listener
                // runs, so the listener gets the new state. The server event is sent last, after
                // the local redraw. A tap while a removal is still to be laid out does nothing.
                int index = holder.getAdapterPosition();
                if(index == RecyclerView.NO_POSITION)
                    return;
                // The branch follows the flag before the tap. Example: in [A, B, C] with B not
                // blocked, tapping B removes index 1, leaving [A, C], sets B blocked, calls the
                // listener with B and true, redraws, and then sends blockUser with B's two user
                // ids.
                if(friendsData.isBlocked()){
                    friendsDataList.remove(index);
                    friendsData.setBlocked(false);
                    if(friendsActionListener != null){
                        friendsActionListener.onActionTaken(friendsData, false);
                    }
                    notifyDataSetChanged();
                    // Both events take getUserId and getUserIdForFriends in the same order.
                    events.unBlockUser(friendsData.getUserId(), friendsData.getUserIdForFriends());
                }else{
                    friendsDataList.remove(index);
                    friendsData.setBlocked(true);
                    if(friendsActionListener != null){
                        friendsActionListener.onActionTaken(friendsData, true);
                    }
                    notifyDataSetChanged();
                    events.blockUser(friendsData.getUserId(), friendsData.getUserIdForFriends());
                }
            }
        });

        // Opens the shared popup for the friend this row was bound to.
        holder.imgMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send btn msg popup here
                messagePopup.showMessagePopup(friendsData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendsDataList.size();
    }

    /**
     * Finds the row's views and applies sizes, text sizes and fonts once, when the holder is
     * created; binding then sets only data, visibility, enabled state and click actions.
     */
    class FriendsHolder extends RecyclerView.ViewHolder{

        RelativeLayout mainItemLayout;
        LinearLayout btnsLinear;
        LinearLayout userChipsLayout;
        CircleImageView imgProfilePic;
        ImageView imgChips,imgOnlineDot;
        TextView txtUserName, txtUserChips;
        Button btnJoin,btnBlock;
        ImageView imgMsg;

        public FriendsHolder(View view){
            super(view);
            mainItemLayout = view.findViewById(R.id.mainItemLayout);
            btnsLinear = view.findViewById(R.id.btnsLinear);
            userChipsLayout = view.findViewById(R.id.userChipsLinear);
            imgProfilePic = view.findViewById(R.id.imgUserProfile);
            imgChips = view.findViewById(R.id.icnChips);
            imgOnlineDot = view.findViewById(R.id.imgOnlineDot);
            txtUserName = view.findViewById(R.id.txtUserName);
            txtUserChips = view.findViewById(R.id.txtUserChips);
            btnJoin = view.findViewById(R.id.btnJoin);
            imgMsg = view.findViewById(R.id.btnMessage);
            btnBlock = view.findViewById(R.id.btnBlock);

            LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
            layoutAdjustment.setLayoutParams(mainItemLayout, PreferenceManager.getWidth(430), ViewGroup.LayoutParams.WRAP_CONTENT,0,PreferenceManager.getHeight(20),0,0);
            layoutAdjustment.setLayoutParams(btnsLinear, ViewGroup.LayoutParams.MATCH_PARENT,PreferenceManager.getHeight(65),0,PreferenceManager.getHeight(10),0,0);
            layoutAdjustment.setLayoutParams(userChipsLayout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,PreferenceManager.getHeight(5),0,0);
            layoutAdjustment.setLayoutParams(txtUserChips, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,PreferenceManager.getWidth(10),0,0,0);
            layoutAdjustment.setLayoutParams(imgProfilePic,PreferenceManager.getWidth(90),PreferenceManager.getWidth(90),0,0,PreferenceManager.getWidth(15),0);
            layoutAdjustment.setLayoutParams(imgChips,PreferenceManager.getWidth(30),PreferenceManager.getWidth(30));
            // The online dot is a scaled 15 by 15; its last two values go through getWidth, like
            // its size.
            layoutAdjustment.setLayoutParams(imgOnlineDot,PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),0,0,PreferenceManager.getWidth(25),PreferenceManager.getWidth(5));

            // Text sizes are in raw pixels, so the getTextSize results are used as given.
            txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(30));
            txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));
            btnJoin.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));
            btnBlock.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));

            txtUserName.setTypeface(PreferenceManager.game_fonts);
            txtUserChips.setTypeface(PreferenceManager.game_fonts);
            btnJoin.setTypeface(PreferenceManager.game_fonts);
            btnBlock.setTypeface(PreferenceManager.game_fonts);

        }
    }
}
