package sw.tytandroid.models;

/**
 * One day of a province's warnings: the count and the list.
 */
public class WarningDayElement {
	/**
	 * Taken from the answer's own count, so it need not equal the list's size.
	 */
	private int countWarnings;
	private WarningListElement list;

	public int getCountWarnings() { return countWarnings; }
	public void setCountWarnings(int countWarnings) { this.countWarnings = countWarnings; }
	public WarningListElement getList() { return list; }
	public void setList(WarningListElement list) { this.list = list; }
}
