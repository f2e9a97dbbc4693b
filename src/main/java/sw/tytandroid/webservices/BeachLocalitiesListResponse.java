package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.LocalityBeachElement;

/**
 * Answer of beachLocalitiesList: the localities of a province that have beaches.
 */
public class BeachLocalitiesListResponse extends BaseResponse {
	/**
	 * Null until set. The getter returns this list itself, not a copy.
	 */
	private ArrayList<LocalityBeachElement> localityBeachList;

	public ArrayList<LocalityBeachElement> getLocalityBeachList() { return localityBeachList; }
	public void setLocalityBeachList(ArrayList<LocalityBeachElement> localityBeachList) { this.localityBeachList = localityBeachList; }
}
