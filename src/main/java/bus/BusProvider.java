/*
 * Hands every caller the same EventBus, the library's default instance, so posters and subscribers
 * always meet on one bus.
 */
package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus, between the screens and the services.
 */
public final class BusProvider {

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
