package ir.priraro.sdk;

/**
 * Both methods have empty bodies, so SDK log calls have no effect.
 */
class Logger {
	static void logInfo(String tag, String message) {
	}

	static void logError(Throwable t) {
	}
}
