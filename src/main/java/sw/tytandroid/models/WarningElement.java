/*
 * Plain holder for one warning, filled by parseWarningDay with all six keys required.
 */
package sw.tytandroid.models;

/**
 * A warning of one day.
 */
public class WarningElement {
	private String source;
	/**
	 * startTime stays the string sent; nothing here parses it.
	 */
	private String startTime;
	private String typeName;
	private String where;
	/**
	 * riskName and riskLevelId are both kept as sent; nothing here ties the name to the level.
	 */
	private String riskName;
	private int riskLevelId;

	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getWhere() { return where; }
	public void setWhere(String where) { this.where = where; }
	public String getRiskName() { return riskName; }
	public void setRiskName(String riskName) { this.riskName = riskName; }
	public int getRiskLevelId() { return riskLevelId; }
	public void setRiskLevelId(int riskLevelId) { this.riskLevelId = riskLevelId; }
}
