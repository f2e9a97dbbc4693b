/*
 * Non-section map row with a title and map code; isMap returns true, making it the counterpart of
 * CoastListItem.
 */
package sw.tytandroid.adapters;

public class MapListItem implements MapOrCoastItem {
	
	public final String title;
	public final String mapCode;

	public MapListItem(String title, String mapCode) {
		super();
		this.title = title;
		this.mapCode = mapCode;
	}

	@Override
	public boolean isSection() {
		return false;
	}
	
	@Override
	public boolean isMap() {
		return true;
	}
}
