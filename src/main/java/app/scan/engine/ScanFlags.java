package app.scan.engine;

/**
 * A static boolean defaults to false, so every scan loop does nothing until this is set true.
 */
public class ScanFlags {
    // Scan loops stop as soon as this is cleared.
    public static volatile boolean scanning;
}
