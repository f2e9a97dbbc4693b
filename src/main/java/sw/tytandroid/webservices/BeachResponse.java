/*
 * A mutable holder filled through setters. The getters hand back the stored objects themselves, so
 * changing a returned map or list changes the response.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import sw.tytandroid.models.AdvancedInfoElement;
import sw.tytandroid.models.BeachDayElement;

/**
 * Answer of beach: today's and tomorrow's forecast (either may be null) and the beach's information.
 */
public class BeachResponse extends BaseResponse {
	private BeachDayElement today;
	private BeachDayElement tomorrow;
	/**
	 * A LinkedHashMap iterates in insertion order, so entries come back in the order they were put
	 * in.
	 */
	private LinkedHashMap<String, String> basicInfo;
	private ArrayList<AdvancedInfoElement> advancedInfo;

	public BeachDayElement getToday() { return today; }
	public void setToday(BeachDayElement today) { this.today = today; }
	public BeachDayElement getTomorrow() { return tomorrow; }
	public void setTomorrow(BeachDayElement tomorrow) { this.tomorrow = tomorrow; }
	public LinkedHashMap<String, String> getBasicInfo() { return basicInfo; }
	public void setBasicInfo(LinkedHashMap<String, String> basicInfo) { this.basicInfo = basicInfo; }
	public ArrayList<AdvancedInfoElement> getAdvancedInfo() { return advancedInfo; }
	public void setAdvancedInfo(ArrayList<AdvancedInfoElement> advancedInfo) { this.advancedInfo = advancedInfo; }
}
