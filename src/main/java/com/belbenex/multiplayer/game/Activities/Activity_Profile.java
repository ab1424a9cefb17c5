/*
 * Shows a player's profile from the JSON passed in the launching intent and lets the viewer act on
 * it: their own profile allows editing the name and replacing the picture, while another player's
 * profile shows friend and block buttons. Button presses update local flags and labels at once and
 * send the matching call through the shared Events object, while name changes come back as a
 * message on the Handler that onResume registers with Connection. A new picture goes from camera
 * or gallery to onActivityResult, then the square crop, then handleCrop, then uploadFile, which
 * posts it as multipart form data and reloads the image with Glide. The fileUri field carries the
 * current image location between these steps and is overwritten at each one.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.MultipartUtility;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so onClick tells the clicked views apart by reference.
 */
public class Activity_Profile extends AppCompatActivity implements View.OnClickListener {
    private TextView txtTitle;
    ImageView  imgCancel, imgGallery, imgCamera, imgEdit;
    RelativeLayout main_root;
    TextView user_totalChips,  user_id;
    /**
     * Request code for the camera capture; it and the two codes below must stay distinct from each
     * other and from Crop.REQUEST_CROP, because onActivityResult switches on them.
     */
    private static final int CAMERA_PIC_REQUEST = 1;
    private CircleImageView imgUserProfile;
    private LinearLayout userNameLinear;

    private Loader loader;
    private AppData myData;
    private Connection connection;
    private Events events;

    /**
     * Friend and block state as read from the data JSON, then changed locally by onClick without
     * waiting for a server reply.
     */
    private boolean isFriend, isBlocked;
    private Button btnAddFriend, btnBlock, btnReject;

    private RelativeLayout userActionsLinear;
    /**
     * Friend-request state using the codes described above setActionButtons; only 0, 1 and 2 are
     * given a meaning.
     */
    private int isAccept;

    /**
     * True when opened from a game; then even the viewer's own profile is shown read-only.
     */
    private boolean isFromPlaying = false;

    public static final int REQUEST_CODE_GALLERY = 0x2;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Scratch file that a gallery pick is copied into before cropping; it is placed on external
     * storage when that is mounted, and in app-private files otherwise.
     */
    private File mFileTemp;


    /**
     * userId is the profile's _id and is compared with the logged-in id; userIdForFriends is its
     * uid and is sent alongside userId with every friend and block event.
     */
    private String userId, userIdForFriends;
    private boolean isRobot;
    private TextView txtGamesPlayedValue, txtGamesWonValue;
    private Handler handler;
    /**
     * Location of the image currently being processed: camera output, then crop source, then crop
     * destination, then crop result. Each step must read it before the next step replaces it.
     */
    private Uri fileUri  = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        connection = Connection.getInstance();
        events = Events.getInstance();
        myData = AppData.getInstance();
        loader = new Loader(this);
        txtTitle =  findViewById(R.id.txtTitle);
        btnAddFriend = findViewById(R.id.btnAddFriend);
        btnBlock     = findViewById(R.id.btnBlock);
        btnReject    = findViewById(R.id.btnReject);

        imgEdit      = findViewById(R.id.imgEdit);
        userNameLinear = findViewById(R.id.userNameLinear);
        imgCancel    = findViewById(R.id.imgCancel);
        imgGallery   = findViewById(R.id.imgGallery);
        imgCamera    = findViewById(R.id.imgCamera);
        imgUserProfile    = findViewById(R.id.imgUserProfile);
        main_root    = findViewById(R.id.root_main);
        // This second lookup replaces the first, so imgUserProfile ends up as the imgProfilePic
        // view, which is where every picture is loaded.
        imgUserProfile    =  findViewById(R.id.imgProfilePic);
        user_totalChips    =  findViewById(R.id.user_totalChips);
        user_id    =  findViewById(R.id.user_id);
        userActionsLinear= findViewById(R.id.userActionsLinear);
        txtGamesPlayedValue = findViewById(R.id.user_gamePlayed);
        txtGamesWonValue = findViewById(R.id.user_gameWon);

        PreferenceManager.overrideFonts(getApplicationContext(),main_root);
        // Reject is only shown for an incoming request, which setActionButtons decides later.
        btnReject.setVisibility(View.GONE);

        initHandler();


