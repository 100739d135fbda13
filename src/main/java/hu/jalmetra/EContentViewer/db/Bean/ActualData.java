/*
 * Mutable holder of a date and temperature string, two int values (uvbMax and icon), and the
 * morning water stand and water temperature strings. Each getter and setter reads or writes its
 * field directly, with no checks or conversion.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class ActualData {
	/**
	 * Date and temperature are kept as text, so any parsing or formatting is left to the code that
	 * fills and reads them.
	 */
	String date;
	String temp;
	int uvbMax;
	int icon;
	
	String waterStandMorning;
	String waterTempMorning;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public int getUvbMax() {
		return uvbMax;
	}
	public void setUvbMax(int uvbMax) {
		this.uvbMax = uvbMax;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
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
