package sw.tytandroid.adapters;

/**
 * Province row of the warnings list: its name, its number of warnings, id and warnings link.
 */
public class WarningListItem implements Item {

	private final String cityName;
	private final int numWarnings;
	private final String provinceId;
	private final String url;

	/**
	 * Every value is fixed at construction; the class has no setters.
	 */
	public WarningListItem(String cityName, int numWarnings, String provinceId, String url) {
		this.cityName = cityName;
		this.numWarnings = numWarnings;
		this.provinceId = provinceId;
		this.url = url;
	}

	/**
	 * Never a header, so it is always drawn as a province row.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public String getCityName() {
		return cityName;
	}

	/**
	 * @return the number of warnings of the province
	 */
	public int getNumWarnings() {
		return numWarnings;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getUrl() {
		return url;
	}
}
