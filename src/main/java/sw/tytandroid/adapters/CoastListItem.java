/*
 * Non-section coast row with a title and map code; isMap returns false, which sets it apart from
 * MapListItem.
 */
package sw.tytandroid.adapters;

public class CoastListItem implements MapOrCoastItem{
	
	public final String title;
	public final String mapCode;

	public CoastListItem(String title, String mapCode) {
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
		return false;
	}
}
