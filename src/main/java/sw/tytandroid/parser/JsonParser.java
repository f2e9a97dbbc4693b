/*
 * Builds typed response objects from the web service's JSON text. parseResponse reads the text
 * into one JSONObject, rejects it when it holds an error key, then lets the numeric code pick one
 * private builder. Each builder reads its keys with org.json getters and fills model and response
 * objects through their setters, reusing shared builders for conditions, hour rows, images,
 * name/value pairs, map elements and warning days. Required keys are read with get methods, so a
 * missing or mistyped one throws JSONException, which parseResponse turns into null for the whole
 * answer. The parser keeps no state between calls.
 */
package sw.tytandroid.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sw.tytandroid.models.AdvancedInfoElement;
import sw.tytandroid.models.BeachDayElement;
import sw.tytandroid.models.CoastListElement;
import sw.tytandroid.models.CurrentConditionsElement;
import sw.tytandroid.models.DailyForecastElement;
import sw.tytandroid.models.HourForecastElement;
import sw.tytandroid.models.ImageListElement;
import sw.tytandroid.models.LocalityBeachElement;
import sw.tytandroid.models.MapElement;
import sw.tytandroid.models.ProvinceElement;
import sw.tytandroid.models.SkiResortElement;
import sw.tytandroid.models.TextSearchElement;
import sw.tytandroid.models.WarningDayElement;
import sw.tytandroid.models.WarningElement;
import sw.tytandroid.models.WarningListElement;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.BeachLocalitiesListResponse;
import sw.tytandroid.webservices.BeachPerLocalityElement;
import sw.tytandroid.webservices.BeachResponse;
import sw.tytandroid.webservices.BeachsPerLocalityResponse;
import sw.tytandroid.webservices.CoastDataResponse;
import sw.tytandroid.webservices.CoastsListResponse;
import sw.tytandroid.webservices.EventDetailResponse;
import sw.tytandroid.webservices.EventsTypeListResponse;
import sw.tytandroid.webservices.ForecastResponse;
import sw.tytandroid.webservices.GeoSearchResponse;
import sw.tytandroid.webservices.LocalityListResponse;
import sw.tytandroid.webservices.LocalityResponse;
import sw.tytandroid.webservices.MapResponse;
import sw.tytandroid.webservices.MapsListResponse;
import sw.tytandroid.webservices.ProvincesListResponse;
import sw.tytandroid.webservices.SkiResortResponse;
import sw.tytandroid.webservices.SkiResortsListResponse;
import sw.tytandroid.webservices.TextSearchResponse;
import sw.tytandroid.webservices.TipResponse;
import sw.tytandroid.webservices.WarningDetailResponse;

/**
 * Turns the web service's JSON answers into response objects; the format is in JSON_FORMAT.md
 * beside this file.
 */
public class JsonParser {

