// Part of the stand-in for the weather web service (used by the tests): a made-up but steady
// weather for each city, computed from its latitude, altitude and id, the date and the hour.
package weatherservice;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

final class Weather {
	static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private static final double[] BEAUFORT = { 0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2 };

	final String[] city;
	private final int id;
	private final double lat, lon, alt;

	Weather(String[] city) {
		this.city = city;
		id = Integer.parseInt(city[0]);
		lat = Double.parseDouble(city[3]);
		lon = Double.parseDouble(city[4]);
		alt = Double.parseDouble(city[5]);
	}

	/** A number in 0..m-1 that depends only on the city and the given parts. */
	private int pick(int m, long... parts) {
		long s = id;
		for (long p : parts)
			s = s * 1000003L + p;
		s ^= s >>> 17;
		s *= 0x9E3779B97F4A7C15L;
		return (int) Math.floorMod(s ^ (s >>> 29), (long) m);
	}

	private static long day(LocalDateTime t) {
		return t.toLocalDate().toEpochDay();
	}

	int temp(LocalDateTime t) {
		double season = -7 * Math.cos(2 * Math.PI * (t.getDayOfYear() - 20) / 365.0);
		double hour = 5 * Math.cos(2 * Math.PI * (t.getHour() - 15) / 24.0);
		return (int) Math.round(38 - 0.55 * lat - alt / 150 + season + hour + pick(5, day(t)) - 2);
	}

	int waterTemp(LocalDate d) {
		double season = -5 * Math.cos(2 * Math.PI * (d.getDayOfYear() - 40) / 365.0);
		return (int) Math.round(37 - 0.55 * lat + season);
	}

	int cloud(LocalDateTime t) {
		return Math.max(0, Math.min(4, pick(5, day(t)) + pick(3, day(t), t.getHour() / 6) - 1));
	}

	/** Precipitation intensity 0 (none) to 3, and 4 for a storm. */
	private int rain(LocalDateTime t) {
		int c = cloud(t);
		if (c < 2)
			return 0;
		int p = pick(c == 4 ? 4 : 3, day(t), t.getHour() / 3);
		return p > 0 && pick(6, day(t)) == 0 ? 4 : p;
	}

	boolean night(LocalDateTime t) {
		LocalTime h = t.toLocalTime();
		return h.isBefore(sunrise(t.toLocalDate())) || h.isAfter(sunset(t.toLocalDate()));
	}

	/** The weather symbol (a drawable name d000..n440) at that hour. */
	String symbol(LocalDateTime t, boolean night) {
		int c = cloud(t), p = rain(t), temp = temp(t);
		String code;
		if (p == 0)
			code = c + "00";
		else if (p == 4)
			code = c + "40";
		else
			code = "" + c + p + (temp <= 0 ? 2 : temp <= 2 ? 1 : 0);
		return (night ? "n" : "d") + code;
	}

	String symbol(LocalDateTime t) {
		return symbol(t, night(t));
	}

	/** Millimetres in that hour. */
	double precipitation(LocalDateTime t) {
		int p = rain(t);
		return p == 0 ? 0 : p * p * 0.6 + pick(10, day(t), t.getHour()) / 10.0;
	}

	/** Metres per second, at most 10.9 (force 6), so never a "W8" icon. */
	double windSpeed(LocalDateTime t) {
		return 0.5 + pick(12, day(t), t.getHour() / 2) * 0.8 + cloud(t) * 0.4;
	}

	int windForce(LocalDateTime t) {
		double speed = windSpeed(t);
		int f = 0;
		while (f < 8 && speed >= BEAUFORT[f])
			f++;
		return f;
	}

	/** Wind icon: direction and force, "N0".."NW8". */
	String windIcon(LocalDateTime t) {
		return DIRECTIONS[(pick(8, day(t)) + t.getHour() / 8) % 8] + windForce(t);
	}

	int humidity(LocalDateTime t) {
		return 35 + pick(20, day(t), t.getHour()) + cloud(t) * 8;
	}

	int feelsLike(LocalDateTime t) {
		return temp(t) - (windSpeed(t) > 5 ? 2 : 0);
	}

	int maxTemp(LocalDate d) {
		int max = Integer.MIN_VALUE;
		for (int h = 0; h < 24; h++)
			max = Math.max(max, temp(d.atTime(h, 0)));
		return max;
	}

	int minTemp(LocalDate d) {
		int min = Integer.MAX_VALUE;
		for (int h = 0; h < 24; h++)
			min = Math.min(min, temp(d.atTime(h, 0)));
		return min;
	}

	double dayPrecipitation(LocalDate d) {
		double sum = 0;
		for (int h = 0; h < 24; h++)
			sum += precipitation(d.atTime(h, 0));
		return sum;
	}

	/** Local time of sunrise and sunset, from the day length at that latitude and the longitude. */
	LocalTime sunrise(LocalDate d) {
		return solarNoon(d).minusMinutes(halfDayMinutes(d));
	}

	LocalTime sunset(LocalDate d) {
		return solarNoon(d).plusMinutes(halfDayMinutes(d));
	}

	private long halfDayMinutes(LocalDate d) {
		double hours = 12 + 0.07 * lat * Math.sin(2 * Math.PI * (d.getDayOfYear() - 80) / 365.0);
		return Math.round(hours * 30);
	}

	private LocalTime solarNoon(LocalDate d) {
		ZoneId zone = ZoneId.of(city[2].equals("35") ? "Atlantic/Canary" : "Europe/Madrid");
		int offset = zone.getRules().getOffset(d.atTime(12, 0).atZone(zone).toInstant()).getTotalSeconds() / 60;
		return LocalTime.of(12, 0).plusMinutes(offset - Math.round(lon * 4));
	}

	/** The moon's phase that day in degrees, a multiple of 10 in 0..360 (0 new moon, 180 full). */
	static int moonPhase(LocalDate d) {
		double age = (d.toEpochDay() + 0.5 - LocalDate.of(2000, 1, 6).toEpochDay() - 0.76) % 29.530588853;
		return (int) Math.round(age / 29.530588853 * 36) * 10;
	}
}
