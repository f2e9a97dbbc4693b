package sw.tytandroid.webservices;

import java.util.ArrayList;

/**
 * Answer of locality: the cities asked for, in the order asked.
 */
public class LocalityListResponse extends BaseResponse {
	/**
	 * Index i answers the i-th city asked for.
	 */
	private ArrayList<LocalityResponse> list;

	public ArrayList<LocalityResponse> getList() { return list; }
	public void setList(ArrayList<LocalityResponse> list) { this.list = list; }
}
