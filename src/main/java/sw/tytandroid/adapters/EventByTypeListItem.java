/*
 * Immutable non-section row for an event of a given type, carrying display texts, event and
 * locality ids, a province code and an attached ForecastResponse.
 */
package sw.tytandroid.adapters;

import sw.tytandroid.webservices.ForecastResponse;

public class EventByTypeListItem implements Item {

	public final String title;
	public final String subtitle;
	public final String typeEvent;
	public final String provinceCode;
	public final int localityId;
	public final int id;
	public final ForecastResponse forecast;

	public EventByTypeListItem(String title, String subtitle, int id,
			ForecastResponse forecast, String typeEvent, String provinceCode,
			int localityId) {
		this.title = title;
		this.subtitle = subtitle;
		this.id = id;
		// The reference is stored as given without a copy, so later changes to that object show
		// through this item.
		this.forecast = forecast;
		this.typeEvent = typeEvent;
		this.provinceCode = provinceCode;
		this.localityId = localityId;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