        // Only JSONException is caught here; if setData stops at a bad key, the fields it set
        // before that key stay set, the rest keep their layout values, and the listeners below are
        // still attached.
        try {
            if (getIntent().getExtras().containsKey("isFromPlaying"))
                isFromPlaying = getIntent().getExtras().getBoolean("isFromPlaying");
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        imgCamera.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        btnAddFriend.setOnClickListener(this);
        btnBlock.setOnClickListener(this);
        btnReject.setOnClickListener(this);

    }


    private void setData() throws JSONException {
        // The extra named data holds a JSON string whose own data member carries the profile;
        // org.json getters throw when a key is missing, which ends setData at that key.
        JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("data")).getJSONObject("data");
        userId = jsonObject.getString("_id");
        userIdForFriends = jsonObject.getString("uid");
        isRobot = jsonObject.getBoolean("is_robot");


        txtTitle.setText(jsonObject.getString("un"));
        String picUrl = jsonObject.getString("pp");
        if (picUrl != null) {
            // Any URL containing http, including https, is loaded as given; anything else is
            // treated as a server-relative path, so a pp of /img/a.jpg loads BASE_URL followed by
            // /img/a.jpg.
            if (picUrl.contains("http")) {
                Glide.with(this)
                        .load(picUrl)
                        .into(imgUserProfile);
            } else {
                Glide.with(this)
                        .load(myData.BASE_URL + picUrl)
                        .into(imgUserProfile);
            }
        }
        System.out.println(">>>> user ids::::"+PreferenceManager.getUserID()+"::::"+userId);
        // There are three cases: the viewer's own profile outside a game is editable with friend
        // actions hidden; their own profile opened from a game is read-only with actions hidden;
        // any other player's profile is read-only with actions shown.
        if(PreferenceManager.getUserID().equalsIgnoreCase(userId) && !isFromPlaying){
            userActionsLinear.setVisibility(View.GONE);
            userNameLinear.setEnabled(true);
            // Name editing is offered only for non-fb logins, and only then does tapping the name
            // row open the dialog.
            if(PreferenceManager.getLoginType().equalsIgnoreCase("fb")){
                imgEdit.setVisibility(View.GONE);
            }else{
                imgEdit.setVisibility(View.VISIBLE);
                userNameLinear.setOnClickListener(this);
            }
        }else {
            imgCamera.setVisibility(View.GONE);
            imgGallery.setVisibility(View.GONE);

            userNameLinear.setEnabled(false);
            imgEdit.setVisibility(View.GONE);

            if(PreferenceManager.getUserID().equalsIgnoreCase(userId)){
                userActionsLinear.setVisibility(View.GONE);
            }
        }

        user_totalChips.setText(myData.getFormattedChips(jsonObject.getLong("chips")));
        user_id.setText(""+jsonObject.getString("userID"));

        int totalGames = jsonObject.getJSONObject("result").getInt("gp");
        int totalGamesWon = jsonObject.getJSONObject("result").getInt("gw");

        int totalGamesWonPer = 0;
        // The win percentage uses integer math with the multiplication done first: 7 wins of 20
        // games gives 700/20 = 35, and 2 of 3 gives 200/3 = 66, truncated. The check skips the
        // division when there are no wins, giving 0%.
        if (totalGamesWon > 0)
            totalGamesWonPer = (totalGamesWon * 100 / totalGames);

        txtGamesPlayedValue.setText(totalGames + "");
        txtGamesWonValue.setText(totalGamesWon + " (" + totalGamesWonPer + "%)");

        // The server sends these flags as integers; only 1 counts as true.
        isFriend = jsonObject.getInt("isFriend") == 1;
        isBlocked = jsonObject.getInt("isBlocked") == 1;
        isAccept = jsonObject.getInt("isAccept");

