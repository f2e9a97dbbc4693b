/*
 * Plain holder for one text search result, filled by parseTextSearch with all six keys required.
 */
package sw.tytandroid.models;

/**
 * A city found by text search.
 */
public class TextSearchElement {
	/**
	 * The id is an int here, while provinceId stays a string.
	 */
	private int id;
	private String name;
	private String provinceId;
	/**
	 * Read from the answer key provinceOrCountryName.
	 */
	private String provinceOrcountryName;
	private String icon;
	/**
	 * temp is a whole number read with getInt.
	 */
	private int temp;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProvinceId() { return provinceId; }
	public void setProvinceId(String provinceId) { this.provinceId = provinceId; }
	public String getProvinceOrcountryName() { return provinceOrcountryName; }
	public void setProvinceOrcountryName(String provinceOrcountryName) { this.provinceOrcountryName = provinceOrcountryName; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public int getTemp() { return temp; }
	public void setTemp(int temp) { this.temp = temp; }
}
