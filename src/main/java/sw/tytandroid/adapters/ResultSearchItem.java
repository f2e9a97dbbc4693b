/*
 * Immutable non-section search result: a place title with its province id, code, numeric id,
 * province or country name, forecast icon string and temperature.
 */
package sw.tytandroid.adapters;

public class ResultSearchItem implements Item {

	public final String title;
	public final String provinceId;
	public final String provinceOrCountryName;
	public final String code;
	public final int id;
	public final String forecastIcon;
	/**
	 * The temperature is held as an int, unlike the String temp of CityListItem, so it needs
	 * converting before it can be shown as text.
	 */
	public final int temp;

	/**
	 * @param title
	 * @param provinceId
	 * @param code
	 * @param id
	 * @param provinceOrCountryName
	 * @param forecastIcon
	 * @param temp
	 */
	public ResultSearchItem(String title, String provinceId, String code,
			int id, String provinceOrCountryName, String forecastIcon, int temp) {
		super();
		this.title = title;
		this.provinceId = provinceId;
		this.code = code;
		this.id = id;
		this.provinceOrCountryName = provinceOrCountryName;
		this.forecastIcon = forecastIcon;
		this.temp = temp;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
