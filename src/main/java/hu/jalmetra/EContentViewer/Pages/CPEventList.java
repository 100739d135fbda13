/*
 * Loads its rows once, in the constructor. For child events, EventInstanceDAO returns the
 * instances directly. Every other list type first gets instance ids, from Prefs or from a
 * NativeEventDAO date query, and looks each one up. renderBody then fills the project's item
 * template once per instance through CPEventListItem.buildItem. The device-ready script sends a
 * tapped row's event_id attribute to MyPlugin.navigateEventContent.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * An event list page (type 11). The list type chooses the rows: 1 the user's own events, 3 the
 * events under the event contentId, 6 the events of the month of day, any other the events from
 * now on. Each row is the project's event list item template filled from one instance; a tap
 * opens the event.
 */
public class CPEventList extends ContentPage {

	public static final int MY_EVENTS = 1;
	public static final int CHILD_EVENTS = 3;
	public static final int MONTH_EVENTS = 6;

	protected int listType;
	protected ArrayList<EventInstance> events = new ArrayList<EventInstance>();

	public CPEventList(int pageId, String lang, int listType) {
		this(pageId, lang, listType, 0, 0);
	}

	public CPEventList(int pageId, String lang, int listType, int contentId) {
		this(pageId, lang, listType, contentId, 0);
	}

	public CPEventList(int pageId, String lang, int listType, long day) {
		this(pageId, lang, listType, 0, day);
	}

	/**
	 * The public constructors pass 0 for whichever of contentId or day they do not use. For every
	 * type except CHILD_EVENTS, events is still the empty list from the field initializer when the
	 * loop at the end appends to it.
	 */
	private CPEventList(int pageId, String lang, int listType, int contentId, long day) {
		super(pageId, lang);
		this.listType = listType;
		EventInstanceDAO dao = EventInstanceDAO.getInstance(context);
		if (listType == CHILD_EVENTS) {
			events = dao.selectEventInstancesByParentId(contentId);
			return;
		}
		ArrayList<Integer> ids;
		if (listType == MY_EVENTS) {
			ids = Prefs.getMyEvents(context);
		} else if (listType == MONTH_EVENTS) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(day);
			// Moves the calendar to midnight on day 1 of the same month, and the next line clears
			// the milliseconds; for example, day 15 at 14:30 becomes day 1 at 00:00:00.000.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			long from = c.getTimeInMillis();
			// The upper bound is one millisecond before the next month starts, so the range covers
			// the whole month; Calendar rolls the last month over into the next year.
			c.add(Calendar.MONTH, 1);
			ids = NativeEventDAO.getInstance(context).selectEventsByParams(null, null, from, c.getTimeInMillis() - 1, null);
		} else {
			ids = NativeEventDAO.getInstance(context).selectEventsByParams(null, null, System.currentTimeMillis(), 0, null);
		}
		// Ids with no matching instance are skipped, so the list can be shorter than the id list.
		for (Integer id : ids) {
			EventInstance instance = dao.getEventInstanceById(id);
			if (instance != null) {
				events.add(instance);
			}
		}
	}

	@Override
	protected void renderBody() {
		StringBuilder sb = new StringBuilder();
		Project project = ProjectDAO.getInstance(context).selectByPriKey(content.getProjectId(), lang);
		// Without the project, or when its item page is 0, the body is only content_start and
		// content_end, with no rows.
		if (project != null && project.getEvent_list_item_page() != 0) {
			// One item page is built and reused, so its template row is loaded once for all
			// instances.
			CPEventListItem item = new CPEventListItem(project.getEvent_list_item_page(), lang);
			for (EventInstance instance : events) {
				sb.append(item.buildItem(instance));
			}
		}
		setContentPart(Enums.PagePartName.ptnBody, withContentStartEnd(sb.toString()));
	}

	@Override
	protected void renderDeviceReadyScript() {
		// The handler is bound to every li on the page; the event_id it reads is the one buildItem
		// writes into each row's li tag.
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript,
				"$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
	}
}
