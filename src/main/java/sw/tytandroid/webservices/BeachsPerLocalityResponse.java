/*
 * Wraps one list of beach entries with a getter and setter. The list stays null until
 * setBeachsPerLocality is called.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

/**
 * Answer of beachesList: the beaches of a locality.
 */
public class BeachsPerLocalityResponse extends BaseResponse {
	private ArrayList<BeachPerLocalityElement> beachsPerLocality;

	public ArrayList<BeachPerLocalityElement> getBeachsPerLocality() { return beachsPerLocality; }
	public void setBeachsPerLocality(ArrayList<BeachPerLocalityElement> beachsPerLocality) { this.beachsPerLocality = beachsPerLocality; }
}
