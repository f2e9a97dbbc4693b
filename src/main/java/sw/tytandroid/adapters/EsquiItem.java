package sw.tytandroid.adapters;

/**
 * Immutable ski entry holding its title, subtitle, image resource, id and link.
 */
public class EsquiItem implements Item{

	private final String title;
	private final String subtitle;
	private final int img;
	private final int skyID;
	private final String url;
	
	
	
	/**
	 * @param title
	 * @param subtitle
	 * @param img
	 * @param skyID
	 * @param url
	 */
	public EsquiItem(String title, String subtitle, int img, int skyID,
			String url) {
		// Every field is final and set only here.
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.img = img;
		this.skyID = skyID;
		this.url = url;
	}



	@Override
	public boolean isSection() {
		return false;
	}



	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}



	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}



	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}



	/**
	 * @return the img
	 */
	public int getImg() {
		return img;
	}
	
	/**
	 * @return the skyID
	 */
	public int getSkyID() {
		return skyID;
	}

}
