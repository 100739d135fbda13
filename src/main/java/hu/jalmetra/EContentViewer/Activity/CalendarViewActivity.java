package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

/**
 * Shows the calendar page ("ContentID", a type 11 page) for the month of "eventDay" (default:
 * this month) in the viewer's web view, then runs myPostExecute. The calendar's script reaches the
 * public methods below through ECVNavigation.
 */
public class CalendarViewActivity extends ContentViewActivity {

	@Override
	protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		if (mContent == null) {
			throw new Exceptions.ContentTypeNotSupportedException("no calendar page " + mContentId);
		}
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		mPage = new CPCalendar(mContentId, mLang, eventDay);
	}

	/**
	 * Shows the month of day on the calendar page contentId.
	 */
	public void refreshCalendar(int contentId, long day) {
		mContentId = contentId;
		eventDay = day;
		refreshContent();
	}

	/**
	 * Opens the events of one day: the project's event list page, list type 2.
	 */
	public void createWithDayEvent(int contentId, long dayMillis) {
		openEventList(2, dayMillis);
	}

	/**
	 * Opens the events of the month shown.
	 */
	public void createWithEventsOfMonth(int contentId) {
		openEventList(CPEventList.MONTH_EVENTS, eventDay != 0 ? eventDay : System.currentTimeMillis());
	}

	/**
	 * Opens one event instance on the project's event page.
	 */
	@Override
	public void createWithEventContent(int eventInstanceId) {
		createWithContentWithEvent(mProject.getEvent_page(), eventInstanceId);
	}

	/**
	 * Opens the page contentId for the event instance eventInstanceId.
	 */
	public void createWithContentWithEvent(int contentId, int eventInstanceId) {
		Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
		i.putExtra("ContentID", contentId);
		i.putExtra("PageType", Enums.PageType.ptContent);
		i.putExtra("EventID", eventInstanceId);
		startActivity(i);
	}

	private void openEventList(int listType, long day) {
		Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
		i.putExtra("ContentID", mProject.getEvent_list_page());
		i.putExtra("PageType", Enums.PageType.ptContent);
		i.putExtra("listType", listType);
		i.putExtra("eventDay", day);
		startActivity(i);
	}
}
