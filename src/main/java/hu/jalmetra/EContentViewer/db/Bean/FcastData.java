package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One forecast day. The date is yyyyMMdd; the three icons are the weather codes for 6, 12 and 18
 * o'clock and read 0 until set.
 */
public class FcastData {
	String date;
	String tempMin;
	String tempMax;
	int icon6;
	int icon12;
	int icon18;
	String prec;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTempMin() {
		return tempMin;
	}
	public void setTempMin(String tempMin) {
		this.tempMin = tempMin;
	}
	public String getTempMax() {
		return tempMax;
	}
	public void setTempMax(String tempMax) {
		this.tempMax = tempMax;
	}
	public int getIcon6() {
		return icon6;
	}
	public void setIcon6(int icon6) {
		this.icon6 = icon6;
	}
	public int getIcon12() {
		return icon12;
	}
	public void setIcon12(int icon12) {
		this.icon12 = icon12;
	}
	public int getIcon18() {
		return icon18;
	}
	public void setIcon18(int icon18) {
		this.icon18 = icon18;
	}
	public String getPrec() {
		return prec;
	}
	public void setPrec(String prec) {
		this.prec = prec;
	}
		
}
