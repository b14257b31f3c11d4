// Stand-in for the messaging platform: the handle of a scheduled message, reporting the delay it was scheduled with.
package com.neeve.aep;

public final class AepScheduleEvent {
    private final int _delay;

    AepScheduleEvent(int delay) {
        _delay = delay;
    }

    /** The delay in milliseconds given to AepEngine.scheduleMessage. */
    public int getDelay() {
        return _delay;
    }
}
