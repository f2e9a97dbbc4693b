/*
 * Fills one shared lookup table from string codes to drawable resource ids the first time the
 * class is used, in a static block that pairs parallel arrays index by index. Weather symbols get
 * day and night keys prefixed "d" and "n", wind arrows get a direction plus a force from 0 to 8 in
 * plain and "WHITE_" variants, moon phases get multiples of ten, and humidity drops get "gota"
 * keys. Callers read it with icons.get(code), which returns null for any code not listed.
 */
package sw.tytandroid.icons;

import java.util.HashMap;

import sw.tytandroid.R;

/**
 * Maps the web service's icon codes (weather symbols, wind, moon phases, humidity drops) to drawables.
 */
public class IconsMap {

	/**
	 * Holds 243 keys after the static block: 58 symbol keys, 72 plain and 72 white wind keys, 37
	 * moon keys and 4 drop keys. The groups use distinct key shapes, so none overwrites another.
	 */
	public static HashMap<String, Integer> icons = new HashMap<String, Integer>();

	/**
	 * There are 29 codes, and the day and night arrays below must list their drawables in this
	 * same order and length. A shorter array throws ArrayIndexOutOfBoundsException while the class
	 * initializes, and a shift in order pairs codes with the wrong images.
	 */
	private static final String[] SYMBOLS = { "000", "100", "200", "210", "211", "212", "220", "221", "222", "240", "300", "310", "311", "312", "320", "321", "322", "340", "400", "410", "411", "412", "420", "421", "422", "430", "431", "432", "440" };

	/**
	 * The row order of both wind tables follows this array, so wind[d] and white[d] must be the
	 * rows for DIRECTIONS[d].
	 */
	private static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

