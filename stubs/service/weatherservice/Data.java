// Part of the stand-in for the weather web service (used by the tests): its data set, read from
// the text files in weatherdata/ on the class path (one record a line, fields split by '|').
package weatherservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Data {
	static final List<String[]> provinces = read("provinces");	// code|name
	static final List<String[]> cities = read("cities");		// id|name|provinceCode|lat|lon|altitude
	static final List<String[]> beaches = read("beaches");		// id|name|provinceCode|cityId|length|sand|occupancy|blueFlag|services|observations
	static final List<String[]> skiResorts = read("skiresorts");	// id|name|zone|status|cityId|runs|liftsOpen|lifts|min|max|surface|last24h
	static final List<String[]> events = read("events");		// id|title|type|cityId|days|hour|url|description
	static final List<String[]> warnings = read("warnings");	// provinceCode|day|start|type|where|riskLevel
	static final List<String[]> maps = read("maps");			// code|name|types
	static final List<String[]> coasts = read("coasts");		// id|name
	static final List<String[]> tips = read("tips");			// title|image|text

	private Data() {}

	static InputStream open(String name) {
		return Data.class.getResourceAsStream("/weatherdata/" + name);
	}

	private static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name + ".txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;)
				if (!line.isEmpty() && !line.startsWith("#"))
					rows.add(line.split("\\|", -1));
		} catch (IOException e) {
			throw new IllegalStateException("weatherdata/" + name + ".txt", e);
		}
		return rows;
	}

	/** The first row of the table whose column col equals value, or null. */
	static String[] find(List<String[]> table, int col, String value) {
		for (String[] row : table)
			if (row[col].equals(value))
				return row;
		return null;
	}

	static List<String[]> filter(List<String[]> table, int col, String value) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : table)
			if (row[col].equals(value))
				rows.add(row);
		return rows;
	}

	static String provinceName(String code) {
		return find(provinces, 0, code)[1];
	}
}
