/*
 * Runs a settings panel inside the hosting activity. It finds the panel's views in the activity's
 * layout, sizes them with PreferenceManager scaling helpers, and routes every click and switch
 * toggle back into this one object. setVisibility slides the panel in from the right or out to the
 * right. Each time the panel is shown, it reloads the three switches from stored preferences.
 * Switch changes write straight to PreferenceManager, and the login button is passed on to an
 * optional listener. The weekly-winner row shows the loader and asks Events for contest data, and
 * the privacy row opens a browser. The constructor must run after the activity's content view
 * contains these ids, because all lookups happen there.
 */
package com.belbenex.multiplayer.game.commons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

/**
 * One instance handles both listener roles. onClick and onCheckedChanged decide what to do by
 * comparing the source view with the stored fields by reference, so each view that needs behaviour
 * must be kept as a field.
 */
public class SettingsLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used both for view lookups and for starting the browser activity.
     */
    private Activity activity;
    private RelativeLayout mainSettingsLayout;
    private Button btnLogin;
    private LinearLayout vibrateLayout, soundLayout, helpLayout,feedbackLayout,
    privacyLayout,termsLayout,userIdLayout,loginLayout, pushNotificationLayout, weeklyWinnerLayout;
    private SwitchCompat switchSounds, switchVibrate, switchPushNotifications;
    private ImageView imgCancel;
    /**
     * Shown when weekly winners are requested; nothing in this class hides it again.
     */
    private Loader loader;
    /**
     * initViews runs immediately, so the activity must already show the layout that holds the
     * settings views.
     */
    public SettingsLayout(Activity activity, Loader loader){
        this.activity=activity;
        this.loader=loader;
        initViews();
    }
    /**
     * The scroll view, header and text labels are styled once and kept only as locals. Fields hold
     * only the views needed later for listeners, visibility or switch state.
     */
    private void initViews(){
        mainSettingsLayout=activity.findViewById(R.id.mainSettingsLayout);
        ScrollView settingsMainScroll = activity.findViewById(R.id.settingsMainScroll);
        RelativeLayout headerSettings = activity.findViewById(R.id.headerSettings);
        btnLogin = activity.findViewById(R.id.btnLoginLogout);
        loginLayout = activity.findViewById(R.id.loginLayout);
        vibrateLayout = activity.findViewById(R.id.vibrateLayout);
        soundLayout = activity.findViewById(R.id.soundLayout);
        pushNotificationLayout = activity.findViewById(R.id.pushNotifications);
        weeklyWinnerLayout = activity.findViewById(R.id.weeklyWinnerLayout);
        helpLayout = activity.findViewById(R.id.helpLayout);
        feedbackLayout = activity.findViewById(R.id.feedbackLayout);
        privacyLayout = activity.findViewById(R.id.privacyLayout);
        termsLayout = activity.findViewById(R.id.termsLayout);
        userIdLayout = activity.findViewById(R.id.userIdLayout);
        TextView txtSettings = activity.findViewById(R.id.txtSettings);
        TextView txtVibrate = activity.findViewById(R.id.txtVibrate);
        TextView txtSound = activity.findViewById(R.id.txtSound);
        TextView txtPushNotifications = activity.findViewById(R.id.txtPushNotifications);
        TextView txtHelp = activity.findViewById(R.id.txtHelp);
        TextView txtFeedback = activity.findViewById(R.id.txtFeedback);
        TextView txtPrivacy = activity.findViewById(R.id.txtPrivacy);
        TextView txtTerms = activity.findViewById(R.id.txtTerms);
        TextView txtUserId = activity.findViewById(R.id.txtUserId);
        TextView txtWeeklyWinner = activity.findViewById(R.id.txtWeeklyWinner);

        switchVibrate = activity.findViewById(R.id.switchVibrate);
        switchSounds = activity.findViewById(R.id.switchSound);
        switchPushNotifications = activity.findViewById(R.id.switchPushNotifications);
        imgCancel = activity.findViewById(R.id.imgCancel);

        LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
        // Every size goes through PreferenceManager.getWidth or getHeight instead of raw pixels,
        // so the panel follows whatever scale those helpers apply.
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80),
                PreferenceManager.getWidth(80),0,PreferenceManager.getHeight(10),
                PreferenceManager.getHeight(10),0);
        layoutAdjustment.setLayoutParams(settingsMainScroll,PreferenceManager.getWidth(500),
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutAdjustment.setLayoutParams(headerSettings,PreferenceManager.getWidth(500),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The login button's width depends on the stored login type. It is 350 scaled units unless
        // the type equals "fb" (ignoring case), in which case it is 250. Height and the four
        // 15-unit values are the same in both branches.
        if(!PreferenceManager.getLoginType().equalsIgnoreCase("fb")){
            layoutAdjustment.setLayoutParams(btnLogin,PreferenceManager.getWidth(350),
                    PreferenceManager.getHeight(80),PreferenceManager.getWidth(15),
                    PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),
                    PreferenceManager.getWidth(15));
        }else {
            layoutAdjustment.setLayoutParams(btnLogin,PreferenceManager.getWidth(250),
                    PreferenceManager.getHeight(80),PreferenceManager.getWidth(15),
                    PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),
                    PreferenceManager.getWidth(15));
        }

        // Each row gets 15 units of padding on all four sides. All four values come from getWidth,
        // even the vertical ones, so the padding is equal on every side.
        vibrateLayout.setPadding(PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15),PreferenceManager.getWidth(15));
        soundLayout.setPadding(PreferenceManager.getWidth(15), PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15), PreferenceManager.getWidth(15));
        pushNotificationLayout.setPadding(PreferenceManager.getWidth(15), PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15), PreferenceManager.getWidth(15));
        weeklyWinnerLayout.setPadding(PreferenceManager.getWidth(15), PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15), PreferenceManager.getWidth(15));
        helpLayout.setPadding(PreferenceManager.getWidth(15), PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15), PreferenceManager.getWidth(15));
        feedbackLayout.setPadding(PreferenceManager.getWidth(15), PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15), PreferenceManager.getWidth(15));

        privacyLayout.setPadding(PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15), PreferenceManager.getWidth(15));
        termsLayout.setPadding(PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15),PreferenceManager.getWidth(15));
        userIdLayout.setPadding(PreferenceManager.getWidth(15),PreferenceManager.getWidth(15),
                PreferenceManager.getWidth(15),PreferenceManager.getWidth(15));

        // With COMPLEX_UNIT_PX the value from getTextSize is used as pixels with no further sp
        // scaling. The header uses 40 and each row label uses 32.
        txtSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(40));

        txtVibrate.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtSound.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtPushNotifications.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtFeedback.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtTerms.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtUserId.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));
        txtWeeklyWinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(32));

        txtSettings.setTypeface(PreferenceManager.game_fonts);
        txtVibrate.setTypeface(PreferenceManager.game_fonts);
        txtSound.setTypeface(PreferenceManager.game_fonts);
        txtPushNotifications.setTypeface(PreferenceManager.game_fonts);
        txtHelp.setTypeface(PreferenceManager.game_fonts);
        txtFeedback.setTypeface(PreferenceManager.game_fonts);
        txtPrivacy.setTypeface(PreferenceManager.game_fonts);
        txtTerms.setTypeface(PreferenceManager.game_fonts);
        txtUserId.setTypeface(PreferenceManager.game_fonts);
        txtWeeklyWinner.setTypeface(PreferenceManager.game_fonts);
        txtUserId.setText("User Id : "+PreferenceManager.getFormattedUserID());
        // fromHtml renders the header text bold and underlined.
        txtSettings.setText(Html.fromHtml("<b><u>SETTINGS</u><b>"));
        // The panel starts hidden. The help, feedback and terms rows stay hidden in this class;
        // they still get click listeners, but onClick has no branch for them beyond the click
        // sound.
        mainSettingsLayout.setVisibility(View.GONE);
        helpLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);

        // The outer layout is clickable too, so a tap that reaches it closes the panel the same
        // way imgCancel does.
        mainSettingsLayout.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        pushNotificationLayout.setOnClickListener(this);
        weeklyWinnerLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        userIdLayout.setOnClickListener(this);

        // The switches' starting states are set later, in setVisibility, after these listeners are
        // attached.
        switchVibrate.setOnCheckedChangeListener(this);
        switchSounds.setOnCheckedChangeListener(this);
        switchPushNotifications.setOnCheckedChangeListener(this);
    }
    /**
     * Any value other than VISIBLE hides the panel, so GONE and INVISIBLE behave the same. The
     * login button background is refreshed on every call so it follows the current login type: the
     * logout image for "fb", the other drawable otherwise.
     */
    public void setVisibility(int visibility){

       if(PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
           btnLogin.setBackgroundResource(R.drawable.btn_fb_logout);
       }else {
           btnLogin.setBackgroundResource(R.drawable.btn_fb);
       }
        if(visibility==View.VISIBLE) {
            // The slide-in starts getWidth(400) pixels to the right and moves to 0 over 200 ms.
            // The layout is made visible before the animation starts so the motion is drawn.
            TranslateAnimation translateAnimation =new TranslateAnimation(PreferenceManager.getWidth(400),0,0,0);
            translateAnimation.setDuration(200);
            mainSettingsLayout.setVisibility(View.VISIBLE);
            mainSettingsLayout.startAnimation(translateAnimation);

            // Because the listeners are already attached, setChecked calls onCheckedChanged
            // whenever a switch's state changes, which writes the same stored value back.
            switchSounds.setChecked(PreferenceManager.isSound());
            switchVibrate.setChecked(PreferenceManager.isVibrate());
            switchPushNotifications.setChecked(PreferenceManager.isPushNotifications());

        }else{
            
            // The slide-out moves from 0 to getWidth(400) pixels to the right. The layout stays
            // VISIBLE while it moves and only becomes GONE in onAnimationEnd.
            TranslateAnimation translateAnimation =new TranslateAnimation(0,PreferenceManager.getWidth(400),0,0);
            translateAnimation.setDuration(200);
            mainSettingsLayout.startAnimation(translateAnimation);

            // Hide the panel once the slide-out animation has finished
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation before hiding keeps the final translation
                    // from staying attached to the view.
                    if(mainSettingsLayout.getAnimation() != null) {

                        mainSettingsLayout.clearAnimation();
                    }
                    mainSettingsLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v==mainSettingsLayout || v==imgCancel) {
            setVisibility(View.GONE);
        } else if(v==btnLogin){
            // The listener is optional; without one, the login button only plays the click sound.
            if(loginOrLogoutClickedListener != null){
                loginOrLogoutClickedListener.onLoginOrLogoutClicked();
            }
        }else if(v ==weeklyWinnerLayout){
            // The loader call is wrapped so that a failure there still lets the weekly-winner
            // request below be sent.
            try {
                loader.showLoader("Getting weekly winners...");
            }catch (Exception e){
                e.printStackTrace();
            }
             Events.getInstance().getWeeklyWinnerContest(2);
        }
        else if(v==privacyLayout){
            // Opens the privacy policy page in whatever app handles ACTION_VIEW; the panel stays
            // open behind it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cardgame.example/privacy-policy/"));
            activity.startActivity(browserIntent);


        }

        // The sound call is wrapped so that an exception from it, including an unset playSound,
        // cannot break click handling.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView==switchPushNotifications){
            PreferenceManager.setPushNotifications(isChecked);
        }
       else if(buttonView==switchSounds){
            PreferenceManager.setSound(isChecked);
        } else if(buttonView==switchVibrate){
            PreferenceManager.setVibrate(isChecked);
        }
    }
    /**
     * Stays null until set; only one listener is held, and a later call replaces the earlier one.
     */
    private LoginOrLogoutClickedListener loginOrLogoutClickedListener;

    public void setLoginOrLogoutClickedListener(LoginOrLogoutClickedListener loginOrLogoutClickedListener) {
        this.loginOrLogoutClickedListener = loginOrLogoutClickedListener;
    }

    /**
     * Callback for the login/logout button. The host decides what the tap means, since this class
     * only changes the button's image.
     */
    public interface LoginOrLogoutClickedListener{
        void onLoginOrLogoutClicked();
    }


}
