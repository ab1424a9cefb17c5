package com.belbenex.multiplayer.game.commons;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belbenex.multiplayer.game.R;

/**
 * A title, a message and one or two buttons. An empty negative label shows only the positive
 * button. The listener may be set after showPopup: it is looked up when a button is tapped, and
 * it dismisses the dialog itself.
 */
public class CommonPopup {

    public interface PopupButtonsClickListener {
        void onPositiveButtonClicked(Dialog dialog);

        void onNegativeButtonClicked(Dialog dialog);
    }

    private Activity activity;
    private PopupButtonsClickListener listener;

    public CommonPopup(Activity activity) {
        this.activity = activity;
    }

    public void setPopupButtonsClickListener(PopupButtonsClickListener listener) {
        this.listener = listener;
    }

    /** A dialog without a title over a clear window, showing this layout. */
    static Dialog newDialog(Activity activity, int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        return dialog;
    }

    public void showPopup(String title, String message, String positiveLabel, String negativeLabel) {
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = CommonPopup.newDialog(activity, R.layout.common_popup);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        final Button btnPositive = dialog.findViewById(R.id.btnPositive);
        Button btnNegative = dialog.findViewById(R.id.btnNegative);
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    dialog.dismiss();
                } else if (view == btnPositive) {
                    listener.onPositiveButtonClicked(dialog);
                } else {
                    listener.onNegativeButtonClicked(dialog);
                }
            }
        };
        btnPositive.setText(positiveLabel);
        btnPositive.setOnClickListener(buttonClick);
        if (negativeLabel == null || negativeLabel.isEmpty()) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeLabel);
            btnNegative.setOnClickListener(buttonClick);
        }
        dialog.show();
    }
}
