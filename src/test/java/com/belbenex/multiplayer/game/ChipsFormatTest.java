package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;

import com.belbenex.multiplayer.game.Constant.AppData;

import java.util.Locale;

import org.junit.Test;

/** The chip amounts every screen shows: grouped digits below a crore, whole crores from there on. */
public class ChipsFormatTest {

    @Test
    public void amountsBelowACroreAreGroupedAndLargerOnesCountCrores() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            AppData data = AppData.getInstance();
            assertEquals("9,999,999", data.getFormattedChips(9_999_999L));
            assertEquals("1 Cr", data.getFormattedChips(10_000_000L));
            assertEquals("2 Cr", data.getFormattedChips(25_000_000L));
        } finally {
            Locale.setDefault(before);
        }
    }
}
