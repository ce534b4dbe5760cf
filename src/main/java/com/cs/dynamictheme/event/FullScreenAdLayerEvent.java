package com.cs.dynamictheme.event;

/**
 * The full-screen ad layer: 1 shows it, 2 hides it.
 */
public class FullScreenAdLayerEvent {
    public int mEventId;

    public FullScreenAdLayerEvent(int eventId) {
        mEventId = eventId;
    }
}
