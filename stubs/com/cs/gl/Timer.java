package com.cs.gl;

/**
 * Stand-in for the GL framework's frame timer. The stand-in draws through Android's own view
 * invalidation, so it has no timer to advance.
 */
public class Timer {
    public static void setAutoUpdate(int owner, boolean autoUpdate) {
    }
}
