package app.info;

/**
 * Each device entry exposes a name, a raw Class type and an enabled flag.
 */
public interface DeviceInfo {

    String getName();

    Class getType();

    boolean isEnabled();

}
