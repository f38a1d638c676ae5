package indonesia.flight.util;

// Logging is disabled; all methods do nothing.
public class DebugLog {
	/**
	 * Kept so callers compile; every call is a no-op.
	 */
	public static void logInfo(String name, String message) {
	}

	public static void logInfo(String message) {
	}

	public static void logDebug(String name, String message) {
	}

	public static void logDebug(String message) {
	}

}
