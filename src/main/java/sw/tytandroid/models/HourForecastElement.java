/*
 * Plain holder for one forecast row, built by parseHours for hourly, three-hourly and event hour
 * lists, with every key required.
 */
package sw.tytandroid.models;

/**
 * One hourly or three-hourly forecast row.
 */
public class HourForecastElement {
	/**
	 * datetime stays the string sent; no parsing happens here.
	 */
	private String datetime;
	private int temp;
	private String condition;
	private String windIcon;
	/**
	 * Wind speed and precipitation arrive as JSON doubles and are narrowed to float.
	 */
	private float windSpeed;
	private float precipitationAmount;

	public String getDatetime() { return datetime; }
	public void setDatetime(String datetime) { this.datetime = datetime; }
	public int getTemp() { return temp; }
	public void setTemp(int temp) { this.temp = temp; }
	public String getCondition() { return condition; }
	public void setCondition(String condition) { this.condition = condition; }
	public String getWindIcon() { return windIcon; }
	public void setWindIcon(String windIcon) { this.windIcon = windIcon; }
	public float getWindSpeed() { return windSpeed; }
	public void setWindSpeed(float windSpeed) { this.windSpeed = windSpeed; }
	public float getPrecipitationAmount() { return precipitationAmount; }
	public void setPrecipitationAmount(float precipitationAmount) { this.precipitationAmount = precipitationAmount; }
}
