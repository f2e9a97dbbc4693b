/*
 * Mutable non-section row for a city: display texts, an image resource id (0 means none in
 * CityListAdapter), a TipoCiudad kind, and ids for the city and its province.
 */
package sw.tytandroid.adapters;

public class CityListItem implements Item{
	
	/**
	 * GPS picks a separate row layout in CityListAdapter.
	 */
	public static enum TipoCiudad {GPS, FAVORITAS, ULTIMAS};
	
	public String title;
	public String subtitle;
	public String temp;
	public int img;
	public TipoCiudad type;
	public int cityId;
	public String provinceCode;
	public String provinceName;

	public CityListItem(String title,String subtitle, String temp,int img, TipoCiudad type, int cityId, String provinceCode, String provinceName){
		this.title = title;
		this.subtitle = subtitle;
		this.temp = temp;
		this.img = img;
		this.type = type;
		this.cityId = cityId;
		this.provinceCode = provinceCode;
		this.provinceName = provinceName;
	}

	public boolean isSection() {
		return false;
	}

}
