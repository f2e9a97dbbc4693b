package sw.tytandroid.models;

import java.util.LinkedHashMap;

/**
 * An expandable group of a beach's information, rows in answer order.
 */
public class AdvancedInfoElement {
	private String groupName;
	/**
	 * Insertion order is the answer's row order. A repeated row name keeps its first position but
	 * takes the later value.
	 */
	private LinkedHashMap<String, String> groupData;

	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public LinkedHashMap<String, String> getGroupData() { return groupData; }
	public void setGroupData(LinkedHashMap<String, String> groupData) { this.groupData = groupData; }
}
