/*
 * Holds one city row as read from or written to CitiesDataSource: display name, city code,
 * province name and province code, all set once by the constructor and only read afterwards.
 */
package sw.tytandroid.bbdd;

/**
 * A favourite or recent city as stored in the database.
 */
public class CitySQLModel {

	private String name;
	private String cityCode;
	private String provinceName;
	private String provinceCode;

	public CitySQLModel(String name, String cityCode, String provinceName, String provinceCode) {
		this.name = name;
		this.cityCode = cityCode;
		this.provinceName = provinceName;
		this.provinceCode = provinceCode;
	}

	public String getName() {
		return name;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}
}
