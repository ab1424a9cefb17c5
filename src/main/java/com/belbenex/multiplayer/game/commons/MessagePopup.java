/*
 * Both public entry points reduce a friend row or a notification to an id and a display name, and
 * the private method builds the dialog around them. The recipient id is captured by the Send
 * handler and goes to Events together with the trimmed text. The dialog stays open until a
 * non-blank message has been handed to Events or Cancel is tapped.
 */
package com.belbenex.multiplayer.game.commons;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.FriendsData;
import com.belbenex.multiplayer.game.Models.NotificationsData;
import com.belbenex.multiplayer.game.R;

/**
 * Lets the user type a message to a friend, or a reply to a message notification, and sends it
 * with Events.sendMessage. Send with no text does nothing; Cancel closes.
 */
public class MessagePopup {

    private Activity activity;

    public MessagePopup(Activity activity) {
        this.activity = activity;
    }

    public void showMessagePopup(FriendsData friendsData) {
        showMessagePopup(friendsData.getUserId(), friendsData.getName());
    }

    public void showMessagePopup(NotificationsData notificationsData) {
        showMessagePopup(notificationsData.getOtherUserId(), notificationsData.getUserName());
    }

    private void showMessagePopup(final String friendId, String friendName) {
        // Nothing is shown while the activity is finishing, as in the other popups.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = CommonPopup.newDialog(activity, R.layout.message_popup);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText("Message to " + friendName);
        // Kept final so the Send handler can read the text at tap time rather than when the dialog
        // is built.
        final EditText edtMessage = dialog.findViewById(R.id.edtMessage);
        Button btnPositive = dialog.findViewById(R.id.btnPositive);
        Button btnNegative = dialog.findViewById(R.id.btnNegative);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes spaces-only input count as empty: "   " becomes "", the tap is
                // ignored and the dialog stays open for editing.
                String message = edtMessage.getText().toString().trim();
                if (!message.isEmpty()) {
                    // The dialog is dismissed only after the send call returns, so an exception
                    // thrown by sendMessage would leave it open.
                    Events.getInstance().sendMessage(friendId, message);
                    dialog.dismiss();
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
