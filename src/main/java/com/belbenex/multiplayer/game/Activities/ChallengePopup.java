/*
 * Shows an incoming challenge as a dialog with the challenger's picture, name and formatted boot
 * value, and lets the user accept or decline it. The constructor builds the dialog and installs a
 * Handler in the static handler field, and showPopup fills the views and shows the dialog. Accept
 * shows a loader and sends a join request for the room through Events but leaves the dialog open.
 * The reply arrives as a message on the handler, which closes the loader and the dialog and then
 * either opens Activity_GameScreen with the reply or shows an alert through CommonPopup. Decline
 * only dismisses the dialog and detaches this popup's handler.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.commons.CommonPopup;

import org.json.JSONException;
import org.json.JSONObject;

import static com.belbenex.multiplayer.game.Utils.PreferenceManager.getHeight;
import static com.belbenex.multiplayer.game.Utils.PreferenceManager.getTextSize;
import static com.belbenex.multiplayer.game.Utils.PreferenceManager.getWidth;

public class ChallengePopup {
    /**
     * Built once in the constructor and reused by each showPopup call, so repeated calls refill
     * and reshow the same dialog.
     */
    private Dialog challengePopup;
    private Activity activity;
    private AppData myData;
    private Events events;
    /**
     * Shared by both error branches of the join reply; its button listener is replaced each time
     * an alert is shown.
     */
    private CommonPopup commonPopup;
    /**
     * Shown by Accept and closed by the join reply, so it stays up while the request is pending.
     */
    private Loader loader;

    /**
     * Replaced by every constructor call and set to null once the popup it belongs to is declined
     * or the join reply arrives.
     */
    public static Handler handler;
    /** This popup's own handler, which handler holds until a newer popup is constructed. */
    private Handler ownHandler;

    /**
     * Must run on a thread that has a Looper, usually the UI thread, because initHandler binds the
     * new Handler to the current thread's Looper.
     */
    public ChallengePopup(Activity activity) {
        this.activity = activity;
        myData = AppData.getInstance();
        events = Events.getInstance();
        commonPopup = new CommonPopup(activity);
        loader = new Loader(activity);
        initHandler();
        challengePopup = new Dialog(activity);
        challengePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        challengePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-focusable window does not take key input focus, so the activity beneath keeps it
        // while the challenge is shown.
        challengePopup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        challengePopup.setContentView(R.layout.challenge_popup_layout);
    }

    public void showPopup(String userImage, String userName, final String roomId, long bootValue) {
        // The window size and every margin and size below go through getWidth, getHeight or
        // getTextSize rather than being used as raw numbers.
        challengePopup.getWindow().setLayout(getWidth(900), getHeight(500));

        LinearLayout mainLayout = challengePopup.findViewById(R.id.popupMainLayout);
        LinearLayout betLayout = challengePopup.findViewById(R.id.betLayout);
        LinearLayout buttonsLayout = challengePopup.findViewById(R.id.buttonsLayout);
        ImageView profileImage = challengePopup.findViewById(R.id.imgUserProfile);
        ImageView icon = challengePopup.findViewById(R.id.icnBetChips);
        ImageView leftSword = challengePopup.findViewById(R.id.leftSward);
        ImageView rightSword = challengePopup.findViewById(R.id.rightSward);
        TextView txtGotChallenged = challengePopup.findViewById(R.id.txtGotChallenged);
        TextView txtBootVal = challengePopup.findViewById(R.id.txtBootValue);
        TextView txtUserName = challengePopup.findViewById(R.id.txtUserName);
        TextView txtInvite = challengePopup.findViewById(R.id.txtInvite);
        Button btnAccept = challengePopup.findViewById(R.id.btnAccept);
        Button btnDecline = challengePopup.findViewById(R.id.btnDecline);

        LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
        // An argument of -2 matches the value of ViewGroup.LayoutParams.WRAP_CONTENT.
        layoutAdjustment.setLayoutParams(mainLayout, getWidth(650), -2, getWidth(40), 0, getWidth(40), 0);
        mainLayout.setPadding(0, 0, 0, getWidth(30));
        layoutAdjustment.setLayoutParams(betLayout, -2, -2, 0, getHeight(25), 0, 0);
        layoutAdjustment.setLayoutParams(profileImage, getWidth(120), getWidth(120), 0, getHeight(15), 0, getHeight(15));
        layoutAdjustment.setLayoutParams(buttonsLayout, -2, -2, 0, getHeight(20), 0, 0);
        layoutAdjustment.setLayoutParams(btnAccept, getWidth(200), getHeight(70), 0, 0, 0, 0);
        layoutAdjustment.setLayoutParams(btnDecline, getWidth(200), getHeight(70), getWidth(30), 0, 0, 0);
        layoutAdjustment.setLayoutParams(icon, getWidth(40), getHeight(40), getWidth(10), 0, getWidth(5), 0);
        layoutAdjustment.setLayoutParams(leftSword, getWidth(200), getHeight(190));
        layoutAdjustment.setLayoutParams(rightSword, getWidth(200), getHeight(190));

        // Sizes are given in raw pixels, so the values from getTextSize are applied as they are,
        // with no density scaling.
        txtGotChallenged.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(38));
        txtBootVal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(26));
        txtInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(26));
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(32));
        btnAccept.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(28));
        btnDecline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(28));

        String html = "<b><u>GOT CHALLENGED</u></b>";
        txtGotChallenged.setText(Html.fromHtml(html));

        // userImage must not be null. A value containing "http" is loaded as a full URL; any other
        // value is treated as a path, so "avatar/12.png" loads from BASE_URL followed by
        // "avatar/12.png".
        if (userImage.contains("http"))
            Glide.with(activity).load(userImage).into(profileImage);
        else
            Glide.with(activity).load(myData.BASE_URL + userImage).into(profileImage);

        txtUserName.setText(userName);
        // Concatenating with an empty string turns the formatted chip value into a String for
        // setText.
        txtBootVal.setText("" + myData.getFormattedChips(bootValue));

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //joining friend's table
                loader.showLoader("Joining friend's table...");
                // The dialog is not dismissed here; the JOIN_TABLE message on the handler closes
                // it along with the loader once the server replies.
                events.joinFriendTable(roomId);
            }
        });

        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss can throw if the activity's window is already gone, so the failure is
                // only logged and the handler is still detached.
                try {
                    challengePopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing the static reference detaches this popup from later messages sent
                // through it; a newer popup's handler stays.
                if (handler == ownHandler) handler = null;
            }
        });

        try {
            // show throws WindowManager.BadTokenException if the activity is finishing; catching
            // it keeps a late challenge from crashing the app.
            challengePopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // Both fields point to the same Handler, so a later decline can tell whether the static
        // field still belongs to this popup.
        handler = ownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1003: response to the join friend table request
                if (msg.what == myData.response.JOIN_TABLE) {
                    try {
                        // The loader and dialog are closed before the reply is parsed, so every
                        // outcome, including malformed JSON, leaves neither on screen.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        challengePopup.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clears the static field after the reply is handled, so later messages sent
                    // through it do not reach this popup.
                    handler = null;

                    try {
                        // The reply is read from msg.obj as JSON, and its "sc" code picks one of
                        // three paths: success, not enough chips, or any other code.
                        JSONObject object = new JSONObject(msg.obj.toString());
                        if (object.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            JSONObject dataObject = object.getJSONObject("data");
                            dataObject.getInt("totalDeck");
                            Intent intent = new Intent(activity, Activity_GameScreen.class);
                            // The full reply string is passed on, not the parsed object, so the
                            // game screen parses it again.
                            intent.putExtra("data", msg.obj.toString());
                            activity.startActivity(intent);
                        } else if (object.getInt("sc") == myData.NOT_ENOUGH_CHIPS){
                            // In this case the alert offers a way to buy chips instead of only
                            // closing.
                            commonPopup.showPopup("Alert", object.getString("Message"), "Buy Chips", "Cancel");
                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try {
                                        // The loader stays up after this popup is gone and is left
                                        // for whatever handles the chips store reply.
                                        loader.showLoader("Getting chips data...");
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    // Requests the chips store data through the same Events
                                    // instance that sent the join request.
                                    events.getChipsStore();
                                }

                                @Override
                                public void onNegativeButtonClicked(Dialog dialog) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Any other status code shows the server's "Message" text in an alert
                            // that can only be dismissed.
                            commonPopup.showPopup("Alert", object.getString("Message"), "Ok", "");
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
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A reply without "sc", or a failed parse, is only logged; no alert
                        // appears and the user stays on the current screen.
                        e.printStackTrace();
                    }
                }

                // Returning false lets Handler.handleMessage run after this callback, which for a
                // plain Handler does nothing.
                return false;
            }
        });
    }
}
