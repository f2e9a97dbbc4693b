/*
 * Keeps two SQLite tables of the same shape, one for favourite cities and one for recently viewed
 * ones, behind a single helper. open() must be called before any other method, since every query
 * uses the database it sets; close() closes the helper and with it that database. Order in both
 * lists comes from the auto-incremented _id, and a recent city is moved to the top by deleting and
 * inserting it again.
 */
package sw.tytandroid.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Favourite and recent cities kept in SQLite. Favourites are listed in the order they were added,
 * recent cities newest first.
 */
public class CitiesDataSource {

	private static final String FAVORITES = "favorite_cities";
	private static final String LAST = "last_cities";
	/**
	 * getAll reads cursor columns by index, so this order must match the four CitySQLModel
	 * constructor arguments.
	 */
	private static final String[] COLUMNS = { "name", "city_code", "province_name", "province_code" };

	private final CitiesSQLiteHelper helper;
	private SQLiteDatabase database;

	public CitiesDataSource(Context context) {
		helper = new CitiesSQLiteHelper(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Reads every favourite and compares codes as strings, so the cost grows with the number of
	 * favourites.
	 */
	public boolean existFavoriteCity(String cityCode) {
		return getAllFavoriteCodes().contains(cityCode);
	}

	/** Adds a favourite; returns null when the city already is one. */
	public CitySQLModel insertFavoriteCity(String name, String cityCode, String provinceName, String provinceCode) {
		if (existFavoriteCity(cityCode))
			return null;
		return insert(FAVORITES, name, cityCode, provinceName, provinceCode);
	}

	/** Adds a recent city, or moves it to the top when it is already there. */
	public CitySQLModel insertLastCity(String name, String cityCode, String provinceName, String provinceCode) {
		// Deleting first gives the city a new, larger _id, so under the "_id DESC" order it comes
		// back first. For example, with rows A(1) and B(2), reinserting A yields B(2) and A(3),
		// and A is listed first.
		deleteFromLastCities(cityCode);
		return insert(LAST, name, cityCode, provinceName, provinceCode);
	}

	public void deleteFavoriteCity(int cityCode) {
		// The int code is turned into text to compare against the TEXT city_code column.
		database.delete(FAVORITES, "city_code = ?", new String[] { String.valueOf(cityCode) });
	}

	public void deleteFromLastCities(String cityCode) {
		database.delete(LAST, "city_code = ?", new String[] { cityCode });
	}

	public List<CitySQLModel> getAllFavoritesCities() {
		return getAll(FAVORITES, "_id ASC");
	}

	public List<CitySQLModel> getAllLastCities() {
		return getAll(LAST, "_id DESC");
	}

	public Set<String> getAllFavoriteCodes() {
		Set<String> codes = new HashSet<String>();
		for (CitySQLModel city : getAllFavoritesCities())
			codes.add(city.getCityCode());
		return codes;
	}

	public Set<String> getAllFavoriteProvinceCodes() {
		Set<String> codes = new HashSet<String>();
		for (CitySQLModel city : getAllFavoritesCities())
			codes.add(city.getProvinceCode());
		return codes;
	}

	private CitySQLModel insert(String table, String name, String cityCode, String provinceName, String provinceCode) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("city_code", cityCode);
		values.put("province_name", provinceName);
		values.put("province_code", provinceCode);
		database.insert(table, null, values);
		// The returned model is built from the arguments, not read back from the table.
		return new CitySQLModel(name, cityCode, provinceName, provinceCode);
	}

	private List<CitySQLModel> getAll(String table, String orderBy) {
		List<CitySQLModel> cities = new ArrayList<CitySQLModel>();
		Cursor cursor = database.query(table, COLUMNS, null, null, null, null, orderBy);
		while (cursor.moveToNext()) {
			cities.add(new CitySQLModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		return cities;
	}

	private static class CitiesSQLiteHelper extends SQLiteOpenHelper {

		CitiesSQLiteHelper(Context context) {
			super(context, "cities.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables share one schema, and AUTOINCREMENT keeps _id rising, which is what the
			// list order rests on.
			for (String table : new String[] { FAVORITES, LAST }) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
						+ "city_code TEXT NOT NULL, province_name TEXT, province_code TEXT)");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
