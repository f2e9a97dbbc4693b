/*
 * Holds three consecutive days of warnings, each a WarningDayElement. Each is null until set, and
 * nothing checks that the three days differ or follow one another.
 */
package sw.tytandroid.webservices;

import sw.tytandroid.models.WarningDayElement;

/**
 * Answer of warningsList: a province's warnings for today, tomorrow and the day after.
 */
public class WarningDetailResponse extends BaseResponse {
	private WarningDayElement today;
	private WarningDayElement tomorrow;
	private WarningDayElement pastTomorrow;

	public WarningDayElement getToday() { return today; }
	public void setToday(WarningDayElement today) { this.today = today; }
	public WarningDayElement getTomorrow() { return tomorrow; }
	public void setTomorrow(WarningDayElement tomorrow) { this.tomorrow = tomorrow; }
	public WarningDayElement getPastTomorrow() { return pastTomorrow; }
	public void setPastTomorrow(WarningDayElement pastTomorrow) { this.pastTomorrow = pastTomorrow; }
}
