package com.cs.gl;

import java.util.HashMap;

/**
 * Stand-in for the GL framework's frame timer. The stand-in draws through Android's own view
 * invalidation, so it only remembers, per owner, whether the timer should advance by itself.
 */
public class Timer {
    private static final HashMap<Integer, Boolean> sAutoUpdate = new HashMap<>();

    public static void setAutoUpdate(int owner, boolean autoUpdate) {
        sAutoUpdate.put(owner, autoUpdate);
    }
}
