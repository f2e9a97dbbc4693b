package sw.tytandroid.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * User settings and small app state kept in SharedPreferences.
 */
public class ConfigurationHelper {

	/**
	 * These strings are the stored keys: changing one makes previously saved values unreachable,
	 * and the getter then falls back to its default.
	 */
	private static final String PREFS = "configuration";
	private static final String TIP_DAY = "tipDay";
	private static final String TIP = "tip";
	private static final String GPS = "gps";
	private static final String TEMP = "tempCelsius";
	private static final String WIND = "windMs";
	private static final String WARNING = "warningFilter";
	private static final String TIP_RESUME = "tipResume";
	private static final String MY_LOCATION_ID = "myLocationProvinceId";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * With no active network getActiveNetworkInfo returns null, which counts as not connected, as
	 * does a network that exists but is not yet connected.
	 */
	public static boolean CheckConection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The day ("month/day") tips were last shown. */
	public static String retrieveTipDate(Context ctx) {
		return prefs(ctx).getString(TIP_DAY, "");
	}

	public static void saveTipDay(Context ctx, String day) {
		// commit() writes synchronously before returning, so a value saved here can be read back
		// at once by the matching retrieve method.
		prefs(ctx).edit().putString(TIP_DAY, day).commit();
	}

	public static boolean retrieveTipConf(Context ctx) {
		return prefs(ctx).getBoolean(TIP, true);
	}

	public static void saveTipConf(Context ctx, boolean enabled) {
		prefs(ctx).edit().putBoolean(TIP, enabled).commit();
	}

	public static boolean retrieveGPSConf(Context ctx) {
		return prefs(ctx).getBoolean(GPS, true);
	}

	public static void saveGPSConf(Context ctx, boolean enabled) {
		prefs(ctx).edit().putBoolean(GPS, enabled).commit();
	}

	/** true = Celsius, false = Fahrenheit. */
	public static boolean retrieveTempConf(Context ctx) {
		return prefs(ctx).getBoolean(TEMP, true);
	}

	public static void saveTempConf(Context ctx, boolean celsius) {
		prefs(ctx).edit().putBoolean(TEMP, celsius).commit();
	}

	/** true = m/s, false = km/h. */
	public static boolean retrieveWindConf(Context ctx) {
		return prefs(ctx).getBoolean(WIND, false);
	}

	public static void saveWindConf(Context ctx, boolean ms) {
		prefs(ctx).edit().putBoolean(WIND, ms).commit();
	}

	/** "todos", "favoritos" or "posicion". */
	public static String retrieveWarningConf(Context ctx) {
		return prefs(ctx).getString(WARNING, "todos");
	}

	public static void saveWarningFilter(Context ctx, String filter) {
		prefs(ctx).edit().putString(WARNING, filter).commit();
	}

	/** Whether a tab group going back to the front returns to its first screen. */
	public static boolean retrieveTipFromResume(Context ctx) {
		return prefs(ctx).getBoolean(TIP_RESUME, true);
	}

	public static void saveTipResumeFromActivity(Context ctx, boolean resume) {
		prefs(ctx).edit().putBoolean(TIP_RESUME, resume).commit();
	}

	/** Province id of the current position. */
	public static String retrieveMyLocationID(Context ctx) {
		return prefs(ctx).getString(MY_LOCATION_ID, "");
	}

	public static void saveMyLocationProvinceID(Context ctx, String provinceId) {
		prefs(ctx).edit().putString(MY_LOCATION_ID, provinceId).commit();
	}
}
