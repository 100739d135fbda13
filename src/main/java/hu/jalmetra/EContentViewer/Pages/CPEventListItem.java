package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The event list item page of a project: its content_start is the &lt;li&gt; template of one row
 * of an event list, with the PH_TITLE_PH, PH_LOCATION_PH, PH_ADDRESS_PH and PH_DATE_PH comments.
 */
public class CPEventListItem extends ContentPage {

	public CPEventListItem(int id, String lang) {
		super(id, lang);
	}

	/**
	 * The template filled from one instance; "" when the instance or its event is unknown.
	 */
	public String buildItem(EventInstance instance) {
		Event event = instance == null ? null
				: EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(instance.getEventId()), lang);
		if (event == null || content == null || content.getContent_start() == null) {
			return "";
		}
		EventParams params = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());
		String date = new SimpleDateFormat(instance.getAllDay() == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm")
				.format(new Date(instance.getStart()));
		return content.getContent_start()
				.replace("<li>", String.format("<li event_id='%d'>", instance.getEventInstanceId()))
				.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle()))
				.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(String.valueOf(event.getLocation())))
				.replace("<!-- PH_ADDRESS_PH -->", params == null ? ""
						: TextUtils.htmlEncode(params.getCity() + ", " + params.getAddress()))
				.replace("<!-- PH_DATE_PH -->", date);
	}
}
