/*
 * Plain holder for a province, filled by parseProvincesList with all five keys required.
 */
package sw.tytandroid.models;

/**
 * A province with its counts of beaches and warnings.
 */
public class ProvinceElement {
	private String id;
	private String name;
	/**
	 * Both counts come from the answer as integers; nothing here counts beaches or warnings.
	 */
	private int numBeaches;
	private int numWarnings;
	/**
	 * urlWarnings is kept as the answer's string.
	 */
	private String urlWarnings;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getNumBeaches() { return numBeaches; }
	public void setNumBeaches(int numBeaches) { this.numBeaches = numBeaches; }
	public int getNumWarnings() { return numWarnings; }
	public void setNumWarnings(int numWarnings) { this.numWarnings = numWarnings; }
	public String getUrlWarnings() { return urlWarnings; }
	public void setUrlWarnings(String urlWarnings) { this.urlWarnings = urlWarnings; }
}
