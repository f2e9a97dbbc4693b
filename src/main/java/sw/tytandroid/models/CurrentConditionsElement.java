/*
 * Plain holder for a city's current conditions; parseConditions sets temp and condition from
 * required keys and the rest from optional ones.
 */
package sw.tytandroid.models;

/**
 * Current conditions of a city (forecast, locality and position answers).
 */
public class CurrentConditionsElement {
	/**
	 * Empty string, not null, when the answer has no datetime.
	 */
	private String datetime;
	private int temp;
	/**
	 * Falls back to temp when absent, e.g. temp 18 with no feelsLike gives feelsLike 18.
	 */
	private int feelsLike;
	private String condition;
	private String windIcon;
	/**
	 * windSpeed and relativeHumidity read 0 when the answer omits them.
	 */
	private float windSpeed;
	private int relativeHumidity;

	public String getDatetime() { return datetime; }
	public void setDatetime(String datetime) { this.datetime = datetime; }
	public int getTemp() { return temp; }
	public void setTemp(int temp) { this.temp = temp; }
	public int getFeelsLike() { return feelsLike; }
	public void setFeelsLike(int feelsLike) { this.feelsLike = feelsLike; }
	public String getCondition() { return condition; }
	public void setCondition(String condition) { this.condition = condition; }
	public String getWindIcon() { return windIcon; }
	public void setWindIcon(String windIcon) { this.windIcon = windIcon; }
	public float getWindSpeed() { return windSpeed; }
	public void setWindSpeed(float windSpeed) { this.windSpeed = windSpeed; }
	public int getRelativeHumidity() { return relativeHumidity; }
	public void setRelativeHumidity(int relativeHumidity) { this.relativeHumidity = relativeHumidity; }
}
