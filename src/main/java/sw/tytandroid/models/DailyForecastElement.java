/*
 * Plain holder for one day of a forecast, filled by parseForecast with every field read from a
 * required key.
 */
package sw.tytandroid.models;

/**
 * One day of a city's forecast; date is yyyy-MM-dd.
 */
public class DailyForecastElement {
	private String date;
	/**
	 * Whole-degree temperatures, read with getInt.
	 */
	private int maxTemp;
	private int minTemp;
	private String condition;
	/**
	 * The wind icon is kept as the string the answer sends.
	 */
	private String windIcon;
	/**
	 * windSpeed and precipitationAmount arrive as JSON doubles and are narrowed to float.
	 */
	private float windSpeed;
	private float precipitationAmount;
	/**
	 * Sunrise and sunset stay strings exactly as sent; nothing here parses them as times.
	 */
	private String sunrise;
	private String sunset;
	/**
	 * Moon phase is kept as the integer the answer sends.
	 */
	private int moonPhase;

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public int getMaxTemp() { return maxTemp; }
	public void setMaxTemp(int maxTemp) { this.maxTemp = maxTemp; }
	public int getMinTemp() { return minTemp; }
	public void setMinTemp(int minTemp) { this.minTemp = minTemp; }
	public String getCondition() { return condition; }
	public void setCondition(String condition) { this.condition = condition; }
	public String getWindIcon() { return windIcon; }
	public void setWindIcon(String windIcon) { this.windIcon = windIcon; }
	public float getWindSpeed() { return windSpeed; }
	public void setWindSpeed(float windSpeed) { this.windSpeed = windSpeed; }
	public float getPrecipitationAmount() { return precipitationAmount; }
	public void setPrecipitationAmount(float precipitationAmount) { this.precipitationAmount = precipitationAmount; }
	public String getSunrise() { return sunrise; }
	public void setSunrise(String sunrise) { this.sunrise = sunrise; }
	public String getSunset() { return sunset; }
	public void setSunset(String sunset) { this.sunset = sunset; }
	public int getMoonPhase() { return moonPhase; }
	public void setMoonPhase(int moonPhase) { this.moonPhase = moonPhase; }
}
