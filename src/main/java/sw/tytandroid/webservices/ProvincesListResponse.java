/*
 * Wraps one list of province entries with a getter and setter; the list is null until
 * setProvinceList runs.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.ProvinceElement;

/**
 * Answer of spanishProvincesIslandsList.
 */
public class ProvincesListResponse extends BaseResponse {
	private ArrayList<ProvinceElement> provinceList;

	public ArrayList<ProvinceElement> getProvinceList() { return provinceList; }
	public void setProvinceList(ArrayList<ProvinceElement> provinceList) { this.provinceList = provinceList; }
}
