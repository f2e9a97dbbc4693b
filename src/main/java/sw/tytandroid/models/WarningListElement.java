/*
 * Wraps one day's warnings; the list stays null until setList, which parseWarningDay always calls.
 */
package sw.tytandroid.models;

import java.util.ArrayList;

/**
 * The warnings of one day.
 */
public class WarningListElement {
	private ArrayList<WarningElement> list;

	public ArrayList<WarningElement> getList() { return list; }
	public void setList(ArrayList<WarningElement> list) { this.list = list; }
}
