package bluetooth.connection;

/**
 * Scan settings handed to a scanner's constructor. The LE scan takes no settings, so it holds none.
 */
public class ScanConfig {
}
