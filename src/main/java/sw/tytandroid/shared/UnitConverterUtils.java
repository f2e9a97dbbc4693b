package sw.tytandroid.shared;

public class UnitConverterUtils {

	/** Celsius to Fahrenheit. */
	public static double degreesToFarenheit(double celsius) {
		// This is double arithmetic, so 9 / 5 is never cut to 1. For example, 20 gives 68.
		return celsius * 9 / 5 + 32;
	}

	/** m/s to km/h. */
	public static double msTkmh(double ms) {
		// For example, 10 m/s gives 36 km/h.
		return ms * 3.6;
	}
}
