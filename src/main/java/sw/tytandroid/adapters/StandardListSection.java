/*
 * Section header entry for sectioned lists; isSection always returns true. Its mutable hasElements
 * and isFavorite flags let CityListAdapter choose between the title, a placeholder text, or hiding
 * the header.
 */
package sw.tytandroid.adapters;

public class StandardListSection implements Item{
	private final String title;
    
    private boolean hasElements;
    /**
     * The constructor always overwrites this initial value.
     */
    private boolean isFavorite = false;
    
	public StandardListSection(String section, boolean hasElements, boolean isFavorite) {
		this.title = section;
		this.hasElements = hasElements;
		this.isFavorite = isFavorite;
	}
	
	public String getTitle() {
		return title;
	}
	public boolean isHasElements() {
		return hasElements;
	}
	
	public void setHasElements(boolean hasElements) {
		this.hasElements = hasElements;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
