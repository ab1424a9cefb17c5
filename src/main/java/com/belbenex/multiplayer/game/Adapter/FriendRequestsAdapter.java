/*
 * Lists pending friend requests with avatar, name and formatted chip count, and lets the user
 * accept or reject each one. The constructor and setData keep a reference to the caller's list
 * rather than a copy, so every accept or reject also shrinks the caller's list. A tap removes the
 * row first, then reports the request's FriendsData and the choice to the registered
 * FriendRequestAcceptListener, then redraws every row with notifyDataSetChanged.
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
import com.belbenex.multiplayer.game.Models.FriendsData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendRequestsAdapter extends RecyclerView.Adapter<FriendRequestsAdapter.FriendsHolder> {

    private Activity activity;
    private ArrayList<FriendsData> friendRequestsDataList;
    private AppData myData;

    private Loader loader;
    private FriendRequestAcceptListener friendRequestAcceptListener;

    public FriendRequestsAdapter(Activity activity, Loader loader, ArrayList<FriendsData> friendRequestsDataList) {
        this.activity = activity;
        this.loader = loader;
        this.friendRequestsDataList = friendRequestsDataList;
        myData = AppData.getInstance();
    }

    /**
     * Swaps in a new backing list by reference and redraws every row; later removals edit this new
     * list.
     */
    public void setData(ArrayList<FriendsData> friendRequestsDataList) {
        this.friendRequestsDataList = friendRequestsDataList;
        notifyDataSetChanged();
    }

    /**
     * accepted is true from the Accept button and false from Reject. The call comes after the row
     * has left the adapter's list, so a listener that reads that list no longer sees it.
     */
    public interface FriendRequestAcceptListener{
        void onFriendRequestActioned(FriendsData friendsData, boolean accepted);
    }

    public void setFriendRequestAcceptListener(FriendRequestAcceptListener friendRequestAcceptListener){
        this.friendRequestAcceptListener = friendRequestAcceptListener;
    }

    @Override
    public FriendsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_requests_list_item,parent,false);
        return new FriendsHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendsHolder holder, final int position) {
        final FriendsData friendsData = friendRequestsDataList.get(position);
        // getProfilePic must not be null here, since contains is called on it. A value containing
        // "http" anywhere is loaded as given. Any other value is treated as a path and appended to
        // BASE_URL; for example, "pics/7.png" loads BASE_URL + "pics/7.png". user_default shows
        // while the image loads.
        String profileUrl = friendsData.getProfilePic();
        if(profileUrl.contains("http")){
            Glide.with(activity).load(profileUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgProfilePic);
        }else{
            Glide.with(activity).load(myData.BASE_URL+profileUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgProfilePic);
        }
        holder.txtUserChips.setText(""+myData.getFormattedChips(friendsData.getChips()));
        holder.txtUserName.setText(friendsData.getName());

        // The handlers use the holder's current index rather than the bound position, because an
        // earlier removal can shift rows that have not been rebound yet. Example: with [A, B, C],
        // accepting B removes index 1, leaving [A, C], calls the listener with B and true, then
        // redraws.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current index; none while a removal is still to be laid out.
                int index = holder.getAdapterPosition();
                if(index == RecyclerView.NO_POSITION)
                    return;
                // Removal happens before the listener call and the redraw, so by the time either
                // runs, getItemCount already reflects the smaller list.
                friendRequestsDataList.remove(index);
                if(friendRequestAcceptListener !=null){
                    friendRequestAcceptListener.onFriendRequestActioned(friendsData, true);
                }
                // A full redraw rebinds every row, so each row's captured position and friendsData
                // match the new list again.
                notifyDataSetChanged();

            }
        });

        // Works the same way as Accept, but reports false to the listener.
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if(index == RecyclerView.NO_POSITION)
                    return;
                friendRequestsDataList.remove(index);
                if(friendRequestAcceptListener !=null){
                    friendRequestAcceptListener.onFriendRequestActioned(friendsData, false);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendRequestsDataList.size();
    }

    /**
     * Finds the row's views and applies sizes, text sizes and fonts once, when the holder is
     * created; binding only fills in the data.
     */
    class FriendsHolder extends RecyclerView.ViewHolder{

        RelativeLayout mainItemLayout;
        LinearLayout btnsLinear;
        LinearLayout userChipsLayout;
        CircleImageView imgProfilePic;
        ImageView imgChips;
        TextView txtUserName, txtUserChips;
        Button btnAccept, btnReject;

        public FriendsHolder(View view){
            super(view);
            mainItemLayout = view.findViewById(R.id.mainItemLayout);
            btnsLinear = view.findViewById(R.id.btnsLinear);
            userChipsLayout = view.findViewById(R.id.userChipsLinear);
            imgProfilePic = view.findViewById(R.id.imgUserProfile);
            imgChips = view.findViewById(R.id.icnChips);
            txtUserName = view.findViewById(R.id.txtUserName);
            txtUserChips = view.findViewById(R.id.txtUserChips);
            btnAccept = view.findViewById(R.id.btnAccept);
            btnReject = view.findViewById(R.id.btnReject);

            LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
            // The row width is a scaled 430 and its height wraps its content; the other values in
            // these calls are scaled with getWidth or getHeight.
            layoutAdjustment.setLayoutParams(mainItemLayout, PreferenceManager.getWidth(430), ViewGroup.LayoutParams.WRAP_CONTENT,0,PreferenceManager.getHeight(20),0,0);
            layoutAdjustment.setLayoutParams(btnsLinear, ViewGroup.LayoutParams.MATCH_PARENT,PreferenceManager.getHeight(65),0,PreferenceManager.getHeight(10),0,0);
            layoutAdjustment.setLayoutParams(userChipsLayout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,PreferenceManager.getHeight(5),0,0);
            layoutAdjustment.setLayoutParams(txtUserChips, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,PreferenceManager.getWidth(10),0,0,0);
            layoutAdjustment.setLayoutParams(imgProfilePic,PreferenceManager.getWidth(90),PreferenceManager.getWidth(90),0,0,PreferenceManager.getWidth(15),0);
            layoutAdjustment.setLayoutParams(imgChips,PreferenceManager.getWidth(30),PreferenceManager.getWidth(30));

            // Text sizes are in raw pixels, so the getTextSize results are used without further
            // scaling.
            txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(30));
            txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));
            btnAccept.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));
            btnReject.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(26));

            txtUserName.setTypeface(PreferenceManager.game_fonts);
            txtUserChips.setTypeface(PreferenceManager.game_fonts);
            btnAccept.setTypeface(PreferenceManager.game_fonts);
            btnReject.setTypeface(PreferenceManager.game_fonts);

        }
    }
}
