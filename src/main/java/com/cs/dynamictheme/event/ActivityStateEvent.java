package com.cs.dynamictheme.event;

/**
 * Activity lifecycle on the bus: 0 pause, 1 resume, 2 stop, 3 start, 4 exit.
 */
public class ActivityStateEvent {
    public int mEventId;

    public ActivityStateEvent(int eventId) {
        mEventId = eventId;
    }
}
