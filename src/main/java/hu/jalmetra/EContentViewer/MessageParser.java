package hu.jalmetra.EContentViewer;

import android.util.Log;

import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the myapps server's answers. The channel list reads:
 * <response><channels><channel id="3"><name>..</name>
 * <registration_url>http://..</registration_url><unregistration_url>http://..</unregistration_url>
 * </channel></channels></response>
 */
public class MessageParser {
	private static final String TAG = "MessageParser";

	/**
	 * Null, an error code or broken XML give an empty list. A channel without both URLs is
	 * skipped; a trailing "/" is cut from the URLs.
	 */
	public static ArrayList<PushChannel> getPushChannelsFromXml(String xml) {
		ArrayList<PushChannel> channels = new ArrayList<PushChannel>();
		if (xml == null) {
			return channels;
		}
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			Document doc = dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			NodeList nList = doc.getElementsByTagName("channel");
			for (int i = 0; i < nList.getLength(); i++) {
				Element element = (Element) nList.item(i);
				String regUrl = getText(element, "registration_url");
				String unRegUrl = getText(element, "unregistration_url");
				if (regUrl == null || unRegUrl == null) {
					continue;
				}
				PushChannel channel = new PushChannel();
				channel.setRegistrationUrl(regUrl.replaceAll("/+$", ""));
				channel.setUnRegistrationUrl(unRegUrl.replaceAll("/+$", ""));
				channels.add(channel);
			}
		} catch (Exception e) {
			Log.d(TAG, "no channel list: " + xml);
		}
		return channels;
	}

	private static String getText(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
