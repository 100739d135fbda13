/*
 * Turns XML response strings into bean objects, with one method per response kind. Each method
 * builds its own DOM parser, rejecting DOCTYPE declarations where the parser supports that. It
 * then walks every <data> element and reads the named child tags of each matching record. Any
 * parse, lookup or number failure is caught and printed, and the method returns whatever it has
 * filled so far. So callers always get a non-null result, which may be empty or partly filled.
 */
package hu.jalmetra.EContentViewer;

import hu.jalmetra.EContentViewer.db.Bean.ActualData;
import hu.jalmetra.EContentViewer.db.Bean.FcastData;
import hu.jalmetra.EContentViewer.db.Bean.WaterData;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProcessXml {

	/**
	 * Several act_data records all write into the same ActualData, so the last record's values
	 * win. Empty or malformed XML makes parse throw, and a fresh, unfilled ActualData is returned.
	 */
	public ActualData processActualData(String xmlString) {
		ActualData actualData = new ActualData();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// If the feature is unsupported, parsing goes on without it rather than failing.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			Document doc = dBuilder.parse(is);
			// Normalizing merges adjacent text nodes, so getTextContent returns each value as one
			// string.
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("data");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Element eElement = (Element) nList.item(temp);
				// getElementsByTagName searches all descendants, not just direct children, so
				// nested act_data elements are matched too.
				NodeList dataList = eElement.getElementsByTagName("act_data");
				for (int i = 0; i < dataList.getLength(); i++) {
					Element element = (Element) dataList.item(i);
					// item(0) is the first matching tag at any depth. If the tag is absent, it is
					// null, and the resulting NullPointerException ends the whole parse through
					// the outer catch.
					String date = element.getElementsByTagName("date").item(0).getTextContent();
					String temperature = element.getElementsByTagName("temperature").item(0).getTextContent();
					String uvbMax = element.getElementsByTagName("UVB_max").item(0).getTextContent();
					String icon = element.getElementsByTagName("icon").item(0).getTextContent();
					String waterStandMorning = element.getElementsByTagName("water_stand_morning").item(0).getTextContent();
					String waterTempMorning = element.getElementsByTagName("water_temp_morning").item(0).getTextContent();
					actualData.setDate(date);
					actualData.setTemp(temperature);
					// Date and temperature are already set, so a non-integer UVB_max (for example
					// "3.5") leaves them from this record while the later fields keep earlier
					// values.
					actualData.setUvbMax(Integer.parseInt(uvbMax));
					actualData.setIcon(Integer.parseInt(icon));
					actualData.setWaterStandMorning(waterStandMorning);
					actualData.setWaterTempMorning(waterTempMorning);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actualData;
	}

	/**
	 * Each fcast_data element becomes its own FcastData, in document order. A failure on one
	 * record stops the loop, and the list holds only the records completed before it.
	 */
	public ArrayList<FcastData> processFcastList(String xmlString) {
		ArrayList<FcastData> forecastList = new ArrayList<FcastData>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("data");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Element eElement = (Element) nList.item(temp);
				NodeList dataList = eElement.getElementsByTagName("fcast_data");
				for (int i = 0; i < dataList.getLength(); i++) {
					Element element = (Element) dataList.item(i);
					String date = element.getElementsByTagName("date").item(0).getTextContent();
					String min_temp = element.getElementsByTagName("temp_min").item(0).getTextContent();
					String max_temp = element.getElementsByTagName("temp_max").item(0).getTextContent();
					String icon06 = element.getElementsByTagName("idokep06").item(0).getTextContent();
					String icon12 = element.getElementsByTagName("idokep12").item(0).getTextContent();
					String icon18 = element.getElementsByTagName("idokep18").item(0).getTextContent();
					String prec = element.getElementsByTagName("precipitation").item(0).getTextContent();

					FcastData fcastData = new FcastData();
					fcastData.setDate(date);
					fcastData.setTempMin(min_temp);
					fcastData.setTempMax(max_temp);
					// The three icon fields must be integers, while the temperatures and
					// precipitation are stored as raw text.
					fcastData.setIcon6(Integer.parseInt(icon06));
					fcastData.setIcon12(Integer.parseInt(icon12));
					fcastData.setIcon18(Integer.parseInt(icon18));
					fcastData.setPrec(prec);

					// The entry is added only after all its fields parse, so a record that fails
					// partway never appears in the list.
					forecastList.add(fcastData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return forecastList;
	}

	/**
	 * Reads water_actual_data records into one WaterData in the same way as processActualData: the
	 * last record overwrites earlier ones, and a failure leaves the fields set so far.
	 */
	public WaterData processWaterData(String xmlString) {
		WaterData waterData = new WaterData();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("data");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Element eElement = (Element) nList.item(temp);
				NodeList dataList = eElement.getElementsByTagName("water_actual_data");
				for (int i = 0; i < dataList.getLength(); i++) {
					Element element = (Element) dataList.item(i);
					// All three values stay as strings, so no number parsing can fail here. Only a
					// missing tag or bad XML aborts the parse.
					String date = element.getElementsByTagName("date").item(0).getTextContent();
					String waterStandMorning = element.getElementsByTagName("water_stand_morning").item(0).getTextContent();
					String waterTempMorning = element.getElementsByTagName("water_temp_morning").item(0).getTextContent();
					waterData.setDate(date);
					waterData.setWaterStandMorning(waterStandMorning);
					waterData.setWaterTempMorning(waterTempMorning);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return waterData;
	}

}
