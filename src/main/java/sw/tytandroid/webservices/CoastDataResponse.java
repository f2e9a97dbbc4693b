package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.ImageListElement;

/**
 * Answer of coast: the frames of a coast map and the page to share.
 */
public class CoastDataResponse extends BaseResponse {
	/**
	 * The page to share. The frames are kept apart in imageList.
	 */
	private String url;
	/**
	 * The frames in list order. Null until set.
	 */
	private ArrayList<ImageListElement> imageList;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public ArrayList<ImageListElement> getImageList() { return imageList; }
	public void setImageList(ArrayList<ImageListElement> imageList) { this.imageList = imageList; }
}