	/**
	 * code selects the answer type (1 forecast, 2 locality, 3 skiResortsList, 4 skiResort,
	 * 5 spanishProvincesIslandsList, 6 beachLocalitiesList, 7 coastsList, 8 coast, 9 textSearch,
	 * 10 geoSearch, 12 beach, 14 mapsList, 15 map, 16 beachesList, 17 warningsList, 18 tipsList,
	 * 20 eventsList, 21 event). Returns null when the text is not a valid answer, is an error
	 * answer or the code is unknown.
	 */
	public BaseResponse parseResponse(String json, int code) {
		// A null text ends here with null, before it would reach JSONObject.
		if (json == null)
			return null;
		try {
			// Throws JSONException when the text is not a JSON object, and the catch below turns
			// that into null.
			JSONObject o = new JSONObject(json);
			// Any answer with an error key, whatever its value, counts as failed and yields null.
			if (o.has("error"))
				return null;
			// Codes 11, 13 and 19, and any other number not listed, fall to default and yield
			// null.
			switch (code) {
			case 1: return parseForecast(o);
			case 2: return parseLocalityList(o);
			case 3: return parseSkiResortsList(o);
			case 4: return parseSkiResort(o);
			case 5: return parseProvincesList(o);
			case 6: return parseBeachLocalitiesList(o);
			case 7: return parseCoastsList(o);
			case 8: return parseCoastData(o);
			case 9: return parseTextSearch(o);
			// A position search fills a GeoSearchResponse through the same locality builder, so
			// its answer must carry the locality keys at its top level.
			case 10: return parseLocality(o, new GeoSearchResponse());
			case 12: return parseBeach(o);
			case 14: return parseMapsList(o);
			case 15: return parseMap(o);
			case 16: return parseBeachsPerLocality(o);
			case 17: return parseWarnings(o);
			case 18: return parseTip(o);
			case 20: return parseEventsList(o);
			case 21: return parseEvent(o);
			default: return null;
			}
		} catch (JSONException e) {
			// Every builder lets JSONException rise to here; one bad key anywhere in the answer
			// discards the whole response after printing the stack trace.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Requires name, url, currentConditions, both hourly arrays and dailyForecast; any of the
	 * arrays may be empty, which gives an empty list.
	 */
	private ForecastResponse parseForecast(JSONObject o) throws JSONException {
		ForecastResponse r = new ForecastResponse();
		r.setName(o.getString("name"));
		r.setUrl(o.getString("url"));
		// parseConditions only requires temp and condition, so the optional condition keys may be
		// absent.
		r.setCcf(parseConditions(o.getJSONObject("currentConditions")));
		r.setHourlyForecast(parseHours(o.getJSONArray("hourlyForecast")));
		r.setThreeHourlyForecast(parseHours(o.getJSONArray("threeHourlyForecast")));
		ArrayList<DailyForecastElement> days = new ArrayList<DailyForecastElement>();
		JSONArray a = o.getJSONArray("dailyForecast");
		// Days keep array order, and every key of a day is required.
		for (int i = 0; i < a.length(); i++) {
			JSONObject d = a.getJSONObject(i);
			DailyForecastElement e = new DailyForecastElement();
			e.setDate(d.getString("date"));
			e.setMaxTemp(d.getInt("maxTemp"));
			e.setMinTemp(d.getInt("minTemp"));
			e.setCondition(d.getString("condition"));
			e.setWindIcon(d.getString("windIcon"));
			// Doubles are narrowed to float, so precision beyond about seven significant digits is
			// lost.
			e.setWindSpeed((float) d.getDouble("windSpeed"));
			e.setPrecipitationAmount((float) d.getDouble("precipitationAmount"));
			e.setSunrise(d.getString("sunrise"));
			e.setSunset(d.getString("sunset"));
			e.setMoonPhase(d.getInt("moonPhase"));
			days.add(e);
		}
		r.setDailyForecast(days);
		return r;
	}

	/** temp and condition are required; the other fields only come with a forecast. */
	private CurrentConditionsElement parseConditions(JSONObject o) throws JSONException {
		CurrentConditionsElement e = new CurrentConditionsElement();
		e.setTemp(o.getInt("temp"));
		e.setCondition(o.getString("condition"));
		// optString gives an empty string, not null, when datetime is absent.
		e.setDatetime(o.optString("datetime"));
		// The fallback reads the temp set just above, so temp must be set first; e.g. temp 18 with
		// no feelsLike gives feelsLike 18.
		e.setFeelsLike(o.optInt("feelsLike", e.getTemp()));
		e.setWindIcon(o.optString("windIcon"));
		// A missing windSpeed, or one that can't be read as a number, becomes 0.
		e.setWindSpeed((float) o.optDouble("windSpeed", 0));
		// optInt without a fallback gives 0 when relativeHumidity is missing.
		e.setRelativeHumidity(o.optInt("relativeHumidity"));
		return e;
	}

	/**
	 * Shared by the hourly, three-hourly and event hour lists; rows keep array order and every key
	 * of a row is required.
	 */
	private ArrayList<HourForecastElement> parseHours(JSONArray a) throws JSONException {
		ArrayList<HourForecastElement> list = new ArrayList<HourForecastElement>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject h = a.getJSONObject(i);
			HourForecastElement e = new HourForecastElement();
			e.setDatetime(h.getString("datetime"));
			e.setTemp(h.getInt("temp"));
			e.setCondition(h.getString("condition"));
			e.setWindIcon(h.getString("windIcon"));
			e.setWindSpeed((float) h.getDouble("windSpeed"));
			e.setPrecipitationAmount((float) h.getDouble("precipitationAmount"));
			list.add(e);
		}
		return list;
	}

	/**
	 * Each element of localities goes through parseLocality into its own LocalityResponse, in
	 * array order.
	 */
	private LocalityListResponse parseLocalityList(JSONObject o) throws JSONException {
		ArrayList<LocalityResponse> list = new ArrayList<LocalityResponse>();
		JSONArray a = o.getJSONArray("localities");
		for (int i = 0; i < a.length(); i++)
			list.add(parseLocality(a.getJSONObject(i), new LocalityResponse()));
		LocalityListResponse r = new LocalityListResponse();
		r.setList(list);
		return r;
	}

	/**
	 * Fills and returns the object it is handed, which lets callers pass a LocalityResponse or its
	 * subtype GeoSearchResponse.
	 */
	private LocalityResponse parseLocality(JSONObject o, LocalityResponse r) throws JSONException {
		r.setId(o.getInt("id"));
		r.setName(o.getString("name"));
		r.setProvinceCode(o.getString("provinceCode"));
		r.setProvinceName(o.getString("provinceName"));
		// isNull is true both for a missing key and for an explicit JSON null, and either gives a
		// null label; any other value is read as a string.
		r.setProvinceLabel(o.isNull("provinceLabel") ? null : o.getString("provinceLabel"));
		r.setCountryName(o.getString("countryName"));
		// currentConditions is required here and read by the same rules as a forecast's.
		r.setCurrentConditions(parseConditions(o.getJSONObject("currentConditions")));
		return r;
	}

	/**
	 * Resorts keep answer order with sortByZone left false, so they compare by name until a caller
	 * sets the flag.
	 */
	private SkiResortsListResponse parseSkiResortsList(JSONObject o) throws JSONException {
		ArrayList<SkiResortElement> list = new ArrayList<SkiResortElement>();
		JSONArray a = o.getJSONArray("skiResorts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			SkiResortElement e = new SkiResortElement();
			e.setId(s.getInt("id"));
			e.setName(s.getString("name"));
			e.setZoneName(s.getString("zoneName"));
			e.setStatus(s.getString("status"));
			e.setUrl(s.getString("url"));
			list.add(e);
		}
		SkiResortsListResponse r = new SkiResortsListResponse();
		r.setSkiResortsList(list);
		return r;
	}

	/**
	 * A single resort, with all ten keys required.
	 */
	private SkiResortResponse parseSkiResort(JSONObject o) throws JSONException {
		SkiResortResponse r = new SkiResortResponse();
		r.setName(o.getString("name"));
		r.setStatus(o.getString("status"));
		r.setRunsTotal(o.getInt("runsTotal"));
		r.setLiftsOpen(o.getInt("liftsOpen"));
		r.setTotalLifts(o.getInt("totalLifts"));
		r.setMaxThickness(o.getInt("maxThickness"));
		r.setMinThickness(o.getInt("minThickness"));
		r.setSurface(o.getString("surface"));
		r.setSnowLast24h(o.getInt("snowLast24h"));
		r.setForecastId(o.getInt("forecastId"));
		return r;
	}

	/**
	 * Each province needs all five keys, urlWarnings included, or the whole answer is dropped.
	 */
	private ProvincesListResponse parseProvincesList(JSONObject o) throws JSONException {
		ArrayList<ProvinceElement> list = new ArrayList<ProvinceElement>();
		JSONArray a = o.getJSONArray("provinces");
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			ProvinceElement e = new ProvinceElement();
			e.setId(p.getString("id"));
			e.setName(p.getString("name"));
			e.setNumBeaches(p.getInt("numBeaches"));
			e.setNumWarnings(p.getInt("numWarnings"));
			e.setUrlWarnings(p.getString("urlWarnings"));
			list.add(e);
		}
		ProvincesListResponse r = new ProvincesListResponse();
		r.setProvinceList(list);
		return r;
	}

