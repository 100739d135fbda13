/*
 * Mutable holder of three strings: a date, the morning water stand and the morning water
 * temperature, each read and written directly through its getter and setter with no validation.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class WaterData {
	String date;
	String waterStandMorning;
	String waterTempMorning;
	
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getWaterStandMorning() {
		return waterStandMorning;
	}
	public void setWaterStandMorning(String waterStandMorning) {
		this.waterStandMorning = waterStandMorning;
	}
	public String getWaterTempMorning() {
		return waterTempMorning;
	}
	public void setWaterTempMorning(String waterTempMorning) {
		this.waterTempMorning = waterTempMorning;
	}
	
}
