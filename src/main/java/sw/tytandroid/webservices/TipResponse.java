/*
 * Holds three strings with plain getters and setters and no checks. Each one is null until its
 * setter runs.
 */
package sw.tytandroid.webservices;

/**
 * Answer of tipsList: the tip of the day.
 */
public class TipResponse extends BaseResponse {
	private String title;
	private String description;
	private String imgHiSrc;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getImgHiSrc() { return imgHiSrc; }
	public void setImgHiSrc(String imgHiSrc) { this.imgHiSrc = imgHiSrc; }
}
