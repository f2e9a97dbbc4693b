package sw.tytandroid.adapters;

/**
 * Header of the ski resort lists: an initial letter or a zone name.
 */
public class EsquiSectionItem implements Item {

	private final String title;

	public EsquiSectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Always true, so EsquiListAdapter draws it as a header that cannot be clicked.
	 */
	@Override
	public boolean isSection() {
		return true;
	}
}
