package com.cs.dynamictheme.event;

/**
 * Wallpaper config parsing in the background: 0 when it starts, 1 when it is over.
 */
public class ConfigParseEvent {
    public int mEventId;

    public ConfigParseEvent(int eventId) {
        mEventId = eventId;
    }
}
