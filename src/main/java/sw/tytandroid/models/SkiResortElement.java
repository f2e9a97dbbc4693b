/*
 * Plain holder for a ski resort that can sort itself; the parser sets every field except
 * sortByZone, which stays false until a caller sets it.
 */
package sw.tytandroid.models;

/**
 * A ski resort of the list. Sorts by name, or by zone name then name after setSortByZone(true).
 */
public class SkiResortElement implements Comparable<SkiResortElement> {
	private int id;
	private String name;
	private String zoneName;
	private String status;
	private String url;
	private boolean sortByZone;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getZoneName() { return zoneName; }
	public void setZoneName(String zoneName) { this.zoneName = zoneName; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public void setSortByZone(boolean sortByZone) { this.sortByZone = sortByZone; }

	@Override
	public int compareTo(SkiResortElement another) {
		// Only this element's flag is consulted, so a list sorts consistently only when every
		// element has the same setting.
		if (sortByZone) {
			// Case is ignored, e.g. zones Pirineo and pirineo tie and fall through to the name
			// comparison.
			int zone = zoneName.compareToIgnoreCase(another.zoneName);
			if (zone != 0)
				return zone;
		}
		return name.compareToIgnoreCase(another.name);
	}
}
