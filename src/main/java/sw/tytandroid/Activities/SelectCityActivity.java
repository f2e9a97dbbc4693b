/*
 * Shows a city picker screen inside a tab group, with a list of the current position's city,
 * favorite cities and recent cities, plus a live text search. Each remote call is a signed HTTP
 * GET run by a RestTask tagged with an action string, and the shared receiver routes the response
 * to the matching update method by that action. The list in items is built from the local database
 * on each resume, and temperatures and icons are filled in later when the locality response
 * arrives. Location updates are requested on resume and removed after the first fix or on pause.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.CityListAdapter;
import sw.tytandroid.adapters.CityListItem;
import sw.tytandroid.adapters.CityListItem.TipoCiudad;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.adapters.ResultSearchAdapter;
import sw.tytandroid.adapters.ResultSearchItem;
import sw.tytandroid.adapters.StandardListSection;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.bbdd.CitySQLModel;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.icons.IconsMap;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.CityInfoModel;
import sw.tytandroid.models.TextSearchElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.UnitConverterUtils;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.GeoSearchResponse;
import sw.tytandroid.webservices.LocalityListResponse;
import sw.tytandroid.webservices.LocalityResponse;
import sw.tytandroid.webservices.RestTask;
import sw.tytandroid.webservices.TextSearchResponse;

public class SelectCityActivity extends Activity
{

	/**
	 * Each of the three query endpoints pairs with one method name below, which is folded into the
	 * request signature, and with one broadcast action that the receiver uses to route the
	 * response.
	 */
	private static final String SEARCH_URI_BY_NAME = "http://forecast-api.example/api/textSearch.json?q=";
	private static final String SEARCH_URI_BY_INT_ARRAY = "http://forecast-api.example/api/locality.json?id=";
	private static final String SEARCH_ACTION_SEARCH_CITY = "sw.tiempoytemperatura.apicall.SEARCH_BY_NAME";
	private static final String SEARCH_URI ="http://forecast-api.example/api/geoSearch.json?lat=";
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.LIST_CITIES";
	private static final String CITY_SEARCH_METHOD = "textSearch";
	private static final String INT_ARRAY_SEARCH_METHOD = "locality";
	private static final String GEO_SEARCH_METHOD = "geoSearch";
	private static final String SEARCH_ACTION_SEARCH_CITIES = "sw.tiempoytemperatura.apicall.LIST_LAST_AND_FAVORITES";
	/**
	 * Public and static, so it is reachable without an instance of this activity; it is
	 * initialised once per onCreate.
	 */
	public static ATTag attag = null;

	private ListView list;
	private EditText searchCity;
	CityListAdapter adapter;
	private ProgressDialog pd;
	private Button cancelButton;
	private Context ctx;
	private LinearLayout resultsLayout;
	private ImageView separationLast;
	private ListView resultsList;
	private ImageView background;
	private TextView msg;

	private Context parentContext;

	private CitiesDataSource dataSource;

	// CONDICIONES PARA GPS
	LocationManager manager;
	Location currentLocation;
	/**
	 * Minimum time in milliseconds between location updates; with minDistance at zero, updates are
	 * not filtered by how far the device moved.
	 */
	private int minTime = 5000;
	private float minDistance = 0.0f;

	/**
	 * City ids in database order, passed to the detail screen together with the matching
	 * CityInfoModel so it can move among the favorite or recent cities.
	 */
	private int[] favoritesCitiesId;
	private int[] lastCitiesId;

	private CityInfoModel favoritesCitiesInfo;
	private CityInfoModel lastCitiesInfo;

	/**
	 * Backs the main list one to one, so a click position indexes straight into it; results plays
	 * the same role for the search list.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	private ArrayList<Item> results = new ArrayList<Item>();

	/**
	 * One receiver serves all three actions; onResume registers it once per action and the single
	 * unregisterReceiver in onPause removes every filter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Parsing or casting can throw here; the catch only dismisses the dialog and, for the
			// favorites/recent call, shows the list again so the screen is not left empty behind a
			// hidden list.
			try
			{
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();

				if (intent.getAction().compareTo(SEARCH_ACTION) == 0) // GPS city
				{
					// The second argument selects the parser's response kind for each call; the
					// update method then casts to the matching response type.
					updateList(parser.parseResponse(response, 10));
				}
				else if (intent.getAction().compareTo(SEARCH_ACTION_SEARCH_CITY) == 0) // Search by name
				{
					updateSearchList(parser.parseResponse(response, 9));
				}
				else
				{
					updateLastAndFavorites(parser.parseResponse(response, 2));
				}
			}
			catch (Exception e)
			{
				if (pd != null)
				{
					pd.dismiss();
				}

				if (intent.getAction().compareTo(SEARCH_ACTION_SEARCH_CITIES) == 0)
				{
					list.setVisibility(View.VISIBLE);
				}

				e.printStackTrace();
			}
		}
	};

	private LocationListener listener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			currentLocation = location;
			updateDisplay();
			disableGPSForecast();
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_city_activity);

		this.ctx = this;
		// Dialogs and child activities are attached through the parent tab group activity, which
		// is why it is kept here rather than using this activity's own context.
		this.parentContext = this.getParent();
		this.dataSource = new CitiesDataSource(this);
		// The data source is opened again in onResume because onPause closes it.
		dataSource.open();

		favoritesCitiesInfo = new CityInfoModel();
		lastCitiesInfo = new CityInfoModel();

		setViews();

		setListeners();

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		manager = (LocationManager) getSystemService(LOCATION_SERVICE);

		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);

		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.LUGAR);
		atp.xt_sendTag();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Resets every view to the plain city list and clears any pending search text before the
		// list is rebuilt.
		this.dataSource.open();

		enableGPSForecast();

		list.setVisibility(View.VISIBLE);
		resultsList.setVisibility(View.GONE);
		resultsLayout.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);
		searchCity.setText("");

		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION_SEARCH_CITY));
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION_SEARCH_CITIES));

		// Without a connection no list is built and only the message view is shown.
		if (ConfigurationHelper.CheckConection(ctx))
		{
			// The dialog stays up until callLastAndFavoritesService finds nothing to fetch, or the
			// favorites/recent response or its failure is handled.
			pd = ProgressDialog.show(parentContext, "Cargando...", "Cargando datos meteorológicos");

			populateListaCiudades();
		}
		else
		{
			msg.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			resultsList.setVisibility(View.GONE);
			resultsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Closing here pairs with the open in onResume; list and context menu handlers use the
		// data source only while the activity is resumed.
		this.dataSource.close();

		list.setVisibility(View.VISIBLE);
		resultsList.setVisibility(View.GONE);
		resultsLayout.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);
		searchCity.setText("");

		unregisterReceiver(receiver);

		disableGPSForecast();

		if (pd != null)
		{
			pd.dismiss();
		}
	}

	/**
	 * Does nothing but clear the location when the user's GPS setting is off, so updateDisplay
	 * then sends no geo search.
	 */
	private void enableGPSForecast()
	{
		if (ConfigurationHelper.retrieveGPSConf(this))
		{
			// Shows the dialog when neither provider is enabled, yet still goes on to request
			// updates, so a fix can arrive after the user turns location on.
			if (!(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
			{
				new AlertDialog.Builder(this.parentContext).setMessage("No tiene la localización activada. ¿Desea activarla?").setTitle("Activar localización").setCancelable(true)
						.setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						}).setPositiveButton("Sí", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);
							}
						}).show();
			}

			// Any cached fix is used straight away so the GPS row can be filled before a new fix
			// comes in; a null result means no geo search yet.
			currentLocation = getLastGPSOrNetworkLocation();

			updateDisplay();

			// Both providers are requested; whichever reports first triggers the listener, which
			// then removes all updates.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, listener);
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
		}
		else
		{
			currentLocation = null;
		}
	}

	private void disableGPSForecast()
	{
		if (ConfigurationHelper.retrieveGPSConf(this))
		{
			manager.removeUpdates(listener);
		}
	}

	private Location getLastGPSOrNetworkLocation()
	{
		// Prefers the network fix and falls back to GPS; the result is null when neither provider
		// has a cached fix.
		return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null ? manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : manager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	private void setViews()
	{
		searchCity = (EditText) findViewById(R.id.searchCityEt);
		list = (ListView) findViewById(R.id.citiesListLv);
		resultsList = (ListView) findViewById(R.id.resultsList);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		msg = (TextView) findViewById(R.id.msg);
		this.background = (ImageView) findViewById(R.id.backgroundImg);
		this.separationLast = (ImageView) findViewById(R.id.lineaUltimas);
		this.resultsLayout = (LinearLayout) findViewById(R.id.resultsLayout);
		BackgroundUtil.setBackgroundActivity(background);
	}

	private void setListeners()
	{
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel restores the plain list, hides the keyboard and hides itself; the text
				// watcher shows it again on the next non-empty input.
				searchCity.setText("");

				resultsList.setVisibility(View.GONE);
				resultsLayout.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
				cancelButton.setVisibility(View.GONE);
			}
		});

		searchCity.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every non-empty change sends a new search, one request per keystroke; clearing
				// the field sends nothing and leaves the results visible.
				if (s.length() != 0)
				{
					if (cancelButton.getVisibility() == View.GONE)
					{
						cancelButton.setVisibility(View.VISIBLE);
					}

					resultsList.setVisibility(View.VISIBLE);
					resultsLayout.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					msg.setVisibility(View.GONE);

					callSearchWS(searchCity.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Position indexes items directly because the adapter was built from that list, so
				// section headers take positions too.
				CityListItem ciudad = (CityListItem) items.get(arg2);

				// The GPS row opens only when location is on and a real city has arrived; "-" is
				// the placeholder title set in populateListaCiudades.
				if (ciudad.type == TipoCiudad.GPS && ConfigurationHelper.retrieveGPSConf(ctx) && ciudad.title.compareTo("-") != 0)
				{
					Intent i = new Intent(getParent(), CityGPSDetailActivity.class);
					i.putExtra("provinceCode", ciudad.provinceCode);
					i.putExtra("provinceName", ciudad.provinceName);
					i.putExtra("cityId", ciudad.cityId);
					i.putExtra("cityName", ciudad.title + ", " + ciudad.subtitle);
					i.putExtra("cityType", "gps");
					((TabGroupActivity) getParent()).startChildActivity("CiudadGpsDetalle", i);
				}
				else if (ciudad.type == TipoCiudad.FAVORITAS)
				{
					Intent i = new Intent(getParent(), CityGPSDetailActivity.class);
					i.putExtra("provinceCode", ciudad.provinceCode);
					i.putExtra("provinceName", ciudad.provinceName);
					// Favorite and recent rows also pass the id array and info model of their
					// group, so the detail screen gets the whole group, not just one city.
					i.putExtra("citiesId", favoritesCitiesId);
					i.putExtra("cityId", ciudad.cityId);
					i.putExtra("cityType", "favoritas");
					i.putExtra("cityName", ciudad.title + ", " + ciudad.subtitle);
					i.putExtra("info", favoritesCitiesInfo);
					((TabGroupActivity) getParent()).startChildActivity("CiudadGpsDetalle", i);
				}
				else if (ciudad.type == TipoCiudad.ULTIMAS)
				{
					Intent i = new Intent(getParent(), CityGPSDetailActivity.class);
					i.putExtra("provinceCode", ciudad.provinceCode);
					i.putExtra("provinceName", ciudad.provinceName);
					i.putExtra("citiesId", lastCitiesId);
					i.putExtra("cityId", ciudad.cityId);
					i.putExtra("cityType", "ultimas");
					i.putExtra("cityName", ciudad.title + ", " + ciudad.subtitle);
					i.putExtra("info", lastCitiesInfo);
					((TabGroupActivity) getParent()).startChildActivity("CiudadGpsDetalle", i);

				}

			}

		});

		// Long presses on the main list go to onCreateContextMenu and onContextItemSelected, which
		// read the same items positions.
		registerForContextMenu(list);

		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				resultsList.setVisibility(View.GONE);
				resultsLayout.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);

				ResultSearchItem ciudad = (ResultSearchItem) results.get(arg2);

				// A picked search result is recorded as a recent city only when it is not already
				// a favorite, so one id does not show up in both groups through this path.
				if (!dataSource.existFavoriteCity(String.valueOf(ciudad.id)))
				{
					dataSource.insertLastCity(ciudad.title, String.valueOf(ciudad.id), ciudad.provinceOrCountryName, ciudad.provinceId);
				}

				Intent i = new Intent(getParent(), CityGPSDetailActivity.class);
				i.putExtra("cityId", ciudad.id);
				i.putExtra("cityName", ciudad.title);
				i.putExtra("provinceName", ciudad.provinceOrCountryName);
				i.putExtra("provinceCode", ciudad.provinceId);
				((TabGroupActivity) getParent()).startChildActivity("CiudadGpsDetalle", i);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Section headers get no menu because no branch matches them; only the three row types add
		// items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		CityListItem ciudad = (CityListItem) items.get(info.position);

		if (ciudad.type == TipoCiudad.GPS && ConfigurationHelper.retrieveGPSConf(ctx))
		{
			menu.setHeaderTitle("Opciones");
			// Item ids are what onContextItemSelected tests: 1 is the main action of each row
			// type, and 2 exists only for recent cities.
			menu.add(0, 1, 1, "Añadir a favoritos");
		}
		else if (ciudad.type == TipoCiudad.FAVORITAS)
		{
			menu.setHeaderTitle("Opciones");
			menu.add(0, 1, 1, "Eliminar de favoritos");
		}
		else if (ciudad.type == TipoCiudad.ULTIMAS)
		{
			menu.setHeaderTitle("Opciones");
			menu.add(0, 1, 1, "Eliminar");
			menu.add(0, 2, 2, "Mover a favoritos");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int menuItemIndex = item.getItemId();

		CityListItem ciudad = (CityListItem) items.get(info.position);

		if (ciudad.type == TipoCiudad.GPS)
		{
			// The "-" check keeps the placeholder row, whose id is 0, out of favorites.
			if (menuItemIndex == 1 && ConfigurationHelper.retrieveGPSConf(ctx) && ciudad.title.compareTo("-") != 0)
			{

				// A null result means the insert did not add a row, and then neither the adapter
				// nor the info model changes.
				CitySQLModel favCity = dataSource.insertFavoriteCity(ciudad.title, String.valueOf(ciudad.cityId), ciudad.provinceName, ciudad.provinceCode);

				if (favCity != null)
				{
					CityListItem newCity = new CityListItem(ciudad.title, ciudad.subtitle, ciudad.temp, ciudad.img, TipoCiudad.FAVORITAS, ciudad.cityId, ciudad.provinceCode, ciudad.provinceName);

					adapter.insertFavorite(newCity);

					favoritesCitiesInfo.addCityId(String.valueOf(ciudad.cityId));
					favoritesCitiesInfo.addCityNames(ciudad.title);
					favoritesCitiesInfo.addProvinceNames(ciudad.provinceName != null ? ciudad.provinceName : "");
					favoritesCitiesInfo.addProvinceCodes(ciudad.provinceCode != null ? ciudad.provinceCode : "");

					updateFavoritesCitiesIds();
				}
			}
		}
		else if (ciudad.type == TipoCiudad.FAVORITAS)
		{
			if (menuItemIndex == 1)
			{
				dataSource.deleteFavoriteCity(ciudad.cityId);

				// The info model and id array are updated only when the adapter really removed the
				// row, keeping them in step with what is shown.
				if (adapter.removeCity(info.position))
				{
					updateFavoritesCitiesIds();

					favoritesCitiesInfo.removeCityId(String.valueOf(ciudad.cityId));
					favoritesCitiesInfo.removeCityNames(ciudad.title);
					favoritesCitiesInfo.removeProvinceNames(ciudad.provinceName != null ? ciudad.provinceName : "");
					favoritesCitiesInfo.removeProvinceCodes(ciudad.provinceCode != null ? ciudad.provinceCode : "");
				}

			}
		}
		else if (ciudad.type == TipoCiudad.ULTIMAS)
		{
			if (menuItemIndex == 1)
			{
				dataSource.deleteFromLastCities(String.valueOf(ciudad.cityId));

				if (adapter.removeCity(info.position))
				{
					updateLastCitiesIds();

					lastCitiesInfo.removeCityId(String.valueOf(ciudad.cityId));
					lastCitiesInfo.removeCityNames(ciudad.title);
					lastCitiesInfo.removeProvinceNames(ciudad.provinceName != null ? ciudad.provinceName : "");
					lastCitiesInfo.removeProvinceCodes(ciudad.provinceCode != null ? ciudad.provinceCode : "");
				}
			}
			else
			{
				CitySQLModel favCity = dataSource.insertFavoriteCity(ciudad.title, String.valueOf(ciudad.cityId), ciudad.provinceName, ciudad.provinceCode);

				if (favCity != null)
				{
					CityListItem newCity = new CityListItem(ciudad.title, ciudad.subtitle, ciudad.temp, ciudad.img, TipoCiudad.FAVORITAS, ciudad.cityId, ciudad.provinceCode, ciudad.provinceName);

					adapter.insertFavorite(newCity);

					updateFavoritesCitiesIds();

					favoritesCitiesInfo.addCityId(String.valueOf(ciudad.cityId));
					favoritesCitiesInfo.addCityNames(ciudad.title);
					favoritesCitiesInfo.addProvinceNames(ciudad.provinceName != null ? ciudad.provinceName : "");
					favoritesCitiesInfo.addProvinceCodes(ciudad.provinceCode != null ? ciudad.provinceCode : "");

					dataSource.deleteFromLastCities(String.valueOf(ciudad.cityId));

					// The new favorite was inserted above, so the moved city is now one position further down
					if (adapter.removeCity(info.position + 1))
					{
						lastCitiesInfo.removeCityId(String.valueOf(ciudad.cityId));
						lastCitiesInfo.removeCityNames(ciudad.title);
						lastCitiesInfo.removeProvinceNames(ciudad.provinceName != null ? ciudad.provinceName : "");
						lastCitiesInfo.removeProvinceCodes(ciudad.provinceCode != null ? ciudad.provinceCode : "");

						updateLastCitiesIds();
					}

				}
			}
		}

		// Returns true for every item, so the selection is treated as handled even when no branch
		// acted.
		return true;
	}

	/**
	 * Rebuilds the id array from the database rather than patching it, so it always follows the
	 * stored order; a city code that is not an integer makes parseInt throw.
	 */
	private void updateLastCitiesIds()
	{
		lastCitiesId = new int[dataSource.getAllLastCities().size()];

		int i = 0;
		for (CitySQLModel city : dataSource.getAllLastCities())
		{
			lastCitiesId[i] = Integer.parseInt(city.getCityCode());
			i++;
		}

		StandardListSection lastSection = adapter.getLastCitiesSection();
		// The section header's flag and the separator line both follow whether any recent city is
		// left.
		lastSection.setHasElements(dataSource.getAllLastCities().size() > 0);
		adapter.notifyDataSetChanged();

		// Visibilidad del separador de las ultimas ciudades
		if (dataSource.getAllLastCities().size() == 0)
		{
			separationLast.setVisibility(View.GONE);
		}
		else
		{
			separationLast.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rebuild as updateLastCitiesIds for favorites, without a separator to toggle.
	 */
	private void updateFavoritesCitiesIds()
	{
		favoritesCitiesId = new int[dataSource.getAllFavoritesCities().size()];

		int i = 0;
		for (CitySQLModel city : dataSource.getAllFavoritesCities())
		{
			favoritesCitiesId[i] = Integer.parseInt(city.getCityCode());
			i++;
		}

		StandardListSection favSection = adapter.getFavotitesSection();
		favSection.setHasElements(dataSource.getAllFavoritesCities().size() > 0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Service to get the cities when use the search function
	 */
	protected void callSearchWS(String term)
	{
		try
		{
			// The signature is the MD5 of public key, method name, raw search term and private
			// key; the server can only rebuild it if the term is signed before URL encoding.
			String signature = MD5Helper.md5(MD5Helper.publicKey + CITY_SEARCH_METHOD + term + MD5Helper.privateKey);

			// URLEncoder turns spaces into "+", so they are swapped for "%20"; "San Juan" becomes
			// "San+Juan" and then "San%20Juan".
			HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI_BY_NAME + URLEncoder.encode(term, "UTF-8").replace("+", "%20") + "&apiKey=" + MD5Helper.publicKey + "&signature=" + signature));

			// The response arrives as a broadcast with this action, which the receiver sends on to
			// updateSearchList.
			RestTask task = new RestTask(this, SEARCH_ACTION_SEARCH_CITY);
			task.execute(searchRequest);
		}
		catch (Exception e)
		{
			// Failures are only printed, so a bad term leaves the previous results on screen.
			e.printStackTrace();
		}
	}

	/**
	 * Inicia el listado de ciudades a mostrar
	 */
	private void populateListaCiudades()
	{

		// The list stays hidden until the favorites/recent response is handled, or until
		// callLastAndFavoritesService finds nothing to fetch.
		list.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);

		favoritesCitiesId = new int[dataSource.getAllFavoritesCities().size()];
		lastCitiesId = new int[dataSource.getAllLastCities().size()];

		// The layout is fixed: 0 current-position header, 1 GPS row, 2 favorites header,
		// favorites, recent header, recent cities; updateList relies on the GPS row being at 1.
		items.clear();
		// The info models start empty and are filled in updateLastAndFavorites as responses come
		// in, so their order follows the server's reply.
		favoritesCitiesInfo = new CityInfoModel();
		lastCitiesInfo = new CityInfoModel();

		// La posición actual
		items.add(new StandardListSection("Tu posición actual", true, false));

		if (ConfigurationHelper.retrieveGPSConf(this))
		{
			// The GPS row starts with a placeholder title "-" and id 0; the click and context
			// handlers refuse it until updateList fills it.
			items.add(new CityListItem("-", "Esperando posición...", "--º", 0, CityListItem.TipoCiudad.GPS, 0, "", ""));
		}
		else
		{
			items.add(new CityListItem("-", "Localización deshabilitada", "--º", 0, CityListItem.TipoCiudad.GPS, 0, "", ""));
		}

		// Ciudades favoritas
		items.add(new StandardListSection("Ciudades favoritas", dataSource.getAllFavoritesCities().size() > 0, true));

		int i = 0;
		for (CitySQLModel city : dataSource.getAllFavoritesCities())
		{
			// Temperature "--º" and icon 0 are placeholders, replaced once the locality response
			// matches this city's id.
			items.add(new CityListItem(city.getName(), city.getProvinceName(), "--º", 0, CityListItem.TipoCiudad.FAVORITAS, Integer.parseInt(city.getCityCode()), city.getProvinceCode(), city
					.getProvinceName()));
			favoritesCitiesId[i] = Integer.parseInt(city.getCityCode());
			i++;
		}

		// Ultimas ciudades
		i = 0;
		items.add(new StandardListSection("Últimas ciudades", dataSource.getAllLastCities().size() > 0 ? true : false, false));

		for (CitySQLModel city : dataSource.getAllLastCities())
		{
			items
					.add(new CityListItem(city.getName(), city.getProvinceName(), "--º", 0, CityListItem.TipoCiudad.ULTIMAS, Integer.parseInt(city.getCityCode()), city.getProvinceCode(), city
							.getProvinceName()));
			lastCitiesId[i] = Integer.parseInt(city.getCityCode());
			i++;
		}

		// Visibilidad del separador de las ultimas ciudades
		if (dataSource.getAllLastCities().size() == 0)
		{
			separationLast.setVisibility(View.GONE);
		}
		else
		{
			separationLast.setVisibility(View.VISIBLE);
		}

		// A new adapter is made on every rebuild, so any earlier adapter no longer backs the list.
		adapter = new CityListAdapter(this, items);
		this.list.setAdapter(adapter);

		callLastAndFavoritesService();
	}

	/**
	 * Get last cities added and favorites
	 */
	private void callLastAndFavoritesService()
	{
		// More than the three sections and the GPS row means at least one favorite or last city
		if (items.size() > 4)
		{
			// Joins the favorite and recent ids with commas, e.g. favorite 12 and recent 34 give
			// "12,34," and the trailing comma is cut to "12,34".
			String int_array = "";

			for (Item item : items)
			{
				if (!item.isSection())
				{
					CityListItem city = (CityListItem) item;

					if (city.type == TipoCiudad.ULTIMAS || city.type == TipoCiudad.FAVORITAS)
					{
						int_array += (city.cityId + ",");
					}
				}
			}

			int_array = int_array.substring(0, int_array.length() - 1);

			// The signature covers the exact id string that goes into the URL, so the join order
			// must match on both sides.
			String signature = MD5Helper.md5(MD5Helper.publicKey + INT_ARRAY_SEARCH_METHOD + int_array + MD5Helper.privateKey);

			try
			{
				HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI_BY_INT_ARRAY + int_array + "&apiKey=" + MD5Helper.publicKey + "&signature=" + signature));

				RestTask task = new RestTask(this, SEARCH_ACTION_SEARCH_CITIES);
				task.execute(searchRequest);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Nothing to fetch, so the dialog and the hidden list are handled here instead of in
			// updateLastAndFavorites.
			if (pd != null)
			{
				pd.dismiss();
			}

			list.setVisibility(View.VISIBLE);
		}

	}

	private void updateDisplay()
	{
		if (currentLocation != null)
		{
			try
			{
				// Latitude and longitude are joined as Java prints doubles with no separator, e.g.
				// 40.4 and -3.7 sign as "40.4-3.7".
				String signature = MD5Helper.md5(MD5Helper.publicKey + GEO_SEARCH_METHOD + currentLocation.getLatitude() + currentLocation.getLongitude() + MD5Helper.privateKey);

				HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI + currentLocation.getLatitude() + "&lon=" + currentLocation.getLongitude() + "&apiKey=" + MD5Helper.publicKey
						+ "&signature=" + signature));

				RestTask task = new RestTask(this, SEARCH_ACTION);
				task.execute(searchRequest);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void updateList(BaseResponse response)
	{
		GeoSearchResponse gsr = (GeoSearchResponse) response;
		CityListItem gpsCity;

		if (gsr != null)
		{
			// Adapter position 1 is always the GPS row under the layout built in
			// populateListaCiudades.
			gpsCity = (CityListItem) adapter.getItem(1);
			// Keeps only the part before the first comma, e.g. "Madrid, Spain" becomes "Madrid".
			gpsCity.title = gsr.getName().split(",")[0];

			// If reading the province throws, the country name is shown instead.
			try
			{
				gpsCity.subtitle = gsr.getProvinceName();
			}
			catch (Exception e)
			{
				gpsCity.subtitle = gsr.getCountryName();
			}

			// When the temperature setting is true the value is shown as is; otherwise it is
			// converted and cast to int, which cuts off decimals, e.g. 21.7 becomes 21.
			if (ConfigurationHelper.retrieveTempConf(this))
			{
				gpsCity.temp = gsr.getCurrentConditions().getTemp() + "º";
			}
			else
			{
				gpsCity.temp = (int) UnitConverterUtils.degreesToFarenheit(gsr.getCurrentConditions().getTemp()) + "ºF";
			}

			gpsCity.provinceCode = gsr.getProvinceCode();
			gpsCity.provinceName = gsr.getProvinceName();
			gpsCity.cityId = gsr.getId();

			gpsCity.img = IconsMap.icons.get(gsr.getCurrentConditions().getCondition());

			// The province of the detected position is stored in configuration for use outside
			// this screen.
			ConfigurationHelper.saveMyLocationProvinceID(ctx, gsr.getProvinceCode());

			adapter.notifyDataSetChanged();

		}
		else
		{
			// A null response turns the GPS row back into a disabled placeholder; the adapter
			// check covers a response that arrives before any list is built.
			if (adapter != null)
			{
				gpsCity = (CityListItem) adapter.getItem(1);
				gpsCity.title = "Localización deshabilitada";
				gpsCity.subtitle = "-";
				gpsCity.temp = "-";

				adapter.notifyDataSetChanged();
			}
		}

	}

	protected void updateLastAndFavorites(BaseResponse response)
	{

		LocalityListResponse llr = (LocalityListResponse) response;

		if (llr != null)
		{
			// Each returned locality is matched by id against every non-section row, so one city
			// kept as both favorite and recent would be updated in both rows.
			for (LocalityResponse lr : llr.getList())
			{
				for (Item item : items)
				{
					if (!item.isSection())
					{
						CityListItem city = (CityListItem) item;

						if (city.cityId == lr.getId())
						{
							if (ConfigurationHelper.retrieveTempConf(this))
							{
								city.temp = lr.getCurrentConditions().getTemp() + "º";
							}
							else
							{
								city.temp = (int) UnitConverterUtils.degreesToFarenheit(lr.getCurrentConditions().getTemp()) + "ºF";
							}

							// The province label decides the subtitle: province name when a label
							// exists, otherwise the country name.
							if (lr.getProvinceLabel() != null)
							{
								city.subtitle = lr.getProvinceName();
							}
							else
							{
								city.subtitle = lr.getCountryName();
							}

							city.img = IconsMap.icons.get(lr.getCurrentConditions().getCondition());

							city.provinceCode = lr.getProvinceCode();

							// Info models are filled here in response order, and only for cities
							// the server returned, so they can hold fewer entries than the id
							// arrays.
							if (city.type == TipoCiudad.ULTIMAS)
							{
								lastCitiesInfo.addCityId(city.cityId + "");
								lastCitiesInfo.addCityNames(city.title);
								lastCitiesInfo.addProvinceCodes(city.provinceCode);
								lastCitiesInfo.addProvinceNames(city.provinceName);
							}
							else if (city.type == TipoCiudad.FAVORITAS)
							{
								favoritesCitiesInfo.addCityId(city.cityId + "");
								favoritesCitiesInfo.addCityNames(city.title);
								favoritesCitiesInfo.addProvinceCodes(city.provinceCode);
								favoritesCitiesInfo.addProvinceNames(city.provinceName);
							}

						}
					}
				}
			}

			adapter.notifyDataSetChanged();
		}

		// Runs even for a null response so the list and dialog are never left in the loading
		// state.
		list.setVisibility(View.VISIBLE);

		if (pd != null)
		{
			pd.dismiss();
		}
	}

	protected void updateSearchList(BaseResponse response)
	{
		ResultSearchItem ciudad;

		// Results are cleared first so a click position in the search list always matches the
		// latest response.
		results.clear();
		TextSearchResponse tsr = (TextSearchResponse) response;

		if (tsr != null)
		{
			for (TextSearchElement el : tsr.getElements())
			{
				ciudad = new ResultSearchItem(el.getName(), el.getProvinceId(), "", el.getId(), el.getProvinceOrcountryName(), el.getIcon(), el.getTemp());

				results.add(ciudad);
			}
			// A new adapter per response replaces whatever results were shown for the earlier
			// term.
			ResultSearchAdapter resultsAdapter = new ResultSearchAdapter(this, results);
			resultsList.setAdapter(resultsAdapter);
		}
	}

}
