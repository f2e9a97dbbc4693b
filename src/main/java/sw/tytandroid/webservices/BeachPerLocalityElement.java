/*
 * A plain holder of four string fields for one beach, each with a getter and setter. Ids and codes
 * are kept as strings, so no numeric parsing or range check happens here.
 */
package sw.tytandroid.webservices;

/**
 * A beach of a locality.
 */
public class BeachPerLocalityElement {
	private String id;
	private String name;
	private String provinceCode;
	private String localityCode;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProvinceCode() { return provinceCode; }
	public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
	public String getLocalityCode() { return localityCode; }
	public void setLocalityCode(String localityCode) { this.localityCode = localityCode; }
}
