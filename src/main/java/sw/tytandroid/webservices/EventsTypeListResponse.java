/*
 * Holds the event list as items of a nested static type, so items can be built without a response
 * instance. Each item has plain getters and setters only. Its id and localityId are ints that
 * default to zero.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

/**
 * Answer of eventsList: every event with its type.
 */
public class EventsTypeListResponse extends BaseResponse {
	/**
	 * Null until setItems runs; the getter returns this same list, not a copy.
	 */
	private ArrayList<EventTypeItem> items;

	public ArrayList<EventTypeItem> getItems() { return items; }
	public void setItems(ArrayList<EventTypeItem> items) { this.items = items; }

	/**
	 * An event of the list; startDatetimeTS is in seconds.
	 */
	public static class EventTypeItem {
		private int id;
		private String title;
		/**
		 * Parse to a long and multiply by 1000 to get a millisecond time; for example, "60"
		 * becomes 60000.
		 */
		private String startDatetimeTS;
		private String localityName;
		private int localityId;
		private String provinceCode;
		private String typeTitle;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getStartDatetimeTS() { return startDatetimeTS; }
		public void setStartDatetimeTS(String startDatetimeTS) { this.startDatetimeTS = startDatetimeTS; }
		public String getLocalityName() { return localityName; }
		public void setLocalityName(String localityName) { this.localityName = localityName; }
		public int getLocalityId() { return localityId; }
		public void setLocalityId(int localityId) { this.localityId = localityId; }
		public String getProvinceCode() { return provinceCode; }
		public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
		public String getTypeTitle() { return typeTitle; }
		public void setTypeTitle(String typeTitle) { this.typeTitle = typeTitle; }
	}
}
