/*
 * Carries the user's city list between screens as four parallel string lists, where the same index
 * in each list describes one city. Callers must add one entry to every list for each city, in the
 * same order, to keep the lists aligned. The lists travel through Parcelable, written and read in
 * one fixed order.
 */
package sw.tytandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Ids, names and provinces of the favourite or recent cities, in list order, so the forecast screen
 * can swipe between them.
 */
public class CityInfoModel implements Parcelable {
	private ArrayList<String> cityIds = new ArrayList<String>();
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> provinceNames = new ArrayList<String>();
	private ArrayList<String> provinceCodes = new ArrayList<String>();

	public CityInfoModel() {
	}

	/**
	 * Getters hand out the live lists, so changes made through them alter the model; cityIds has
	 * no getter here.
	 */
	public ArrayList<String> getCityNames() { return cityNames; }
	public ArrayList<String> getProvinceNames() { return provinceNames; }
	public ArrayList<String> getProvinceCodes() { return provinceCodes; }

	public void addCityId(String id) { cityIds.add(id); }
	public void addCityNames(String name) { cityNames.add(name); }
	public void addProvinceNames(String name) { provinceNames.add(name); }
	public void addProvinceCodes(String code) { provinceCodes.add(code); }

	/**
	 * Removal goes by value in one list only and takes its first equal entry; it does not touch
	 * the matching entries of the other lists.
	 */
	public void removeCityId(String id) { cityIds.remove(id); }
	public void removeCityNames(String name) { cityNames.remove(name); }
	public void removeProvinceNames(String name) { provinceNames.remove(name); }
	public void removeProvinceCodes(String code) { provinceCodes.remove(code); }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(cityIds);
		dest.writeStringList(cityNames);
		dest.writeStringList(provinceNames);
		dest.writeStringList(provinceCodes);
	}

	public static final Parcelable.Creator<CityInfoModel> CREATOR = new Parcelable.Creator<CityInfoModel>() {
		public CityInfoModel createFromParcel(Parcel in) {
			CityInfoModel model = new CityInfoModel();
			// Reads in the same order that writeToParcel writes; swapping either order would put
			// one list's values into another.
			in.readStringList(model.cityIds);
			in.readStringList(model.cityNames);
			in.readStringList(model.provinceNames);
			in.readStringList(model.provinceCodes);
			return model;
		}

		public CityInfoModel[] newArray(int size) {
			return new CityInfoModel[size];
		}
	};
}
