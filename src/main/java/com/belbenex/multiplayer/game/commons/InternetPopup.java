/*
 * Shows a dialog with a title and message chosen by the caller and one button. Each tap on that
 * button passes the open dialog to the listener, which alone decides whether to retry, keep it
 * shown or dismiss it.
 */
package com.belbenex.multiplayer.game.commons;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbenex.multiplayer.game.R;

/**
 * Tells that the device is offline; its one button, Reconnect, hands the dialog to the listener,
 * which decides whether to dismiss it.
 */
public class InternetPopup {

    public interface PopupButtonsClickListener {
        void onReconnectClicked(Dialog dialog);
    }

    private Activity activity;

    public InternetPopup(Activity activity) {
        this.activity = activity;
    }

    public void showInternetPopup(String title, String message, final PopupButtonsClickListener listener) {
        // Nothing is shown while the activity is finishing, and the listener then never runs.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = CommonPopup.newDialog(activity, R.layout.internet_popup);
        // Back presses and outside taps cannot close it, so the dialog closes only if the listener
        // dismisses the dialog it receives.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReconnectClicked(dialog);
            }
        });
        dialog.show();
    }
}
