/*
 * Names the kind of dimmer change: the dim value or the colour.
 */
package event;

/**
 * What changed on the dimmer screen.
 */
public enum DimmerEventType {
    UPDATE_DIM_VALUE,
    UPDATE_COLOR
}
