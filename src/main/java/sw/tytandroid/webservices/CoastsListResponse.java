/*
 * Holds one list of coast entries behind a getter and setter; it is null until the setter runs.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.CoastListElement;

/**
 * Answer of coastsList.
 */
public class CoastsListResponse extends BaseResponse {
	private ArrayList<CoastListElement> coastsList;

	public ArrayList<CoastListElement> getCoastsList() { return coastsList; }
	public void setCoastsList(ArrayList<CoastListElement> coastsList) { this.coastsList = coastsList; }
}
