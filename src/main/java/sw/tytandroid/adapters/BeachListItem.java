/*
 * Immutable non-section row holding a beach or province title, a subtitle and three identifier
 * strings; rows sort alphabetically by title, ignoring case.
 */
package sw.tytandroid.adapters;

public class BeachListItem implements Item, Comparable<BeachListItem> {

	public final String title;
	public final String subtitle;
	public final String provinceId;
	public final String code;
	public final String id;
	

	public BeachListItem(String title, String subtitle, String prov, String code, String id) {
		this.title = title;
		this.subtitle = subtitle;
		this.provinceId = prov;
		this.code = code;
		this.id = id;
	}

	@Override
	public boolean isSection() {
		return false;
	}
	

	@Override
	public int compareTo(BeachListItem another) {
		return title.compareToIgnoreCase(another.title);
	}
	
}
