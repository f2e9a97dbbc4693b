package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.MapElement;

/**
 * Answer of mapsList: one entry per zone and map type.
 */
public class MapsListResponse extends BaseResponse {
	/**
	 * Null until set. The getter returns the stored list itself, not a copy.
	 */
	private ArrayList<MapElement> mapsList;

	public ArrayList<MapElement> getMapsList() { return mapsList; }
	public void setMapsList(ArrayList<MapElement> mapsList) { this.mapsList = mapsList; }
}