	/**
	 * Localities with beaches, in answer order; code and provinceId stay strings.
	 */
	private BeachLocalitiesListResponse parseBeachLocalitiesList(JSONObject o) throws JSONException {
		ArrayList<LocalityBeachElement> list = new ArrayList<LocalityBeachElement>();
		JSONArray a = o.getJSONArray("localities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject l = a.getJSONObject(i);
			LocalityBeachElement e = new LocalityBeachElement();
			e.setCode(l.getString("code"));
			e.setName(l.getString("name"));
			e.setProvinceId(l.getString("provinceId"));
			e.setNumBeaches(l.getInt("numBeaches"));
			list.add(e);
		}
		BeachLocalitiesListResponse r = new BeachLocalitiesListResponse();
		r.setLocalityBeachList(list);
		return r;
	}

	/**
	 * Each coast needs both id and name; an empty coasts array gives an empty list.
	 */
	private CoastsListResponse parseCoastsList(JSONObject o) throws JSONException {
		ArrayList<CoastListElement> list = new ArrayList<CoastListElement>();
		JSONArray a = o.getJSONArray("coasts");
		for (int i = 0; i < a.length(); i++) {
			CoastListElement e = new CoastListElement();
			e.setId(a.getJSONObject(i).getString("id"));
			e.setName(a.getJSONObject(i).getString("name"));
			list.add(e);
		}
		CoastsListResponse r = new CoastsListResponse();
		r.setCoastsList(list);
		return r;
	}

