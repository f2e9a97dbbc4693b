/*
 * Immutable non-section row for one forecast slot of a favourite city: hour, temperature, wind and
 * rain as display strings, plus an image resource id.
 */
package sw.tytandroid.adapters;

public class FavoriteCityListItem implements Item{

	public final String hour;
	public final String temp;
	public final String wind;
	public final String rain;
	public final int img;
	
	/**
	 * @param hour
	 * @param temp
	 * @param wind
	 * @param rain
	 * @param img
	 */
	public FavoriteCityListItem(String hour, String temp, String wind,
			String rain, int img) {
		super();
		this.hour = hour;
		this.temp = temp;
		this.wind = wind;
		this.rain = rain;
		this.img = img;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	
	
	
}
