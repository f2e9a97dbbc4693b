/*
 * A mutable holder for one city's forecast: its name and a url, one current-conditions object, and
 * three lists at different time steps. The hourly and three-hourly lists share the
 * HourForecastElement type, so code that must tell them apart has to go by which getter it called.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.CurrentConditionsElement;
import sw.tytandroid.models.DailyForecastElement;
import sw.tytandroid.models.HourForecastElement;

/**
 * Answer of forecast: a city's current conditions and its hourly, three-hourly and daily forecast.
 */
public class ForecastResponse extends BaseResponse {
	private String name;
	private String url;
	/**
	 * Stays null until setCcf runs, so readers of a partly filled response must check it.
	 */
	private CurrentConditionsElement ccf;
	/**
	 * Each list is returned as stored, so edits through a getter change the response.
	 */
	private ArrayList<HourForecastElement> hourlyForecast;
	private ArrayList<HourForecastElement> threeHourlyForecast;
	private ArrayList<DailyForecastElement> dailyForecast;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public CurrentConditionsElement getCcf() { return ccf; }
	public void setCcf(CurrentConditionsElement ccf) { this.ccf = ccf; }
	public ArrayList<HourForecastElement> getHourlyForecast() { return hourlyForecast; }
	public void setHourlyForecast(ArrayList<HourForecastElement> hourlyForecast) { this.hourlyForecast = hourlyForecast; }
	public ArrayList<HourForecastElement> getThreeHourlyForecast() { return threeHourlyForecast; }
	public void setThreeHourlyForecast(ArrayList<HourForecastElement> threeHourlyForecast) { this.threeHourlyForecast = threeHourlyForecast; }
	public ArrayList<DailyForecastElement> getDailyForecast() { return dailyForecast; }
	public void setDailyForecast(ArrayList<DailyForecastElement> dailyForecast) { this.dailyForecast = dailyForecast; }
}
