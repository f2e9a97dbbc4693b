package sw.tytandroid.adapters;

/**
 * One warning of a province: source, start hour, phenomenon, place, risk name and risk level
 * (img, which picks the icon).
 */
public class WarningDetailListItem implements Item {

	private final String source;
	private final String hour;
	private final String phenomenom;
	private final String place;
	private final String riskLevel;
	private final int img;

	/**
	 * Every field is final and set only here; the item cannot change after construction.
	 */
	public WarningDetailListItem(String source, String hour, String phenomenom,
			String place, String riskLevel, int img) {
		this.source = source;
		this.hour = hour;
		this.phenomenom = phenomenom;
		this.place = place;
		this.riskLevel = riskLevel;
		this.img = img;
	}

	/**
	 * Never a header, so list adapters draw it as an entry row.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public String getSource() {
		return source;
	}

	public String getHour() {
		return hour;
	}

	public String getPhenomenom() {
		return phenomenom;
	}

	public String getPlace() {
		return place;
	}

	public String getRiskLevel() {
		return riskLevel;
	}

	/**
	 * Holds the risk level that picks the icon; riskLevel carries its name as text.
	 */
	public int getImg() {
		return img;
	}
}
