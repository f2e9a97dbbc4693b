/*
 * A mutable holder for one ski resort: name, status and surface as strings, and counts and depths
 * as ints. The ints default to zero and have no checks, so nothing keeps liftsOpen at or below
 * totalLifts, or minThickness at or below maxThickness.
 */
package sw.tytandroid.webservices;

/**
 * Answer of skiResort: a resort's state; forecastId is the city id of its forecast.
 */
public class SkiResortResponse extends BaseResponse {
	private String name;
	private String status;
	/**
	 * Runs have only a total here, while lifts have both an open count and a total.
	 */
	private int runsTotal;
	private int liftsOpen;
	private int totalLifts;
	private int maxThickness;
	private int minThickness;
	private String surface;
	private int snowLast24h;
	/**
	 * Can be passed wherever a city id is wanted; an unset value reads as 0.
	 */
	private int forecastId;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public int getRunsTotal() { return runsTotal; }
	public void setRunsTotal(int runsTotal) { this.runsTotal = runsTotal; }
	public int getLiftsOpen() { return liftsOpen; }
	public void setLiftsOpen(int liftsOpen) { this.liftsOpen = liftsOpen; }
	public int getTotalLifts() { return totalLifts; }
	public void setTotalLifts(int totalLifts) { this.totalLifts = totalLifts; }
	public int getMaxThickness() { return maxThickness; }
	public void setMaxThickness(int maxThickness) { this.maxThickness = maxThickness; }
	public int getMinThickness() { return minThickness; }
	public void setMinThickness(int minThickness) { this.minThickness = minThickness; }
	public String getSurface() { return surface; }
	public void setSurface(String surface) { this.surface = surface; }
	public int getSnowLast24h() { return snowLast24h; }
	public void setSnowLast24h(int snowLast24h) { this.snowLast24h = snowLast24h; }
	public int getForecastId() { return forecastId; }
	public void setForecastId(int forecastId) { this.forecastId = forecastId; }
}
