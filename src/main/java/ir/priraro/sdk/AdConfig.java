package ir.priraro.sdk;

/**
 * Shared defaults. The unit is in each name: Dp for density-independent pixels, Ms for
 * milliseconds.
 */
final class AdConfig {
	
	static long delayMs = 2000L;
	static int closeButtonMarginDp = 30;
	static int closeButtonSizeDp = 30;
	static int paddingDp = 30;
	static int iconSizeDp = 30;
	/**
	 * The color is in #AARRGGBB form, so this is black with alpha DD.
	 */
	static String overlayColor = "#DD000000";
	static boolean testMode = false;
	static int bannerHeightDp = 140;
	static long animationDurationMs = 500L;
	static boolean autoCloseEnabled = true;
	static long autoCloseDelayMs = 2500L;
	static int rectWidthDp = 160;
	static int rectHeightDp = 600;
	/**
	 * Base addresses of the ad server and of its CDN; the system properties magnet.server.url and
	 * magnet.cdn.url point them elsewhere, such as a stand-in on this machine.
	 */
	static String serverUrl = System.getProperty("magnet.server.url", "https://srv.adserver.example");
	static String cdnUrl = System.getProperty("magnet.cdn.url", "http://cdn.example");
	
}
