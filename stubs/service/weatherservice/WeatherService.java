// Stand-in for the weather web service that the app calls (the real one can't be had here).
// A small HTTP server for the tests: it serves every call of the service (DESIGN.md's table, JSON as
// in src/main/java/sw/tytandroid/parser/JSON_FORMAT.md) for all of the app's hosts, which reach it
// through the JVM's proxy setting, and computes each answer from its data set in weatherdata/.
// Signatures are not checked.
package weatherservice;

import static weatherservice.Json.list;
import static weatherservice.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class WeatherService {
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");
	private static final String[] WEEKDAYS = { "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom" };
	private static final String[] RISKS = { "Verde", "Amarillo", "Naranja", "Rojo", "Rojo" };
	private static final String PAGES = "http://forecastsite.example/";
	private static final String IMAGES = "http://maps-api.example/img/";
	private static final Map<String, String> MAP_TYPES = new LinkedHashMap<String, String>();
	static {
		MAP_TYPES.put("lluvia", "Lluvia");
		MAP_TYPES.put("nubes", "Nubes");
		MAP_TYPES.put("presion", "Presión");
		MAP_TYPES.put("satelite", "Satélite");
		MAP_TYPES.put("temperatura", "Temperatura");
	}
	private static final List<String> COAST_MAPS = Arrays.asList("olas", "viento", "temperatura-del-agua");

	private static HttpServer server;

	/** Starts the service once (later calls only return its port) and points the JVM's HTTP proxy at it. */
	public static synchronized int start() {
		if (server == null) {
			try {
				final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				s.createContext("/", WeatherService::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "weather-service");
					t.setDaemon(true);
					return t;
				}));
				// Started from a daemon thread, so that the server's own thread is a daemon too.
				Thread starter = new Thread(s::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				server = s;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Unlike a real host, this server receives every plain http request of the JVM. Only
			// http.proxyHost is set, so https connections still go out directly.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start());
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/img/")) {
				body = image(path.substring(5));
				type = "image/png";
			} else {
				body = Json.write(answer(path, query(ex.getRequestURI().getRawQuery()))).getBytes(StandardCharsets.UTF_8);
			}
		} catch (IllegalArgumentException e) {
			status = e instanceof NumberFormatException || e.getMessage().startsWith("missing") ? 400 : 404;
			body = Json.write(obj("error", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private static String param(Map<String, String> q, String name) {
		String value = q.get(name);
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException("missing parameter " + name);
		return value;
	}

	private static <T> T found(T value, String what) {
		if (value == null)
			throw new IllegalArgumentException("unknown " + what);
		return value;
	}

	private static byte[] image(String name) throws IOException {
		InputStream in = name.matches("[a-z_-]+\\.png") ? Data.open("img/" + name) : null;
		found(in, "image " + name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Object answer(String path, Map<String, String> q) {
		switch (path) {
		case "/api/forecast.json":
			return forecast(param(q, "id"));
		case "/api/locality.json":
			List<Object> localities = list();
			for (String id : param(q, "id").split(","))
				if (city(id) != null)
					localities.add(locality(city(id)));
			return obj("localities", localities);
		case "/api/geoSearch.json":
			return locality(nearest(Double.parseDouble(param(q, "lat")), Double.parseDouble(param(q, "lon"))));
		case "/api/textSearch.json":
			return textSearch(param(q, "q"));
		case "/api/skiResortsList.json":
			List<Object> resorts = list();
			for (String[] r : Data.skiResorts)
				resorts.add(obj("id", Integer.parseInt(r[0]), "name", r[1], "zoneName", r[2], "status", r[3], "url", PAGES + "esqui/" + r[0]));
			return obj("skiResorts", resorts);
		case "/api/skiResort.json":
			String[] r = found(Data.find(Data.skiResorts, 0, param(q, "id")), "ski resort");
			return obj("id", Integer.parseInt(r[0]), "name", r[1], "status", r[3], "runsTotal", Integer.parseInt(r[5]),
					"liftsOpen", Integer.parseInt(r[6]), "totalLifts", Integer.parseInt(r[7]), "maxThickness", Integer.parseInt(r[9]),
					"minThickness", Integer.parseInt(r[8]), "surface", r[10], "snowLast24h", Integer.parseInt(r[11]), "forecastId", Integer.parseInt(r[4]));
		case "/api/spanishProvincesIslandsList.json":
			List<Object> provinces = list();
			for (String[] p : Data.provinces)
				provinces.add(obj("id", p[0], "name", p[1], "numBeaches", Data.filter(Data.beaches, 2, p[0]).size(),
						"numWarnings", Data.filter(Data.warnings, 0, p[0]).size(), "urlWarnings", PAGES + "avisos/" + p[0]));
			return obj("provinces", provinces);
		case "/api/beachLocalitiesList.json":
			return beachLocalities(param(q, "provinceCode"));
		case "/api/beachesList.json":
			String province = found(Data.find(Data.provinces, 0, param(q, "provinceCode")), "province")[0];
			String locality = param(q, "localityCode");
			List<Object> beaches = list();
			for (String[] b : Data.filter(Data.beaches, 2, province))
				if (b[3].equals(locality))
					beaches.add(obj("id", b[0], "name", b[1], "provinceCode", b[2], "localityCode", b[3]));
			return obj("beaches", beaches);
		case "/api/beach.json":
			return beach(found(Data.find(Data.beaches, 0, param(q, "id")), "beach"));
		case "/api/coastsList.json":
			List<Object> coasts = list();
			for (String[] c : Data.coasts)
				coasts.add(obj("id", c[0], "name", c[1]));
			return obj("coasts", coasts);
		case "/api/coast.json":
			String coast = found(Data.find(Data.coasts, 0, param(q, "coastId")), "coast")[0];
			String mapId = found(COAST_MAPS.contains(param(q, "mapId")) ? q.get("mapId") : null, "coast map");
			return obj("url", PAGES + "costas/" + coast + "/" + mapId, "images", frames(mapId, "coast=" + coast, 6, false));
		case "/api/mapsList.json":
			List<Object> maps = list();
			for (String[] m : Data.maps)
				for (String t : m[2].split(","))
					maps.add(obj("zoneId", m[0], "zoneName", m[1], "typeString", MAP_TYPES.get(t)));
			return obj("maps", maps);
		case "/api/map.json":
			String[] zone = found(Data.find(Data.maps, 0, param(q, "regionCode")), "map region");
			String mapType = found(Arrays.asList(zone[2].split(",")).contains(param(q, "typeCode")) ? q.get("typeCode") : null, "map type");
			return obj("map", obj("zoneId", zone[0], "zoneName", zone[1], "typeString", MAP_TYPES.get(mapType), "url", PAGES + "mapas/" + zone[0] + "/" + mapType),
					"images", frames(mapType, "zone=" + zone[0], 3, mapType.equals("satelite")));
		case "/api/warningsList.json":
			return warnings(found(Data.find(Data.provinces, 0, param(q, "provinceCode")), "province")[0]);
		case "/api/tipsList.json":
			String[] tip = Data.tips.get((int) (LocalDate.now().toEpochDay() % Data.tips.size()));
			return obj("title", tip[0], "description", "<p>" + tip[2] + "</p>", "imgHiSrc", IMAGES + tip[1] + ".png");
		case "/api/eventsList.json":
			List<Object> events = list();
			for (String[] e : sortedEvents())
				events.add(event(e, false));
			return obj("events", events);
		case "/api/event.json":
			return event(found(Data.find(Data.events, 0, param(q, "id")), "event"), true);
		default:
			throw new IllegalArgumentException("unknown call " + path);
		}
	}

	private static Weather city(String id) {
		String[] c = Data.find(Data.cities, 0, id.trim());
		return c == null ? null : new Weather(c);
	}

	private static LocalDateTime now() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
	}

	private static Map<String, Object> conditions(Weather w, LocalDateTime t) {
		return obj("datetime", DATETIME.format(t), "temp", w.temp(t), "feelsLike", w.feelsLike(t), "condition", w.symbol(t),
				"windIcon", w.windIcon(t), "windSpeed", w.windSpeed(t), "relativeHumidity", w.humidity(t));
	}

	/** A forecast row for the hours from t, with the precipitation of all of them. */
	private static Map<String, Object> hour(Weather w, LocalDateTime t, int hours) {
		double rain = 0;
		for (int i = 0; i < hours; i++)
			rain += w.precipitation(t.plusHours(i));
		return obj("datetime", DATETIME.format(t), "temp", w.temp(t), "condition", w.symbol(t), "windIcon", w.windIcon(t),
				"windSpeed", w.windSpeed(t), "precipitationAmount", rain);
	}

	private static Object forecast(String id) {
		Weather w = found(city(id), "city");
		LocalDateTime now = now();
		LocalDate today = now.toLocalDate();
		List<Object> hourly = list(), threeHourly = list(), daily = list();
		// From the current hour to 23:00 of the day after tomorrow, with at most two midnights.
		LocalDateTime t = now.truncatedTo(ChronoUnit.HOURS);
		for (t = t.getHour() == 0 ? t.plusHours(1) : t; t.isBefore(today.plusDays(3).atStartOfDay()); t = t.plusHours(1))
			hourly.add(hour(w, t, 1));
		for (t = today.plusDays(3).atStartOfDay(); t.isBefore(today.plusDays(5).atStartOfDay()); t = t.plusHours(3))
			threeHourly.add(hour(w, t, 3));
		for (int d = 0; d <= 7; d++) {
			LocalDate day = today.plusDays(d);
			LocalDateTime afternoon = day.atTime(14, 0);
			daily.add(obj("date", day.toString(), "maxTemp", w.maxTemp(day), "minTemp", w.minTemp(day), "condition", w.symbol(afternoon, false),
					"windIcon", w.windIcon(afternoon), "windSpeed", w.windSpeed(afternoon), "precipitationAmount", w.dayPrecipitation(day),
					"sunrise", HOUR.format(w.sunrise(day)), "sunset", HOUR.format(w.sunset(day)), "moonPhase", Weather.moonPhase(day)));
		}
		return obj("id", Integer.parseInt(w.city[0]), "name", w.city[1], "url", PAGES + "tiempo/" + w.city[0], "currentConditions", conditions(w, now),
				"hourlyForecast", hourly, "threeHourlyForecast", threeHourly, "dailyForecast", daily);
	}

	private static Object locality(Weather w) {
		String province = Data.provinceName(w.city[2]);
		return obj("id", Integer.parseInt(w.city[0]), "name", w.city[1], "provinceCode", w.city[2], "provinceName", province,
				"provinceLabel", province, "countryName", "España", "currentConditions", conditions(w, now()));
	}

	private static Weather nearest(double lat, double lon) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] c : Data.cities) {
			double dy = Double.parseDouble(c[3]) - lat;
			double dx = (Double.parseDouble(c[4]) - lon) * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = c;
			}
		}
		return new Weather(best);
	}

	/** Lower case without accents, for searching. */
	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	private static Object textSearch(String text) {
		List<Object> results = list();
		LocalDateTime now = now();
		for (String[] c : Data.cities)
			if (plain(c[1]).contains(plain(text))) {
				Weather w = new Weather(c);
				results.add(obj("id", Integer.parseInt(c[0]), "name", c[1], "provinceId", c[2], "provinceOrCountryName", Data.provinceName(c[2]),
						"icon", w.symbol(now), "temp", w.temp(now)));
			}
		return obj("results", results);
	}

	private static Object beachLocalities(String provinceCode) {
		found(Data.find(Data.provinces, 0, provinceCode), "province");
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String[] b : Data.filter(Data.beaches, 2, provinceCode))
			counts.put(b[3], counts.containsKey(b[3]) ? counts.get(b[3]) + 1 : 1);
		List<Object> localities = list();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			localities.add(obj("code", e.getKey(), "name", Data.find(Data.cities, 0, e.getKey())[1], "provinceId", provinceCode, "numBeaches", e.getValue()));
		return obj("localities", localities);
	}

	private static String windWord(int force) {
		return force <= 1 ? "calma" : force <= 3 ? "flojo" : force <= 5 ? "moderado" : "fuerte";
	}

	private static String wavesWord(int force) {
		return force <= 1 ? "calma" : force <= 2 ? "rizada" : force <= 4 ? "marejadilla" : "marejada";
	}

	private static Object beachDay(Weather w, LocalDate day) {
		LocalDateTime morning = day.atTime(10, 0), afternoon = day.atTime(16, 0);
		return obj("maxTemp", w.maxTemp(day), "waterTemp", w.waterTemp(day), "windMorning", windWord(w.windForce(morning)),
				"windAfternoon", windWord(w.windForce(afternoon)), "wavesMorning", wavesWord(w.windForce(morning)),
				"wavesAfternoon", wavesWord(w.windForce(afternoon)), "conditionMorningCode", w.symbol(morning, false),
				"conditionAfternoonCode", w.symbol(afternoon, false));
	}

	private static Object beach(String[] b) {
		Weather w = city(b[3]);
		LocalDate today = LocalDate.now();
		List<Object> services = list();
		for (String s : b[8].split(", "))
			services.add(obj("name", s, "value", "Sí"));
		return obj("today", beachDay(w, today), "tomorrow", beachDay(w, today.plusDays(1)),
				"basicInfo", Arrays.asList(obj("name", "Nombre", "value", b[1]), obj("name", "Municipio", "value", w.city[1]),
						obj("name", "Longitud", "value", b[4] + " m"), obj("name", "Arena", "value", b[5]),
						obj("name", "Ocupación", "value", b[6]), obj("name", "Bandera azul", "value", b[7].equals("1") ? "Sí" : "No")),
				"advancedInfo", Arrays.asList(obj("groupName", "Servicios", "groupData", services),
						obj("groupName", "Observaciones", "groupData", Arrays.asList(obj("name", "Texto", "value", b[9])))));
	}

	/** Image frames of a map: every step hours from the current hour on, or up to it for past images. */
	private static Object frames(String image, String what, int step, boolean past) {
		List<Object> images = list();
		LocalDateTime first = now().truncatedTo(ChronoUnit.HOURS);
		if (past)
			first = first.minusHours(5L * step);
		for (int i = 0; i < 6; i++) {
			LocalDateTime t = first.plusHours((long) i * step);
			images.add(obj("name", WEEKDAYS[t.getDayOfWeek().getValue() - 1] + " " + HOUR.format(t),
					"src", IMAGES + image + ".png?" + what + "&frame=" + i));
		}
		return images;
	}

	private static Object warnings(String province) {
		Map<String, Object> days = new LinkedHashMap<String, Object>();
		String[] names = { "today", "tomorrow", "pastTomorrow" };
		for (int d = 0; d < 3; d++) {
			List<Object> list = list();
			for (String[] w : Data.filter(Data.warnings, 0, province))
				if (Integer.parseInt(w[1]) == d)
					list.add(obj("source", "Servicio meteorológico", "startTime", w[2], "typeName", w[3], "where", w[4],
							"riskName", RISKS[Integer.parseInt(w[5])], "riskLevelId", Integer.parseInt(w[5])));
			days.put(names[d], obj("countWarnings", list.size(), "warnings", list));
		}
		return days;
	}

	private static LocalDateTime eventStart(String[] e) {
		return LocalDate.now().plusDays(Integer.parseInt(e[4])).atTime(LocalTime.parse(e[5]));
	}

	private static List<String[]> sortedEvents() {
		List<String[]> events = new ArrayList<String[]>(Data.events);
		events.sort(Comparator.comparing(WeatherService::eventStart));
		return events;
	}

	private static Object event(String[] e, boolean detail) {
		Weather w = city(e[3]);
		LocalDateTime start = eventStart(e);
		Map<String, Object> event = obj("id", Integer.parseInt(e[0]), "title", e[1],
				"startDatetimeTS", String.valueOf(start.atZone(ZoneId.systemDefault()).toEpochSecond()), "localityName", w.city[1],
				"localityId", Integer.parseInt(w.city[0]), "provinceCode", w.city[2], "typeTitle", e[2]);
		if (detail) {
			LocalDate day = start.toLocalDate();
			List<Object> hours = null;
			if (!day.isAfter(LocalDate.now().plusDays(2))) {
				hours = list();
				for (int h = 0; h < 24; h++)
					hours.add(hour(w, day.atTime(h, 0), 1));
			}
			event.putAll(obj("provinceName", Data.provinceName(w.city[2]), "url", e[6], "description", "<p>" + e[7] + "</p>",
					"maxDay", w.maxTemp(day), "minDay", w.minTemp(day), "windDay", (int) Math.round(w.windSpeed(start)),
					"rainDay", w.dayPrecipitation(day), "windIconDay", w.windIcon(start), "forecastIcon", w.symbol(start),
					"hourForecast", hours));
		}
		return event;
	}
}
