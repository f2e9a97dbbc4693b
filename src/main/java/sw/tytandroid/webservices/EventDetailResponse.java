/*
 * A mutable holder of one event's text fields, its locality and province, and that day's weather:
 * whole-number max, min and wind values, a fractional rain value, two icon names and an hourly
 * list. Every field has a plain getter and setter with no checks. Numeric fields default to zero,
 * so an unset value can't be told apart from a real zero.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.HourForecastElement;

/**
 * Answer of event: an event and the forecast of its day; startDatetimeTS is in seconds.
 */
public class EventDetailResponse extends BaseResponse {
	private String title;
	/**
	 * Kept as a string. To get a time, parse it to a long and multiply by 1000 for Java's
	 * millisecond clock; for example, 3600 becomes 3600000.
	 */
	private String startDatetimeTS;
	private String localityName;
	private int localityId;
	private String provinceCode;
	private String provinceName;
	private String typeTitle;
	private String url;
	private String description;
	/**
	 * maxDay, minDay and windDay are ints, so they hold no fractional part.
	 */
	private int maxDay;
	private int minDay;
	private int windDay;
	/**
	 * The only float field; the other day values are ints, so only rain can hold fractions such as
	 * 0.5.
	 */
	private float rainDay;
	private String windIconDay;
	private String forecastIcon;
	/**
	 * Stays null until setHourForecast runs, so readers must handle null as well as an empty list.
	 */
	private ArrayList<HourForecastElement> hourForecast;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getStartDatetimeTS() { return startDatetimeTS; }
	public void setStartDatetimeTS(String startDatetimeTS) { this.startDatetimeTS = startDatetimeTS; }
	public String getLocalityName() { return localityName; }
	public void setLocalityName(String localityName) { this.localityName = localityName; }
	public int getLocalityId() { return localityId; }
	public void setLocalityId(int localityId) { this.localityId = localityId; }
	public String getProvinceCode() { return provinceCode; }
	public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
	public String getProvinceName() { return provinceName; }
	public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
	public String getTypeTitle() { return typeTitle; }
	public void setTypeTitle(String typeTitle) { this.typeTitle = typeTitle; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getMaxDay() { return maxDay; }
	public void setMaxDay(int maxDay) { this.maxDay = maxDay; }
	public int getMinDay() { return minDay; }
	public void setMinDay(int minDay) { this.minDay = minDay; }
	public int getWindDay() { return windDay; }
	public void setWindDay(int windDay) { this.windDay = windDay; }
	public float getRainDay() { return rainDay; }
	public void setRainDay(float rainDay) { this.rainDay = rainDay; }
	public String getWindIconDay() { return windIconDay; }
	public void setWindIconDay(String windIconDay) { this.windIconDay = windIconDay; }
	public String getForecastIcon() { return forecastIcon; }
	public void setForecastIcon(String forecastIcon) { this.forecastIcon = forecastIcon; }
	public ArrayList<HourForecastElement> getHourForecast() { return hourForecast; }
	public void setHourForecast(ArrayList<HourForecastElement> hourForecast) { this.hourForecast = hourForecast; }
}
