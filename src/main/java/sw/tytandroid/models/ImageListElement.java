package sw.tytandroid.models;

/**
 * A frame of a map or coast animation: its label and image URL.
 */
public class ImageListElement {
	/**
	 * Frames keep the answer's order, and name and src are both required.
	 */
	private String name;
	private String src;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSrc() { return src; }
	public void setSrc(String src) { this.src = src; }
}
