/*
 * Two constants, start and stop, which EnumValue wraps as a Value.
 */
package app.model;

public enum StartStop {
        start,
        stop
}
