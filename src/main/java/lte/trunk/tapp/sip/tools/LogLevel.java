package lte.trunk.tapp.sip.tools;

/**
 * Log.print writes a message only when its level is at least the configured threshold. A threshold
 * of LOG_LEVEL_LOWER therefore lets through only level 9 and above.
 */
public class LogLevel
{
    /**
     * Log level high means log information is likely to be highlighted.
     */
    public static final int LOG_LEVEL_HIGH = 1;

    /**
     * Log level medium means this log information will be normal.
     */
    public static final int LOG_LEVEL_MEDIUM = 3;

    /**
     * Log level low means this log information will be printed if request.
     */
    public static final int LOG_LEVEL_LOW = 5;

    /**
     * Log level lower means this log information will be printed only for debugging.
     */
    public static final int LOG_LEVEL_LOWER = 9;
}
