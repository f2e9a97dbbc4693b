/*
 * Wraps one list of ski resort entries with a getter and setter; the list is null until
 * setSkiResortsList runs.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.SkiResortElement;

/**
 * Answer of skiResortsList.
 */
public class SkiResortsListResponse extends BaseResponse {
	private ArrayList<SkiResortElement> skiResortsList;

	public ArrayList<SkiResortElement> getSkiResortsList() { return skiResortsList; }
	public void setSkiResortsList(ArrayList<SkiResortElement> skiResortsList) { this.skiResortsList = skiResortsList; }
}
