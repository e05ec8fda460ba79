/*
 * Carries one DimmerEventType on the bus; the type is fixed when the event is built.
 */
package event;

/**
 * Posted on the bus when a dim value changes, so that a running overlay follows at once.
 */
public class DimmerEvent {

    private final DimmerEventType type;

    public DimmerEvent(DimmerEventType type) {
        this.type = type;
    }

    public DimmerEventType getType() {
        return type;
    }
}