	/**
	 * url and images are both required; the images go through the shared parseImages.
	 */
	private CoastDataResponse parseCoastData(JSONObject o) throws JSONException {
		CoastDataResponse r = new CoastDataResponse();
		r.setUrl(o.getString("url"));
		r.setImageList(parseImages(o.getJSONArray("images")));
		return r;
	}

	/**
	 * Used by coast and map answers; frames keep array order and each needs name and src.
	 */
	private ArrayList<ImageListElement> parseImages(JSONArray a) throws JSONException {
		ArrayList<ImageListElement> list = new ArrayList<ImageListElement>();
		for (int i = 0; i < a.length(); i++) {
			ImageListElement e = new ImageListElement();
			e.setName(a.getJSONObject(i).getString("name"));
			e.setSrc(a.getJSONObject(i).getString("src"));
			list.add(e);
		}
		return list;
	}

	/**
	 * Search results in answer order; all six keys are required for each result.
	 */
	private TextSearchResponse parseTextSearch(JSONObject o) throws JSONException {
		ArrayList<TextSearchElement> list = new ArrayList<TextSearchElement>();
		JSONArray a = o.getJSONArray("results");
		for (int i = 0; i < a.length(); i++) {
			JSONObject t = a.getJSONObject(i);
			TextSearchElement e = new TextSearchElement();
			e.setId(t.getInt("id"));
			e.setName(t.getString("name"));
			e.setProvinceId(t.getString("provinceId"));
			// The JSON key spells Country with a capital C, unlike the setter name.
			e.setProvinceOrcountryName(t.getString("provinceOrCountryName"));
			e.setIcon(t.getString("icon"));
			e.setTemp(t.getInt("temp"));
			list.add(e);
		}
		TextSearchResponse r = new TextSearchResponse();
		r.setElements(list);
		return r;
	}

	/**
	 * today and tomorrow may be absent or null, while basicInfo and advancedInfo may not.
	 */
	private BeachResponse parseBeach(JSONObject o) throws JSONException {
		BeachResponse r = new BeachResponse();
		// A missing or null day leaves null in the response, so readers of today or tomorrow must
		// expect null.
		r.setToday(o.isNull("today") ? null : parseBeachDay(o.getJSONObject("today")));
		r.setTomorrow(o.isNull("tomorrow") ? null : parseBeachDay(o.getJSONObject("tomorrow")));
		// basicInfo is an array of name/value objects, turned into an ordered map.
		r.setBasicInfo(parsePairs(o.getJSONArray("basicInfo")));
		ArrayList<AdvancedInfoElement> groups = new ArrayList<AdvancedInfoElement>();
		// Each group keeps its name and its own ordered map of rows, in answer order.
		JSONArray a = o.getJSONArray("advancedInfo");
		for (int i = 0; i < a.length(); i++) {
			AdvancedInfoElement e = new AdvancedInfoElement();
			e.setGroupName(a.getJSONObject(i).getString("groupName"));
			e.setGroupData(parsePairs(a.getJSONObject(i).getJSONArray("groupData")));
			groups.add(e);
		}
		r.setAdvancedInfo(groups);
		return r;
	}

