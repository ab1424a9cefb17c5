/*
 * Prints a message to standard output, one line per call.
 */
package com.belbenex.multiplayer.game.Utils;

public class Logs {

    public static final void print(String msg) {
        System.out.println(msg);
    }
}
