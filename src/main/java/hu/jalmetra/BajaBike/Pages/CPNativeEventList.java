/*
 * Builds the HTML body of an event list page from EventInstance rows. renderBody concatenates the
 * page's start content, one rendered item per instance and the end content. buildListItem fills an
 * item template with title, location, address, a date range and, when a location is set, the
 * distance to the event. The template comes from the project's event list item page, or else from
 * the content whose next page is mContentId. renderDeviceReadyScript adds jQuery handlers that
 * toggle on/off buttons through MyPlugin and open an item on tap.
 */
package hu.jalmetra.BajaBike.Pages;

import android.location.Location;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEventListItem;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CPNativeEventList extends CPList {

	protected int mContentId = 0;
	protected ContentPage mEventListItemPage = null;

	protected long mActiveDay = 0;

	private String lang;

	/**
	 * Passed as the list type to MyPlugin.addremoveMyEvent; pages built with the first constructor
	 * pass the default of -1.
	 */
	private static final int FILTERED_EVENTS = 123;

	protected int mListType = -1;

	private ArrayList<EventInstance> events;

	/**
	 * This constructor leaves the event list empty, mContentId at 0 and no item page, so
	 * renderBody emits only the start and end content.
	 */
	public CPNativeEventList(int contentId, String lang) {

		super(contentId, lang);
		this.lang = lang;
		this.events = new ArrayList<EventInstance>();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	public CPNativeEventList(int id, String lang, ArrayList<Integer> eventInstanceIds) {
		super(id, lang);
		this.lang = lang;

		// The project must exist, because its event_list_item_page is read below without a null
		// check.
		Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), lang);
		this.events = new ArrayList<EventInstance>();
		for (Integer eventInstanceId : eventInstanceIds) {
			// One entry per id, in the given order; a null lookup result renders as an empty
			// string in buildListItem.
			this.events.add(EventInstanceDAO.getInstance(context).getEventInstanceById(eventInstanceId));
		}

		this.mListType = FILTERED_EVENTS;

		if (project.getEvent_list_item_page() != 0) {
			mEventListItemPage = new CPEventListItem(project.getEvent_list_item_page(), lang);
		}

		// Used both to find the fallback item template and as the content_id attribute and script
		// argument.
		mContentId = MyApplicationContext.getEsemenyekDinamikusListalap(lang);

		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	private Location location;

	public void setLocation(Location location) {
		this.location = location;
	}

	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfWithHour;

	/**
	 * Renders a single item
	 */
	protected String buildListItem(EventInstance instance) {
		// Returns an empty item for null, which also covers the empty-list case in renderBody.
		if (instance == null) {
			return "";
		}
		String result = "";
		Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(instance.getEventId()), lang);
		EventParams params = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(instance.getEventId()));

		// A non-zero item page supplies the template; otherwise the template is the content whose
		// next page id is mContentId, and if none is found the item stays empty.
		if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
			result = mEventListItemPage.getContent().getContent_start();
		} else {
			Content content = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectContentByNextPageId(mContentId, lang);
			if (content != null) {
				result = content.getContent_start();
			}
		}

		// Every li in the template gets the instance id as event_id and mContentId as content_id;
		// the click handlers read these attributes.
		result = result.replace("<li>", String.format("<li event_id='%d' content_id='%d'>", instance.getEventInstanceId(), mContentId));

		result = result.replace("<!-- PH_TITLE_PH -->", event.getTitle());
		result = result.replace("<!-- PH_LOCATION_PH -->", event.getLocation());
		result = result.replace("<!-- PH_ADDRESS_PH -->", params.getCity() + ", " + params.getAddress());

		String strDate = "";
		Date startDate = new Date(instance.getStart());
		Date endDate = new Date(instance.getEnd());

		Calendar startDateCalendar = Calendar.getInstance();
		Calendar endDateCalendar = Calendar.getInstance();

		startDateCalendar.setTime(startDate);
		endDateCalendar.setTime(endDate);

		// Compares calendar days in the device's default time zone, not elapsed time.
		boolean isSameDate = startDateCalendar.get(Calendar.YEAR) == endDateCalendar.get(Calendar.YEAR)
				&& startDateCalendar.get(Calendar.MONTH) == endDateCalendar.get(Calendar.MONTH)
				&& startDateCalendar.get(Calendar.DAY_OF_MONTH) == endDateCalendar.get(Calendar.DAY_OF_MONTH);

		// Same day: start at 10:00 and end at 14:30 gives the date, 10:00, a dash and 14:30; a
		// start at midnight drops its time, and an end at 00:00 becomes empty so no dash is added.
		// Different days give only the two dates joined by a dash.
		if (isSameDate) {
			// Splitting the formatted end on the space and skipping the first token leaves just
			// its HH:mm part.
			StringTokenizer endDateTokens = new StringTokenizer(sdfWithHour.format(endDate), " ");
			endDateTokens.nextToken();

			String endDateTime = endDateTokens.nextToken().replace("00:00", "");

			strDate = sdfWithHour.format(startDate).replace(" 00:00", "") + (endDateTime.length() > 0 ? " - " + endDateTime : "");
		} else {
			strDate = sdf.format(startDate) + " - " + sdf.format(endDate);
		}

		// For an event id of "0" the date placeholder is left in the markup.
		if (!instance.getEventId().equals("0")) {
			result = result.replace("<!-- PH_DATE_PH -->", strDate);
		}

		// Distances of at least 1 km show one decimal, e.g. 1530 m gives 1.53 km shown as "1.5 km"
		// (separator from the default locale); 850 m gives "850 m". Renaming distance_hide to
		// distance switches the template's distance element from its hidden class to the visible
		// one.
		if (location != null) {
			// The provider name is empty because only the coordinates are needed for distanceTo.
			Location eventLocation = new Location("");
			eventLocation.setLatitude(event.getLatitude());
			eventLocation.setLongitude(event.getLongitude());
			float distance = location.distanceTo(eventLocation);
			float km = distance / 1000;
			String strDistance = "";
			if (km >= 1) {
				strDistance = String.format("%.1f", km) + " km";
			} else {
				strDistance = (int) distance + " m";
			}

			result = result.replace("@DISTANCE@", strDistance);
			result = result.replace("distance_hide", "distance");

		}

		return result;
	}

	@Override
	protected void renderBody() {
		initDataSource();
		String result = getContent().getContent_start();

		for (EventInstance instance : events) {
			String item = buildListItem(instance);
			result = result.concat(item);
		}

		// buildListItem(null) returns an empty string, so an empty list yields just the start and
		// end content.
		if (events.size() == 0) {
			result = result.concat(buildListItem(null));
		}

		result = result.concat(getContent().getContent_end());

		setContentPart(Enums.PagePartName.ptnBody, result);
	}

	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();

		StringBuilder sb = new StringBuilder();
		sb.append("$('.off,.on').click(function() {");
		// The click sends mContentId, the li's event_id and mListType to the plugin, then flips
		// the button between the off and on classes locally; returning false stops the click from
		// also reaching the li handler.
		sb.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType));
		sb.append("   if ($(this).hasClass('off')) {");
		sb.append("     $(this).removeClass('off').addClass('on');");
		sb.append("   }");
		sb.append("   else if ($(this).hasClass('on')) {");
		sb.append("     $(this).removeClass('on').addClass('off');");
		sb.append("   }");
		sb.append("   return false;");
		sb.append("});");
		// With an item page, tapping an li opens that event by event_id; otherwise it links to the
		// li's content_id.
		if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
			sb.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
		} else {
			sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
		}

		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
	}

	private void initDataSource() {
	}

}
