package sw.tytandroid.models;

/**
 * A map of a zone and type; url is only set in the map answer.
 */
public class MapElement {
	private String zoneId;
	private String zoneName;
	private String typeString;
	/**
	 * Empty rather than null when the answer has no url, because the parser reads it as optional.
	 */
	private String url;

	public String getZoneId() { return zoneId; }
	public void setZoneId(String zoneId) { this.zoneId = zoneId; }
	public String getZoneName() { return zoneName; }
	public void setZoneName(String zoneName) { this.zoneName = zoneName; }
	public String getTypeString() { return typeString; }
	public void setTypeString(String typeString) { this.typeString = typeString; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
