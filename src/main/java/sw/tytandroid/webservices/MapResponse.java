package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.ImageListElement;
import sw.tytandroid.models.MapElement;

/**
 * Answer of map: the map's zone and page to share, and its frames.
 */
public class MapResponse extends BaseResponse {
	private MapElement map;
	/**
	 * Null until set. The getter returns the stored list itself, not a copy.
	 */
	private ArrayList<ImageListElement> imageList;

	public MapElement getMap() { return map; }
	public void setMap(MapElement map) { this.map = map; }
	public ArrayList<ImageListElement> getImageList() { return imageList; }
	public void setImageList(ArrayList<ImageListElement> imageList) { this.imageList = imageList; }
}