	/**
	 * All eight keys of a beach day are required, so a day that is present but incomplete fails
	 * the whole beach answer.
	 */
	private BeachDayElement parseBeachDay(JSONObject o) throws JSONException {
		BeachDayElement e = new BeachDayElement();
		e.setMaxTemp(o.getInt("maxTemp"));
		e.setWaterTemp(o.getInt("waterTemp"));
		e.setWindMorning(o.getString("windMorning"));
		e.setWindAfternoon(o.getString("windAfternoon"));
		e.setWavesMorning(o.getString("wavesMorning"));
		e.setWavesAfternoon(o.getString("wavesAfternoon"));
		e.setConditionMorningCode(o.getString("conditionMorningCode"));
		e.setConditionAfternoonCode(o.getString("conditionAfternoonCode"));
		return e;
	}

	/**
	 * LinkedHashMap keeps first-insertion order, and a repeated name keeps its first position but
	 * takes the later value; e.g. [a=1, b=2, a=3] gives a=3, b=2 in that order.
	 */
	private LinkedHashMap<String, String> parsePairs(JSONArray a) throws JSONException {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < a.length(); i++)
			map.put(a.getJSONObject(i).getString("name"), a.getJSONObject(i).getString("value"));
		return map;
	}

	/**
	 * Each entry goes through parseMapElement, so an entry without url reads as an empty string.
	 */
	private MapsListResponse parseMapsList(JSONObject o) throws JSONException {
		ArrayList<MapElement> list = new ArrayList<MapElement>();
		JSONArray a = o.getJSONArray("maps");
		for (int i = 0; i < a.length(); i++)
			list.add(parseMapElement(a.getJSONObject(i)));
		MapsListResponse r = new MapsListResponse();
		r.setMapsList(list);
		return r;
	}

	private MapElement parseMapElement(JSONObject o) throws JSONException {
		MapElement e = new MapElement();
		e.setZoneId(o.getString("zoneId"));
		e.setZoneName(o.getString("zoneName"));
		e.setTypeString(o.getString("typeString"));
		// optString returns an empty string when url is missing instead of throwing, so the key is
		// optional.
		e.setUrl(o.optString("url"));
		return e;
	}

	/**
	 * Needs a map object and an images array; the map's zoneId, zoneName and typeString are
	 * required and its url is optional.
	 */
	private MapResponse parseMap(JSONObject o) throws JSONException {
		MapResponse r = new MapResponse();
		r.setMap(parseMapElement(o.getJSONObject("map")));
		r.setImageList(parseImages(o.getJSONArray("images")));
		return r;
	}

	/**
	 * Beaches of one locality in answer order, with all four keys read as strings.
	 */
	private BeachsPerLocalityResponse parseBeachsPerLocality(JSONObject o) throws JSONException {
		ArrayList<BeachPerLocalityElement> list = new ArrayList<BeachPerLocalityElement>();
		JSONArray a = o.getJSONArray("beaches");
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = a.getJSONObject(i);
			BeachPerLocalityElement e = new BeachPerLocalityElement();
			e.setId(b.getString("id"));
			e.setName(b.getString("name"));
			e.setProvinceCode(b.getString("provinceCode"));
			e.setLocalityCode(b.getString("localityCode"));
			list.add(e);
		}
		BeachsPerLocalityResponse r = new BeachsPerLocalityResponse();
		r.setBeachsPerLocality(list);
		return r;
	}

	/**
	 * All three days are required objects, even when they hold no warnings.
	 */
	private WarningDetailResponse parseWarnings(JSONObject o) throws JSONException {
		WarningDetailResponse r = new WarningDetailResponse();
		r.setToday(parseWarningDay(o.getJSONObject("today")));
		r.setTomorrow(parseWarningDay(o.getJSONObject("tomorrow")));
		r.setPastTomorrow(parseWarningDay(o.getJSONObject("pastTomorrow")));
		return r;
	}

	/**
	 * Builds the day's warnings in array order, wraps them in a WarningListElement, then pairs
	 * that with the count.
	 */
	private WarningDayElement parseWarningDay(JSONObject o) throws JSONException {
		ArrayList<WarningElement> list = new ArrayList<WarningElement>();
		JSONArray a = o.getJSONArray("warnings");
		for (int i = 0; i < a.length(); i++) {
			JSONObject w = a.getJSONObject(i);
			WarningElement e = new WarningElement();
			e.setSource(w.getString("source"));
			e.setStartTime(w.getString("startTime"));
			e.setTypeName(w.getString("typeName"));
			e.setWhere(w.getString("where"));
			e.setRiskName(w.getString("riskName"));
			e.setRiskLevelId(w.getInt("riskLevelId"));
			list.add(e);
		}
		WarningListElement warnings = new WarningListElement();
		warnings.setList(list);
		WarningDayElement day = new WarningDayElement();
		// The count is read from the answer as given, not computed from the size of the list.
		day.setCountWarnings(o.getInt("countWarnings"));
		day.setList(warnings);
		return day;
	}

	/**
	 * A tip needs title, description and imgHiSrc.
	 */
	private TipResponse parseTip(JSONObject o) throws JSONException {
		TipResponse r = new TipResponse();
		r.setTitle(o.getString("title"));
		r.setDescription(o.getString("description"));
		r.setImgHiSrc(o.getString("imgHiSrc"));
		return r;
	}

	/**
	 * Events in answer order; id and localityId are ints, while startDatetimeTS stays the string
	 * sent.
	 */
	private EventsTypeListResponse parseEventsList(JSONObject o) throws JSONException {
		ArrayList<EventsTypeListResponse.EventTypeItem> list = new ArrayList<EventsTypeListResponse.EventTypeItem>();
		JSONArray a = o.getJSONArray("events");
		for (int i = 0; i < a.length(); i++) {
			JSONObject ev = a.getJSONObject(i);
			EventsTypeListResponse.EventTypeItem e = new EventsTypeListResponse.EventTypeItem();
			e.setId(ev.getInt("id"));
			e.setTitle(ev.getString("title"));
			e.setStartDatetimeTS(ev.getString("startDatetimeTS"));
			e.setLocalityName(ev.getString("localityName"));
			e.setLocalityId(ev.getInt("localityId"));
			e.setProvinceCode(ev.getString("provinceCode"));
			e.setTypeTitle(ev.getString("typeTitle"));
			list.add(e);
		}
		EventsTypeListResponse r = new EventsTypeListResponse();
		r.setItems(list);
		return r;
	}

	/**
	 * Every field except hourForecast is required.
	 */
	private EventDetailResponse parseEvent(JSONObject o) throws JSONException {
		EventDetailResponse r = new EventDetailResponse();
		r.setTitle(o.getString("title"));
		r.setStartDatetimeTS(o.getString("startDatetimeTS"));
		r.setLocalityName(o.getString("localityName"));
		r.setLocalityId(o.getInt("localityId"));
		r.setProvinceCode(o.getString("provinceCode"));
		r.setProvinceName(o.getString("provinceName"));
		r.setTypeTitle(o.getString("typeTitle"));
		r.setUrl(o.getString("url"));
		r.setDescription(o.getString("description"));
		r.setMaxDay(o.getInt("maxDay"));
		r.setMinDay(o.getInt("minDay"));
		r.setWindDay(o.getInt("windDay"));
		// rainDay is narrowed from double to float, like the other amounts.
		r.setRainDay((float) o.getDouble("rainDay"));
		r.setWindIconDay(o.getString("windIconDay"));
		r.setForecastIcon(o.getString("forecastIcon"));
		// A missing or null hourForecast gives null; rows that are present follow the parseHours
		// rules, so one bad row fails the whole event.
		r.setHourForecast(o.isNull("hourForecast") ? null : parseHours(o.getJSONArray("hourForecast")));
		return r;
	}
}
