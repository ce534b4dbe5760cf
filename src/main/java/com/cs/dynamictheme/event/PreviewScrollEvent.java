package com.cs.dynamictheme.event;

/**
 * The preview's pages: 0 when the page that stands for the ad is entered, 1 when it is left.
 */
public class PreviewScrollEvent {
    public int mEventId;

    public PreviewScrollEvent(int eventId) {
        mEventId = eventId;
    }
}
