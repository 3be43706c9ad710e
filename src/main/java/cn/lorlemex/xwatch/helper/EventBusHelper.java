/*
 * Builds one separate EventBus on first use instead of the default bus, then keeps returning it.
 */
package cn.lorlemex.xwatch.helper;

import de.greenrobot.event.EventBus;

/**
 * event bus
 */
public class EventBusHelper {

    private static EventBus mSosEventBus;

    public static EventBus getSosEventBus() {
        if (mSosEventBus == null) {
            mSosEventBus = EventBus.builder().build();
        }
        return mSosEventBus;
    }
}