        setActionButtons();

    }

    /*
    isAccept
    0 = negative
    1 = request sent to user (on views/to user)
    2 = request get from user(on views/from user)
    * */
    private void setActionButtons() {
        // Friend state sets the label first and a block then overrides it, so a blocked friend
        // shows a disabled Add Friend button until unblocked.
        if(isFriend){
            btnAddFriend.setText("Remove Friend");
        }else{
            if(isAccept == 1){
                btnAddFriend.setText("Request sent");
                btnAddFriend.setBackgroundResource(R.drawable.btn_disabled);
                btnAddFriend.setEnabled(false);

            }else if(isAccept == 2){
                btnAddFriend.setText("Accept Request");
                btnReject.setVisibility(View.VISIBLE);
            }else{
                btnAddFriend.setText("Add friend");
            }
        }
        if(isBlocked){
            btnBlock.setText("Unblock");
            btnAddFriend.setText("Add Friend");
            btnAddFriend.setBackgroundResource(R.drawable.btn_disabled);
            btnAddFriend.setEnabled(false);
        }else{
            btnBlock.setText("Block");
        }
    }



    private void openCamera()
    {

        // A fresh timestamped name is used for every shot, so earlier captures are not
        // overwritten.
        File photoFile = new File( getNewFile(), getPicName() );
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ) {
            fileUri = FileProvider.getUriForFile(this, getPackageName()+".provider", photoFile );
        }else{
            fileUri = Uri.fromFile( photoFile );
        }

        Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, fileUri );
        // On Lollipop and later the write grant flag on the intent covers the camera app; older
        // versions need explicit grants to every activity that can handle the capture intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cameraIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{

            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities( cameraIntent, PackageManager.MATCH_DEFAULT_ONLY );
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        }
        // The camera writes the photo to fileUri rather than returning it in the result, which is
        // why onActivityResult reads fileUri.
        startActivityForResult( cameraIntent, CAMERA_PIC_REQUEST );

    }


    public static File getNewFile(){
        // Creates the folder on first use; the result of mkdirs is ignored, so a failed creation
        // surfaces only when the camera tries to write.
        File file = new File( Environment.getExternalStorageDirectory(), "/callbreakMultiplayer" );
        if( ! file.exists() ) file.mkdirs();
        return file;
    }

    public static String getPicName(){ return "/Pic_"+ System.currentTimeMillis() +".jpg"; }

    @Override
    public void onClick(View v) {


        if (v == imgCamera)
            openCamera();
        else if (v == imgGallery)
            openGallery();
        else if (v == imgCancel)
            finish();
        else if(v == userNameLinear){
            showEditNamePopup();
        }
        else if (v == btnAddFriend) {
            /*
        isAccept
        0 = negative
        1 = request sent to user (on views/to user)
        2 = request get from user(on views/from user)
        * */
            System.out.println(">>>> data are::::"+isAccept+"::"+isFriend);

            // A request can be sent only when none is pending; with isAccept 1 the button is
            // already disabled and no branch matches, so a click does nothing.
            if (!isFriend && isAccept == 0) {
                isAccept = 1;
                events.sendFriendRequest(userId,  userIdForFriends, isRobot);
                btnAddFriend.setText("Request sent");
                btnAddFriend.setBackgroundResource(R.drawable.btn_disabled);
                btnAddFriend.setEnabled(false);
            }
            else if (!isFriend && isAccept == 2) {
                isAccept = 1;
                isFriend = true;
                events.actionFriendRequest(userId,  userIdForFriends, isAccept);
                btnAddFriend.setText("Remove Friend");
                btnAddFriend.setBackgroundResource(R.drawable.coin_box);
                btnAddFriend.setEnabled(true);
                btnReject.setVisibility(View.GONE);
            }
            else if (isFriend) {
                isAccept = 0;
                isFriend = false;
                events.removeFriend(userId,  userIdForFriends);
                btnAddFriend.setText("Add Friend");
                btnAddFriend.setBackgroundResource(R.drawable.coin_box);
                btnAddFriend.setEnabled(true);
            }
        } else if (v == btnBlock) {
            // Unblocking rebuilds the friend button from the current friend state; an incoming
            // request (isAccept 2) falls through to an enabled Add Friend, whose next click takes
            // the accept branch above.
            if (isBlocked) {
                isBlocked = false;
                btnBlock.setText("Block");
                events.unBlockUser(userId, userIdForFriends);
                if (!isFriend && isAccept == 1) {
                    btnAddFriend.setText("Request sent");
                    btnAddFriend.setBackgroundResource(R.drawable.btn_disabled);
                    btnAddFriend.setEnabled(false);
                } else if (isFriend) {
                    btnAddFriend.setText("Remove Friend");
                    btnAddFriend.setBackgroundResource(R.drawable.coin_box);
                    btnAddFriend.setEnabled(true);
                } else {
                    btnAddFriend.setText("Add Friend");
                    btnAddFriend.setBackgroundResource(R.drawable.coin_box);
                    btnAddFriend.setEnabled(true);
                }
            } else {
                // Blocking disables the friend button but leaves isFriend and isAccept unchanged,
                // so unblocking can restore the earlier label.
                isBlocked = true;
                btnBlock.setText("Unblock");
                btnAddFriend.setText("Add Friend");
                btnAddFriend.setBackgroundResource(R.drawable.btn_disabled);
                btnAddFriend.setEnabled(false);
                events.blockUser(userId,  userIdForFriends);
            }
        } else if (v == btnReject) {
            // Rejecting sends isAccept 0 through the same actionFriendRequest call that is used
            // for accepting.
            isAccept = 0;
            isFriend = false;
            events.actionFriendRequest(userId,  userIdForFriends, isAccept);
            btnAddFriend          .setText("Add Friend");
            btnAddFriend          .setBackgroundResource(R.drawable.coin_box);

            btnAddFriend          .setEnabled(true);
            btnReject           .setVisibility(View.GONE);
        }

        // The click sound plays for every handled view, including after finish(); any failure in
        // the sound helper is swallowed.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        }catch (Exception e){
            e.printStackTrace();
        }




    }


    private void initHandler(){
        // The callback runs on the main thread, because the handler is built in onCreate on that
        // thread's Looper, so it may update views directly.
        handler = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // 1018: edit-name response
                if (msg.what == myData.response.EDIT_USER_NAME) {
                    try {
                        // The loader shown by the edit-name dialog is closed before parsing, so it
                        // closes even when the reply fails to parse.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only sc 1 applies the new name to both the title and the stored user
                        // name; any other reply leaves both unchanged.
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            String name = jsonObject.getString("name");
                           txtTitle.setText(name);
                           PreferenceManager.setUserName(name);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets Handler.handleMessage run as well; the plain Handler built
                // here does nothing more with the message.
                return false;
            }
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed results of every request are ignored.
        if (resultCode == RESULT_OK){

            switch (requestCode){

                case CAMERA_PIC_REQUEST:
                    System.out.println(">>> got camera result....");
                    // fileUri is null when the activity was recreated after openCamera, because
                    // the field is not saved across instances.
                    if( fileUri != null ){
                        startCropImage( fileUri );
                    }else{
                        System.out.println(">>> got camera result null....");
                    }
                    break;

                case REQUEST_CODE_GALLERY:
                    try {
                        // The picked image is copied into mFileTemp so cropping works from a file
                        // this app owns; imageReturnedIntent must carry data, and any failure
                        // along the way is only logged, so no crop starts. Both streams are
                        // closed either way.
                        try (InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }

                        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mFileTemp);
                        }else{
                            fileUri = Uri.fromFile( mFileTemp );
                        }

                        startCropImage( fileUri );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_CODE_TAKE_PICTURE:
                    // Expects the picture to be in mFileTemp already and crops it from there.
                    if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ) {
                        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mFileTemp);
                    }else{
                        fileUri = Uri.fromFile( mFileTemp );
                    }
                    startCropImage( fileUri );
                    break;

                case Crop.REQUEST_CROP:

                    System.out.println(">>>> handle crop.....");

                    // Hands the crop result on, which leads to the upload.
                    handleCrop(resultCode, imageReturnedIntent);
                    break;
            }
        }

    }


    private void showEditNamePopup(){
        // Builds a title-less dialog sized through PreferenceManager scaling, then hides the
        // system bars on its window before showing it.
        final Dialog editNameDialog = new Dialog(this);
        editNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editNameDialog.setContentView(R.layout.edit_name);
        editNameDialog.getWindow().setLayout(PreferenceManager.getWidth(800),PreferenceManager.getHeight(500));
        hideNavigationBar(editNameDialog);


        RelativeLayout mainLayout = editNameDialog.findViewById(R.id.mainPopupLayout);
        ImageView cancelImage   = editNameDialog.findViewById(R.id.imgCancel);
        TextView popupTitle     = editNameDialog.findViewById(R.id.txtTitle);
        Button btnDone          = editNameDialog.findViewById(R.id.btnDone);
        final EditText edtName  = editNameDialog.findViewById(R.id.edtName);
        edtName.requestFocus();
        edtName.setPadding(PreferenceManager.getWidth(10),0,PreferenceManager.getWidth(10),0);

        LayoutAdjustment layoutAdjustment = LayoutAdjustment.getInstance();
        layoutAdjustment.setLayoutParams(cancelImage,                       PreferenceManager.getWidth(70),PreferenceManager.getWidth(70),                  0,0,0,0);
        layoutAdjustment.setLayoutParams(edtName,                        PreferenceManager.getWidth(550),PreferenceManager.getWidth(80),                  0,0,0,0);
        layoutAdjustment.setLayoutParams(btnDone,                        PreferenceManager.getWidth(220),PreferenceManager.getWidth(75),                  0,0,0,PreferenceManager.getHeight(20));


        popupTitle.setText("Edit Name");
        popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(34));
        popupTitle.setTypeface(PreferenceManager.game_fonts);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a name made of spaces passes the length check
                // and is sent as typed.
                if(edtName.getText().toString().length() > 0){
                    try {
                        editNameDialog.dismiss();
                        // The loader is shown before the event is sent and is closed by the
                        // handler when the reply arrives.
                        loader.showLoader("Changing name...");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    events.editName(edtName.getText().toString());
                }else{
                    edtName.setError("please enter valid name");
                }
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    editNameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            editNameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideNavigationBar(Dialog dialog){
        // Immersive flags need API 19, so older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// at lest kitkat

            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

            final View decorView = dialog.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system clears the fullscreen bit, for example after the user swipes
                    // the bars in, the same flags are set again so the dialog returns to full
                    // screen.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            });
        }
    }













    private void openGallery(){
        // ACTION_PICK with an image type lets the user choose from any image source; the chosen
        // URI arrives in onActivityResult under REQUEST_CODE_GALLERY.
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
        openGalleryIntent.setType("image/*");
        startActivityForResult(openGalleryIntent, REQUEST_CODE_GALLERY);
    }

    private void startCropImage(Uri imgUri) {
        // The crop always writes into the same cache file, so each crop replaces the last one.
        fileUri =  Uri.fromFile(new File(getCacheDir(), "destination.png"));
        // asSquare fixes the crop at a 1:1 ratio to suit the circular profile view; the result
        // comes back under Crop.REQUEST_CROP.
        Crop.of(imgUri, fileUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Uploads the file at the crop output path; getPath yields a file path because the
            // output is the file URI set in startCropImage.
            fileUri =  Crop.getOutput(result);
            uploadFile(new File( fileUri.getPath() ));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadFile(final File fileToUpload)
    {
        try {
            // The loader appears before the background task starts and is closed in onPostExecute
            // in every case.
            loader.showLoader("Uploading Picture...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params)
            {
                // Runs off the main thread; the form sends the logged-in user's id and the cropped
                // file under the field pp.
                try
                {
                    String requestURL = myData.BASE_URL + "/upp";
                    Log.d("request url", "url to upload pp:::::" + requestURL);

                    MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");

                    multipart.addFormField("user_id", PreferenceManager.getUserID());
                    multipart.addFilePart("pp", fileToUpload);

                    return multipart.finish();

                } catch (IOException ex) {
                    ex.printStackTrace();
                    // An IOException becomes plain text that fails JSON parsing in onPostExecute,
                    // which then just closes the loader.
                    return new String("Exception: " + ex.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                Log.d("Receiving ::::", "receiving data::::;" + result );
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status_code = jsonObject.getInt("status_code");
                    // Only status_code 1 shows the new picture; relative paths get BASE_URL
                    // prefixed as in setData, while the stored profile picture keeps the path as
                    // received.
                    if(status_code == myData.SUCCESS_STATUS_CODE){
                        String imgPath = jsonObject.getString("img_path");
                        if(imgPath.contains("http")){
                            Glide.with(Activity_Profile.this).load(imgPath).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgUserProfile);
                        }else{
                            Glide.with(Activity_Profile.this).load(myData.BASE_URL+imgPath).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgUserProfile);
                        }

                        PreferenceManager.setProfilePic(imgPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    loader.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }


    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read,
        // so a 2500-byte image takes writes of 1024, 1024 and 452. Neither stream is closed here;
        // the caller owns both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The handler and loader are registered again on every resume, so replies reach this
        // screen after it returns from the camera, gallery or crop.
        connection.setHandler(handler);
        connection.setActivity(this, loader);
    }

}
