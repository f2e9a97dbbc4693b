/*
 * Plain holder for a locality that has beaches, filled by parseBeachLocalitiesList from required
 * keys.
 */
package sw.tytandroid.models;

/**
 * A locality with beaches.
 */
public class LocalityBeachElement {
	private String code;
	private String name;
	private String provinceId;
	/**
	 * The beach count is taken as sent by the answer, not counted here.
	 */
	private int numBeaches;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProvinceId() { return provinceId; }
	public void setProvinceId(String provinceId) { this.provinceId = provinceId; }
	public int getNumBeaches() { return numBeaches; }
	public void setNumBeaches(int numBeaches) { this.numBeaches = numBeaches; }
}
