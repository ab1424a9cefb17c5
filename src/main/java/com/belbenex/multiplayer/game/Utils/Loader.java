/*
 * Wraps a title-less, transparent, non-cancelable dialog showing a looping 24-frame animation and
 * a text line, built once in the constructor so showLoader and finish only toggle it. showLoader
 * sets the text, starts the animation and shows the dialog; finish stops and dismisses it, and
 * each skips its work when the activity is finishing or destroyed or the dialog is already in the
 * wanted state.
 */
package com.belbenex.multiplayer.game.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.multiplayer.game.R;

public class Loader {
    private Activity activity;
    private Dialog dialog;
    private ImageView imgLoader;
    private TextView txtWaiting;
    private AnimationDrawable anim;

    public Loader(Activity activity) {
        this.activity = activity;
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog window takes no focus, so input focus stays with the window behind it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.loader);
        dialog.setCancelable(false);
        imgLoader = dialog.findViewById(R.id.imgLoader);
        txtWaiting = dialog.findViewById(R.id.txtWaiting);


        createAnimation();
    }

    private void createAnimation() {

        anim = new AnimationDrawable();
        // Frames are looked up by name, loader1 to loader24, each shown for 100 ms, so one loop
        // lasts 2.4 s; a missing name makes getIdentifier return 0 and the getDrawable call
        // throws.
        for (int i = 1; i <= 24; i++) {
            int id = activity.getResources().getIdentifier("loader"+i, "drawable", activity.getPackageName());
            anim.addFrame(activity.getResources().getDrawable(id), 100);
        }

        imgLoader.setImageDrawable(anim);
        anim.setOneShot(false);
    }

    public void showLoader(String text) {
        System.out.println(">>>>> Loader show loader.....");
        if (!activity.isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                txtWaiting.setText(text);
                anim.start();
                dialog.show();
            }
        }
    }

    public void finish() {

        System.out.println(">>>>> Loader finish loader.....000");


        // Once the activity is destroyed its window is gone, so the dialog is left as it is.
        if (!activity.isDestroyed()) {
            if (dialog.isShowing()) {
                anim.stop();
                dialog.dismiss();
            }
        }
    }
}
