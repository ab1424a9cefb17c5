/*
 * Feeds a RecyclerView with leaderboard rows in list order, so the order of the list is the
 * ranking shown. Each row shows a 1-based rank, the user's name, chips formatted by AppData, a
 * profile picture and an online dot. The first three rows also get a trophy with the rank printed
 * on it. Pictures load through Glide: a value containing "http" loads as given, any other value is
 * prefixed with AppData's BASE_URL, and a null value clears any pending load and shows the default
 * picture. setData replaces the list and redraws all rows, and the adapter handles no clicks.
 */
package com.belbenex.multiplayer.game.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Models.LeaderBoardData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<LeaderBoardData> boardDataArrayList;
    private AppData myData;

    public LeaderBoardAdapter(Context context, ArrayList<LeaderBoardData> boardDataArrayList){
        this.context = context;
        this.boardDataArrayList  = boardDataArrayList;
        myData = AppData.getInstance();
    }

    /**
     * Swaps in a new list and redraws every row; the rank numbers are recomputed from the new
     * positions.
     */
    public void setData(ArrayList<LeaderBoardData> boardDataArrayList){
        this.boardDataArrayList = boardDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.leader_board_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position){
        LeaderBoardData boardData = boardDataArrayList.get(position);
        // The rank comes from the position, not from the data: position 0 shows "1." and position
        // 9 shows "10.".
        holder.txtUserRank.setText((position + 1)+".");
        holder.txtUserName.setText(boardData.getUserName());
        holder.txtUserChips.setText(myData.getFormattedChips(boardData.getUserChips()));
        String jsonImageUrl = boardData.getUserProfiePic();
        // With a null picture the default one shows, so a recycled view drops the previous row's
        // image.
        if(jsonImageUrl != null){
            // A value containing "http" loads as is; any other value, such as "pics/u.png", loads
            // as BASE_URL + "pics/u.png".
            if(jsonImageUrl.contains("http")){
                Glide.with(context).load(jsonImageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgUserProfile);
            }else{
                Glide.with(context).load(myData.BASE_URL + jsonImageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(holder.imgUserProfile);
            }
        }else{
            // Clearing first cancels a load still running for the previous row, so that load can't
            // land over the default picture set next.
            Glide.with(context).clear(holder.imgUserProfile);
            holder.imgUserProfile.setImageResource(R.drawable.user_default);
        }
        // Only positions 0, 1 and 2 get the trophy, and position 2 shows "3" on it. Other rows
        // hide the trophy and blank its text, so a recycled top-three view keeps neither.
        if(position < 3){
            holder.imgTrophy.setVisibility(View.VISIBLE);
            holder.txtTopUserRank.setVisibility(View.VISIBLE);
            holder.txtTopUserRank.setText((position + 1)+"");
        }else{
            // INVISIBLE rather than GONE keeps the trophy's space, so names line up across all
            // rows.
            holder.imgTrophy.setVisibility(View.INVISIBLE);
            holder.txtTopUserRank.setVisibility(View.INVISIBLE);
            holder.txtTopUserRank.setText("");
        }
        // Reset on every bind, because recycled views would otherwise keep the previous user's
        // dot.
        if(boardData.isOnline()){
            holder.imgOnlineDot.setVisibility(View.VISIBLE);
        }else{
            holder.imgOnlineDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount(){
        return boardDataArrayList.size();
    }

    /**
     * Finds the row's views once and fixes their sizes, margins, text sizes and bold game font;
     * binding changes only the text, the images and the visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txtUserRank;
        private TextView txtUserName;
        private TextView txtTopUserRank;
        private TextView txtUserChips;
        private CircleImageView imgUserProfile;
        private ImageView imgOnlineDot;
        /**
         * Binding never changes this view; only its size and margins are set here.
         */
        private ImageView imgChips;
        private FrameLayout imgTrophy;

        public MyViewHolder(View itemView){
            super(itemView);
            txtUserRank = itemView.findViewById(R.id.txtUserRank);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtTopUserRank = itemView.findViewById(R.id.txtTopUserRank);
            txtUserChips = itemView.findViewById(R.id.txtUserChips);
            imgUserProfile = itemView.findViewById(R.id.imgUserProfile);
            imgOnlineDot = itemView.findViewById(R.id.imgOnlineDot);
            imgChips = itemView.findViewById(R.id.imgChips);
            imgTrophy = itemView.findViewById(R.id.imgTrophy);

            LayoutAdjustment lp = LayoutAdjustment.getInstance();
            lp.setLayoutParams(imgUserProfile,lp.FILL_PARENT,lp.FILL_PARENT,PreferenceManager.getWidth(5),PreferenceManager.getWidth(5),PreferenceManager.getWidth(5),PreferenceManager.getWidth(5));
            lp.setLayoutParams(imgOnlineDot,PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),0,0,PreferenceManager.getWidth(15),PreferenceManager.getWidth(15));
            lp.setLayoutParams(imgTrophy,PreferenceManager.getWidth(70),PreferenceManager.getWidth(65));
            lp.setLayoutParams(imgChips,PreferenceManager.getWidth(35),PreferenceManager.getWidth(35),PreferenceManager.getWidth(10),0,PreferenceManager.getWidth(20),0);
            lp.setLayoutParams(txtUserName,lp.FILL_PARENT,lp.WRAP_CONTENT,PreferenceManager.getWidth(20),0,0,0);
            lp.setLayoutParams(txtTopUserRank,lp.WRAP_CONTENT,lp.WRAP_CONTENT,0,0,0,PreferenceManager.getHeight(13));

            txtUserRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
            txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
            txtTopUserRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
            txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));

            txtUserRank.setTypeface(PreferenceManager.game_fonts, Typeface.BOLD);
            txtUserName.setTypeface(PreferenceManager.game_fonts, Typeface.BOLD);
            txtTopUserRank.setTypeface(PreferenceManager.game_fonts, Typeface.BOLD);
            txtUserChips.setTypeface(PreferenceManager.game_fonts, Typeface.BOLD);
        }
    }
}
