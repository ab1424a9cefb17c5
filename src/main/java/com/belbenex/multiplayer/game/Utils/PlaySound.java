/*
 * Plays the game's short sound effects through one shared SoundPool held by a lazily created
 * singleton. The constructor loads nine clips into soundIds, and each play method picks its clip
 * by array index and plays it only when PreferenceManager.isSound() returns true. The clock clip
 * alone takes a loop count and keeps its stream id so stopLastSeconds can cut it off. cleanUpIfEnd
 * releases the pool and clears the singleton.
 */
package com.belbenex.multiplayer.game.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.belbenex.multiplayer.game.R;

public class PlaySound {

    private static PlaySound playSound;
    private int[] soundIds;
    private SoundPool soundPool;
    private int lastSecStreamId    = 0;


    private PlaySound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // At most two streams play at once; before Lollipop the older constructor keeps the
            // same limit on the music stream.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        soundIds = new int[9];

        // The load order fixes each clip's index, and the play methods below hard-code these
        // indices, so reordering here means updating them; loading runs in the background, and a
        // clip played before it has loaded does not sound.
        soundIds[0] = soundPool.load(context, R.raw.button_click1, 1);
        soundIds[1] = soundPool.load(context, R.raw.card_dis, 1);
        soundIds[2] = soundPool.load(context, R.raw.cardsound, 1);
        soundIds[3] = soundPool.load(context, R.raw.clock, 1);
        soundIds[4] = soundPool.load(context, R.raw.win_sound, 1);
        soundIds[5] = soundPool.load(context, R.raw.magic_collect, 1);
        soundIds[6] = soundPool.load(context, R.raw.magic_full, 1);
        soundIds[7] = soundPool.load(context, R.raw.hath_coming, 1);
        soundIds[8] = soundPool.load(context, R.raw.user_turns_come, 1);

    }

    /**
     * The context is used only when an instance is created; while one exists, calls return it and
     * ignore the argument.
     */
    public static PlaySound getInstance(Context context) {
        if (playSound == null) {
            return playSound = new PlaySound(context);
        } else {
            return playSound;
        }
    }

    //************  Play Sound button   ************
    public void playSoundButtonClick() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
        }
    }

    //************ Play sound card distributed   **********
    public void playSoundCardDistribute() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[1], 1, 1, 1, 0, 1f);
        }
    }

    //********* Play sound card throw ************
    public void playSoundCardThrow() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[2], 1, 1, 1, 0, 1f);
        }
    }

    //********* Play sound magicbox collect ************
    public void magicBoxCollect() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[5], 1, 1, 1, 0, 1f);
        }
    }

    //********* Play sound magic full ************
    public void magicBoxFull() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[6], 1, 1, 1, 0, 1f);
        }
    }

    //********* Play collect hath ************
    public void collectHand() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[7], 1, 1, 1, 0, 1f);
        }
    }

    //********* Play user turn ************
    public void userTurn() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[8], 1, 1, 1, 0, 1f);
        }
    }

    public void playSoundLastSeconds(int loop) {
        if(PreferenceManager.isSound()) {
            // Loop 0 plays once, -1 repeats until stopped and n plays n + 1 times; the returned
            // stream id is kept for stopLastSeconds, and a failed play returns 0, which
            // stopLastSeconds treats as nothing to stop.
            lastSecStreamId = soundPool.play(soundIds[3], 1, 1, 1, loop, 1f);
        }
    }

    public void stopLastSeconds() {
        try {
            if (lastSecStreamId != 0) {
                soundPool.stop(lastSecStreamId);
                lastSecStreamId = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //********** Play sound win ****************
    public void playSoundWinSound() {
        if(PreferenceManager.isSound()) {
            soundPool.play(soundIds[4], 1, 1, 1, 0, 1f);
        }
    }

    /**
     * Releases the pool; the next getInstance builds a new instance.
     */
    public final void cleanUpIfEnd() {
        soundIds = null;
        soundPool.release();
        soundPool = null;
        playSound = null;
    }
}
