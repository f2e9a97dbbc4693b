/*
 * Holds one city: an int id, its name, its province code, name and label, its country name and a
 * current-conditions object. It extends BaseResponse so it can serve as an answer on its own.
 * GeoSearchResponse adds nothing to it, and LocalityListResponse keeps a list of these.
 */
package sw.tytandroid.webservices;

import sw.tytandroid.models.CurrentConditionsElement;

/**
 * A city with its current conditions (one entry of locality, or the answer of geoSearch).
 */
public class LocalityResponse extends BaseResponse {
	/**
	 * An int that defaults to 0, so a city whose id was never set reads as 0.
	 */
	private int id;
	private String name;
	private String provinceCode;
	private String provinceName;
	private String provinceLabel;
	private String countryName;
	/**
	 * Null until setCurrentConditions runs.
	 */
	private CurrentConditionsElement currentConditions;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProvinceCode() { return provinceCode; }
	public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
	public String getProvinceName() { return provinceName; }
	public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
	public String getProvinceLabel() { return provinceLabel; }
	public void setProvinceLabel(String provinceLabel) { this.provinceLabel = provinceLabel; }
	public String getCountryName() { return countryName; }
	public void setCountryName(String countryName) { this.countryName = countryName; }
	public CurrentConditionsElement getCurrentConditions() { return currentConditions; }
	public void setCurrentConditions(CurrentConditionsElement currentConditions) { this.currentConditions = currentConditions; }
}
