/*
 * Plain holder for one beach day; the parser's beach-day builder sets every field from a required
 * key, so a missing key drops the whole beach answer instead of leaving a default here.
 */
package sw.tytandroid.models;

/**
 * A beach's forecast for one day, morning and afternoon.
 */
public class BeachDayElement {
	/**
	 * Temperatures are whole numbers, read with getInt.
	 */
	private int maxTemp;
	private int waterTemp;
	/**
	 * Wind and wave texts are kept as the strings sent, one for each half of the day.
	 */
	private String windMorning;
	private String windAfternoon;
	private String wavesMorning;
	private String wavesAfternoon;
	/**
	 * Condition codes stay strings and are not looked up here.
	 */
	private String conditionMorningCode;
	private String conditionAfternoonCode;

	public int getMaxTemp() { return maxTemp; }
	public void setMaxTemp(int maxTemp) { this.maxTemp = maxTemp; }
	public int getWaterTemp() { return waterTemp; }
	public void setWaterTemp(int waterTemp) { this.waterTemp = waterTemp; }
	public String getWindMorning() { return windMorning; }
	public void setWindMorning(String windMorning) { this.windMorning = windMorning; }
	public String getWindAfternoon() { return windAfternoon; }
	public void setWindAfternoon(String windAfternoon) { this.windAfternoon = windAfternoon; }
	public String getWavesMorning() { return wavesMorning; }
	public void setWavesMorning(String wavesMorning) { this.wavesMorning = wavesMorning; }
	public String getWavesAfternoon() { return wavesAfternoon; }
	public void setWavesAfternoon(String wavesAfternoon) { this.wavesAfternoon = wavesAfternoon; }
	public String getConditionMorningCode() { return conditionMorningCode; }
	public void setConditionMorningCode(String conditionMorningCode) { this.conditionMorningCode = conditionMorningCode; }
	public String getConditionAfternoonCode() { return conditionAfternoonCode; }
	public void setConditionAfternoonCode(String conditionAfternoonCode) { this.conditionAfternoonCode = conditionAfternoonCode; }
}
