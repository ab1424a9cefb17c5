/*
 * Opens the chips and diamonds stores from the lobby and checks the pack labels, purchases that
 * end in a "Purchase failed." toast, and the header buttons that move between the stores and the
 * profile. Purchases go through StandInBillingService; one test sets its static paid flag and
 * resets it in a finally block so later tests start unpaid. Failure is judged by the latest toast
 * and by the absence of any dialog.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.belbenex.multiplayer.game.Activities.Activity_Profile;
import com.belbenex.multiplayer.game.Activities.ChipsStore;
import com.belbenex.multiplayer.game.Activities.CoinsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The chips and diamonds stores: packs, the purchase through the billing stand-in, the header's buttons. */
public class StoreTest extends AppTest {

    private String text(String id) {
        return LobbyTest.text(phone, id);
    }

    /** Taps the second pack; the purchase ends failed, with nothing sent to the server. */
    private void buyRefused() {
        // Clears the latest toast, so the wait below sees only this purchase's outcome.
        ShadowToast.reset();
        phone.tap("chipsItemMainFrame#1");
        assertTrue(phone.waitFor(() -> "Purchase failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(phone.dialogs().isEmpty()); // no "Adding chips..." loader: no CIAP went out
    }

    @Test
    public void storesListPacksRefuseUnpaidPurchasesAndOpenProfileAndChipsStore() throws Exception {
        loginAsGuest();
        phone.tap("chips_layout");
        waitFor(ChipsStore.class);
        assertEquals("CHIPS STORE", text("txtChipsStoreTitle"));
        // The second pack's chip count in the chips store.
        assertEquals("120,000", text("txtChips#1"));
        buyRefused();
        phone.tap("profile_layout");
        waitFor(Activity_Profile.class);
        phone.tap("imgCancel");

        phone.idle(1100);
        phone.tap("diamond_layout");
        waitFor(CoinsStore.class);
        // The same position in the diamonds store shows a diamond count.
        assertEquals("25", text("txtChips#1"));
        buyRefused();
        phone.tap("chips_layout");
        waitFor(ChipsStore.class);
    }

    @Test
    public void paidPurchaseIsStillRefusedWithThePlaceholderKey() throws Exception {
        loginAsGuest();
        phone.tap("chips_layout");
        Activity store = waitFor(ChipsStore.class);
        // With paid set, the tap gets as far as the purchase screen, which the assertion below
        // checks.
        StandInBillingService.paid = true;
        try {
            phone.tap("chipsItemMainFrame#2");
            // the store app's answer: the buy screen's extras come back with RESULT_OK
            Intent buy = phone.outside.get(phone.outside.size() - 1).intent;
            assertEquals("com.android.vending.billing.PURCHASE", buy.getAction());
            ShadowToast.reset();
            // Feeds the result straight into the store's onActivityResult with request code 10001
            // and the buy intent's own extras as the returned data.
            shadowOf(store).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtras(buy));
            phone.settle();
            // Even with a paid result the purchase fails, and no server loader dialog opens.
            assertEquals("Purchase failed.", ShadowToast.getTextOfLatestToast());
            assertTrue(phone.dialogs().isEmpty());
        } finally {
            StandInBillingService.paid = false;
        }
    }
}