	static {
		int[] day = { R.drawable.d000, R.drawable.d100, R.drawable.d200, R.drawable.d210, R.drawable.d211, R.drawable.d212,
			R.drawable.d220, R.drawable.d221, R.drawable.d222, R.drawable.d240, R.drawable.d300, R.drawable.d310,
			R.drawable.d311, R.drawable.d312, R.drawable.d320, R.drawable.d321, R.drawable.d322, R.drawable.d340,
			R.drawable.d400, R.drawable.d410, R.drawable.d411, R.drawable.d412, R.drawable.d420, R.drawable.d421,
			R.drawable.d422, R.drawable.d430, R.drawable.d431, R.drawable.d432, R.drawable.d440 };
		int[] night = { R.drawable.n000, R.drawable.n100, R.drawable.n200, R.drawable.n210, R.drawable.n211, R.drawable.n212,
			R.drawable.n220, R.drawable.n221, R.drawable.n222, R.drawable.n240, R.drawable.n300, R.drawable.n310,
			R.drawable.n311, R.drawable.n312, R.drawable.n320, R.drawable.n321, R.drawable.n322, R.drawable.n340,
			R.drawable.n400, R.drawable.n410, R.drawable.n411, R.drawable.n412, R.drawable.n420, R.drawable.n421,
			R.drawable.n422, R.drawable.n430, R.drawable.n431, R.drawable.n432, R.drawable.n440 };
		for (int i = 0; i < SYMBOLS.length; i++) {
			// For index 3, SYMBOLS[3] is "210", giving the key "d210" for R.drawable.d210 and
			// "n210" for R.drawable.n210.
			icons.put("d" + SYMBOLS[i], day[i]);
			icons.put("n" + SYMBOLS[i], night[i]);
		}

		// Each row needs exactly nine columns, one per force from 0 to 8, or the loop below throws
		// while the class initializes.
		int[][] wind = { { R.drawable.wind_n0, R.drawable.wind_n1, R.drawable.wind_n2, R.drawable.wind_n3, R.drawable.wind_n4, R.drawable.wind_n5, R.drawable.wind_n6, R.drawable.wind_n7, R.drawable.wind_n8 },
			{ R.drawable.wind_ne0, R.drawable.wind_ne1, R.drawable.wind_ne2, R.drawable.wind_ne3, R.drawable.wind_ne4, R.drawable.wind_ne5, R.drawable.wind_ne6, R.drawable.wind_ne7, R.drawable.wind_ne8 },
			{ R.drawable.wind_e0, R.drawable.wind_e1, R.drawable.wind_e2, R.drawable.wind_e3, R.drawable.wind_e4, R.drawable.wind_e5, R.drawable.wind_e6, R.drawable.wind_e7, R.drawable.wind_e8 },
			{ R.drawable.wind_se0, R.drawable.wind_se1, R.drawable.wind_se2, R.drawable.wind_se3, R.drawable.wind_se4, R.drawable.wind_se5, R.drawable.wind_se6, R.drawable.wind_se7, R.drawable.wind_se8 },
			{ R.drawable.wind_s0, R.drawable.wind_s1, R.drawable.wind_s2, R.drawable.wind_s3, R.drawable.wind_s4, R.drawable.wind_s5, R.drawable.wind_s6, R.drawable.wind_s7, R.drawable.wind_s8 },
			{ R.drawable.wind_sw0, R.drawable.wind_sw1, R.drawable.wind_sw2, R.drawable.wind_sw3, R.drawable.wind_sw4, R.drawable.wind_sw5, R.drawable.wind_sw6, R.drawable.wind_sw7, R.drawable.wind_sw8 },
			{ R.drawable.wind_w0, R.drawable.wind_w1, R.drawable.wind_w2, R.drawable.wind_w3, R.drawable.wind_w4, R.drawable.wind_w5, R.drawable.wind_w6, R.drawable.wind_w7, R.drawable.wind_w8 },
			{ R.drawable.wind_nw0, R.drawable.wind_nw1, R.drawable.wind_nw2, R.drawable.wind_nw3, R.drawable.wind_nw4, R.drawable.wind_nw5, R.drawable.wind_nw6, R.drawable.wind_nw7, R.drawable.wind_nw8 } };
		// There is no white_wind_w8 drawable: W8 uses the nearest one, white_wind_w7.
		int[][] white = { { R.drawable.white_wind_n0, R.drawable.white_wind_n1, R.drawable.white_wind_n2, R.drawable.white_wind_n3, R.drawable.white_wind_n4, R.drawable.white_wind_n5, R.drawable.white_wind_n6, R.drawable.white_wind_n7, R.drawable.white_wind_n8 },
			{ R.drawable.white_wind_ne0, R.drawable.white_wind_ne1, R.drawable.white_wind_ne2, R.drawable.white_wind_ne3, R.drawable.white_wind_ne4, R.drawable.white_wind_ne5, R.drawable.white_wind_ne6, R.drawable.white_wind_ne7, R.drawable.white_wind_ne8 },
			{ R.drawable.white_wind_e0, R.drawable.white_wind_e1, R.drawable.white_wind_e2, R.drawable.white_wind_e3, R.drawable.white_wind_e4, R.drawable.white_wind_e5, R.drawable.white_wind_e6, R.drawable.white_wind_e7, R.drawable.white_wind_e8 },
			{ R.drawable.white_wind_se0, R.drawable.white_wind_se1, R.drawable.white_wind_se2, R.drawable.white_wind_se3, R.drawable.white_wind_se4, R.drawable.white_wind_se5, R.drawable.white_wind_se6, R.drawable.white_wind_se7, R.drawable.white_wind_se8 },
			{ R.drawable.white_wind_s0, R.drawable.white_wind_s1, R.drawable.white_wind_s2, R.drawable.white_wind_s3, R.drawable.white_wind_s4, R.drawable.white_wind_s5, R.drawable.white_wind_s6, R.drawable.white_wind_s7, R.drawable.white_wind_s8 },
			{ R.drawable.white_wind_sw0, R.drawable.white_wind_sw1, R.drawable.white_wind_sw2, R.drawable.white_wind_sw3, R.drawable.white_wind_sw4, R.drawable.white_wind_sw5, R.drawable.white_wind_sw6, R.drawable.white_wind_sw7, R.drawable.white_wind_sw8 },
			{ R.drawable.white_wind_w0, R.drawable.white_wind_w1, R.drawable.white_wind_w2, R.drawable.white_wind_w3, R.drawable.white_wind_w4, R.drawable.white_wind_w5, R.drawable.white_wind_w6, R.drawable.white_wind_w7, R.drawable.white_wind_w7 },
			{ R.drawable.white_wind_nw0, R.drawable.white_wind_nw1, R.drawable.white_wind_nw2, R.drawable.white_wind_nw3, R.drawable.white_wind_nw4, R.drawable.white_wind_nw5, R.drawable.white_wind_nw6, R.drawable.white_wind_nw7, R.drawable.white_wind_nw8 } };
		for (int d = 0; d < DIRECTIONS.length; d++) {
			// Forces run from 0 to 8 inclusive; for d = 1 and f = 4 the keys are "NE4" and
			// "WHITE_NE4".
			for (int f = 0; f <= 8; f++) {
				icons.put(DIRECTIONS[d] + f, wind[d][f]);
				icons.put("WHITE_" + DIRECTIONS[d] + f, white[d][f]);
			}
		}

		int[] moon = { R.drawable.luna_0, R.drawable.luna_10, R.drawable.luna_20, R.drawable.luna_30, R.drawable.luna_40, R.drawable.luna_50,
			R.drawable.luna_60, R.drawable.luna_70, R.drawable.luna_80, R.drawable.luna_90, R.drawable.luna_100, R.drawable.luna_110,
			R.drawable.luna_120, R.drawable.luna_130, R.drawable.luna_140, R.drawable.luna_150, R.drawable.luna_160, R.drawable.luna_170,
			R.drawable.luna_180, R.drawable.luna_190, R.drawable.luna_200, R.drawable.luna_210, R.drawable.luna_220, R.drawable.luna_230,
			R.drawable.luna_240, R.drawable.luna_250, R.drawable.luna_260, R.drawable.luna_270, R.drawable.luna_280, R.drawable.luna_290,
			R.drawable.luna_300, R.drawable.luna_310, R.drawable.luna_320, R.drawable.luna_330, R.drawable.luna_340, R.drawable.luna_350,
			R.drawable.luna_360 };
		for (int i = 0; i < moon.length; i++) {
			// The key is the index times ten as text, so moon[0] is "0", moon[9] is "90" and the
			// last of the 37, moon[36], is "360"; the array must stay in ascending steps of ten.
			icons.put("" + (i * 10), moon[i]);
		}

		// Unlike the drawable names, drop keys have no underscore between "gota" and the
		// percentage, so "gota25" maps to gota_25.
		icons.put("gota25", R.drawable.gota_25);
		icons.put("gota50", R.drawable.gota_50);
		icons.put("gota75", R.drawable.gota_75);
		icons.put("gota100", R.drawable.gota_100);
	}
}
