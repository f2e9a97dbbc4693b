/*
 * Formats dates for Spanish display from two sources: text parsed with a caller-supplied
 * SimpleDateFormat pattern, and Unix timestamps in seconds. It also returns Date and Calendar
 * values, and the current season as one of the four int constants. The two maps turn the
 * zero-based month and Sunday-first weekday indices of java.util.Date into Spanish names. Each
 * parsing method builds a new SimpleDateFormat; on a ParseException it prints the trace and
 * returns null, or -1 for the weekday. All fields are read in the default time zone.
 */
package sw.tytandroid.shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateUtils {
	
	
	/**
	 * Keyed 0 to 11, as Date.getMonth returns them, so key 2 is "marzo".
	 */
	public final static HashMap<Integer, String> months = new HashMap<Integer, String>();
	/**
	 * Keyed 0 to 6, as Date.getDay returns them, with 0 being Sunday.
	 */
	public final static HashMap<Integer, String> days = new HashMap<Integer, String>();
    
	public final static int PRIMAVERA = 0;
	public final static int VERANO = 1;
	public final static int OTONO = 2;
	public final static int INVIERNO = 3;
	
	static{
		months.put(0, "enero");
		months.put(1, "febrero");
		months.put(2, "marzo");
		months.put(3, "abril");
		months.put(4, "mayo");
		months.put(5, "junio");
		months.put(6, "julio");
		months.put(7, "agosto");
		months.put(8, "septiembre");
		months.put(9, "octubre");
		months.put(10, "noviembre");
		months.put(11, "diciembre");
		
		days.put(0, "Domingo");
		days.put(1, "Lunes");
		days.put(2, "Martes");
		days.put(3, "Miércoles");
		days.put(4, "Jueves");
		days.put(5, "Viernes");
		days.put(6, "Sábado");
	}
	

	/**
	 * Example: a Tuesday the 5th in month index 2 gives "Martes, 5 de marzo"; the day is not
	 * padded.
	 */
	public static String getDateWithDayFormatedDate(String dateFormat, String date) {
		StringBuilder sb = new StringBuilder();
		Date fecha;
		SimpleDateFormat formatoDelTexto = null;
		formatoDelTexto = new SimpleDateFormat(dateFormat);
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		sb.append(days.get(fecha.getDay()));
		sb.append(", ");
		sb.append(fecha.getDate());
		sb.append(" de ");
		sb.append(months.get(fecha.getMonth()));
		
		return sb.toString();
	}
	
	public static String hourFromTS(long timeStamp) {
		StringBuilder sb = new StringBuilder();
	    Calendar cal = Calendar.getInstance();
	    // Timestamps are in seconds and Calendar takes milliseconds, hence the factor 1000.
	    cal.setTimeInMillis(timeStamp * 1000);
	    Date date = cal.getTime();
	    // Minutes are zero-padded to two digits, hours are not.
	    int mHour = date.getHours();
        int mMinute = date.getMinutes();
        sb.append(mHour);
        sb.append(":");
        sb.append((mMinute < 10)? "0"+mMinute : mMinute);
		return sb.toString();
	}
	
	public static String dateFromTS(long timeStamp) {
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(timeStamp * 1000);
	    Date date = cal.getTime();
	    int month = date.getMonth();
	    int day = date.getDate();
	    // getYear counts from 1900.
	    int year = date.getYear() + 1900;
	     
	    return day + " de " + months.get(month) + " de " + year;
	}
	
	/**
	 * The month becomes 1-based and nothing is padded, so c = "/" gives "5/3/" followed by the
	 * year.
	 */
	public static String dateFromTSSeparedByChar(String c, long timeStamp) {
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(timeStamp * 1000);
	    Date date = cal.getTime();
	    int year = date.getYear() + 1900;
	    int month = date.getMonth() + 1;
	    int day = date.getDate();
	     
	    return day + c + month + c + year;
	}

	/**
	 * The minutes are always "00", so 7:45 gives "07:00".
	 */
	public static String getHoursFromFormatedDate(String dateFormat, String date) {
		StringBuilder sb = new StringBuilder();
		Date fecha;
		SimpleDateFormat formatoDelTexto = null;
		formatoDelTexto = new SimpleDateFormat(dateFormat);
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		sb.append((fecha.getHours() < 10)? "0"+fecha.getHours() : fecha.getHours());
		sb.append(":00");
		
		return sb.toString();
	}
	
	public static String getHoursAndMinutesFromFormatedDate(String dateFormat, String date) {
		StringBuilder sb = new StringBuilder();
		Date fecha;
		SimpleDateFormat formatoDelTexto = null;
		formatoDelTexto = new SimpleDateFormat(dateFormat);
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		sb.append((fecha.getHours() < 10)? "0"+fecha.getHours() : fecha.getHours());
		sb.append(":");
		sb.append((fecha.getMinutes() < 10)? "0"+fecha.getMinutes() : fecha.getMinutes());
		
		return sb.toString();
	}
	
	/**
	 * Hours 5 to 12 give "Mañana" and 13 to 17 give "Tarde ". All other hours, 0 to 4 included,
	 * give "Noche ". The last two strings end in a space.
	 */
	public static String getDayRangeFromFormatedDate(String dateFormat, String date){
		Date fecha;
		SimpleDateFormat formatoDelTexto = null;
		formatoDelTexto = new SimpleDateFormat(dateFormat);
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		if(fecha.getHours() <= 12 && fecha.getHours() >= 5){
			return "Mañana";
		}else if(fecha.getHours() > 12 && fecha.getHours()  <= 17){
			return "Tarde ";
		}else
			return "Noche ";
	}
	
	/**
	 * The catch does not return, so on failure the initial null reaches the caller.
	 */
	public static Date getDateFromFormatedDate(String dateFormat, String date){
		Date fecha = null;
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(dateFormat);
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		return fecha;
	}
	
	public static Calendar getCalendarFromFormatedDate(String dateFormat, String date){
		Date fecha = null;
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(dateFormat);
		Calendar c = Calendar.getInstance();
		
		try {
			fecha = formatoDelTexto.parse(date);
			// Only year, month and day are set; the Calendar's time fields keep the values of the
			// moment of the call.
			c.set(fecha.getYear()+1900, fecha.getMonth(), fecha.getDate());
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		return c;
	}
	
	public static String getOnlyHourFromFormatedDate(String dateFormat, String date) {
		StringBuilder sb = new StringBuilder();
		Date fecha;
		SimpleDateFormat formatoDelTexto = null;
		formatoDelTexto = new SimpleDateFormat(dateFormat);
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		
		sb.append((fecha.getHours() < 10)? "0"+fecha.getHours() : fecha.getHours());
		return sb.toString();
	}
	
	/**
	 * Returns 0 (Sunday) to 6, or -1 when the text does not parse.
	 */
	public static int getDayFromFormatedDate(String dateFormat, String date){
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(dateFormat);
		Date fecha = null;
		try {
			fecha = formatoDelTexto.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return -1;
		}
		
		return fecha.getDay();
	}

	/**
	 * True when both second-based timestamps fall on the same calendar day, whatever the time of
	 * day.
	 */
	public static boolean isEqualDate(long date1TS, long date2TS) {
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(date1TS * 1000);
	    Date date1 = cal.getTime();
	    
	    cal.setTimeInMillis(date2TS * 1000);
	    // getTime returns a new Date, so reusing cal leaves date1 unchanged.
	    Date date2 = cal.getTime();
	    
	    return date1.getDate() == date2.getDate() && date1.getMonth() == date2.getMonth() && date1.getYear() == date2.getYear();
	}
	
	/**
	 * Windows are tested in the order summer, spring, autumn, with strict after/before checks
	 * against midnight of each boundary; anything left over is INVIERNO. Month indices are
	 * zero-based, so (5, 20) is 20 June. Example: a day in May misses the 20 June to 21 September
	 * window, then lies after 20 March and before 21 June, giving PRIMAVERA. A day in January
	 * matches no window and gives INVIERNO.
	 */
	public static int getSeason(){
		Date verano = null;
		Date otoño = null;
		Date invierno = null;
		Date primavera = null;
	    
		Calendar cal = Calendar.getInstance();
	    Date now = cal.getTime();
	    
	    verano = new Date(cal.getTime().getYear(), 5, 20);
	    otoño = new Date(now.getYear(), 8, 21);
    
	    if(now.after(verano) && now.before(otoño)){
	    	return VERANO;
	    }else{
	    	primavera = new Date(cal.getTime().getYear(), 2, 20);
	    	verano = new Date(now.getYear(), 5, 21);
	    	
	    	if(now.after(primavera) && now.before(verano)){
	    		return PRIMAVERA;
	    	}else{
	    		// Here invierno holds the autumn start (month index 8, day 20) and otoño holds the
	    		// end (month index 11, day 21).
	    		invierno = new Date(cal.getTime().getYear(), 8, 20);
		    	otoño = new Date(now.getYear(), 11, 21);
		    	
		    	if(now.after(invierno) && now.before(otoño)){
		    		return OTONO;
		    	}
	    	}
	    	
	    }
	    return INVIERNO;
	}
}
