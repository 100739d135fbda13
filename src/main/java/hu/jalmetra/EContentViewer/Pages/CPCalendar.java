/*
 * Renders one month as an HTML table between the content's start and end HTML. The constructor
 * pins a Calendar to the first day of the month at midnight, local time. renderBody builds the
 * header with previous and next month links and Monday-first weekday names. It then writes one
 * cell per day, querying EventInstanceDAO once per day to mark the days that have events, and
 * starts a new row after every seventh cell.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The calendar page: content_start, a month grid, then content_end. The month is the one of day
 * (today when day is 0). Days with events carry the class "event" and open that day's events
 * (MyPlugin.navigateCalendarDay); the arrows show the previous and next month
 * (MyPlugin.navigateCalendar).
 */
public class CPCalendar extends ContentPage {

	/**
	 * After construction this always holds the first day of the shown month at 00:00:00.000 in the
	 * default time zone.
	 */
	private final Calendar month = Calendar.getInstance();

	public CPCalendar(int calendarPageId, String lang, long day) {
		super(calendarPageId, lang);
		if (day != 0) {
			// day is a millisecond timestamp; 0 keeps the current time.
			month.setTimeInMillis(day);
		}
		// Keeps year and month, sets the day to 1 and the time to midnight. The milliseconds are
		// zeroed separately because this overload of set leaves them untouched.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		month.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void renderStyle() {
		setContentPart(Enums.PagePartName.ptnStyle, ".calendar table{width:100%;text-align:center}"
				+ ".calendar td.event{font-weight:bold;background:#f0a030}.calendar td.today{border:2px solid #3060c0}"
				+ ".calendar_head{display:flex;justify-content:space-between;font-size:1.2em}");
	}

	@Override
	protected void renderBody() {
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		Locale locale = new Locale(lang);
		int projectId = content.getProjectId();
		StringBuilder sb = new StringBuilder();
		Calendar c = (Calendar) month.clone();
		// c starts on the first of the month. Going back one month and then forward two gives the
		// first day of the previous and of the next month, as yyyy-MM-dd.
		c.add(Calendar.MONTH, -1);
		String prev = ymd.format(c.getTime());
		c.add(Calendar.MONTH, 2);
		String next = ymd.format(c.getTime());
		sb.append("<div class=\"calendar\"><div class=\"calendar_head\">");
		sb.append(String.format("<a class=\"calendar_prev\" onclick=\"MyPlugin.navigateCalendar(%d,'%s')\">&lt;</a>", id, prev));
		// LLLL is the stand-alone month name in the page's locale.
		sb.append("<span class=\"calendar_title\">").append(new SimpleDateFormat("yyyy LLLL", locale).format(month.getTime()))
				.append("</span>");
		sb.append(String.format("<a class=\"calendar_next\" onclick=\"MyPlugin.navigateCalendar(%d,'%s')\">&gt;</a>", id, next));
		sb.append("</div><table class=\"calendar_table\"><tr>");
		// The short weekday array is indexed by the Calendar constants, Sunday 1 to Saturday 7. (i
		// + 1) % 7 + 1 maps i = 0 to 5 onto 2 to 7 (Monday to Saturday) and i = 6 onto 1 (Sunday).
		String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// The week starts on Monday.
			sb.append("<th>").append(weekdays[(i + 1) % 7 + 1]).append("</th>");
		}
		sb.append("</tr><tr>");
		// This is the number of blank cells before day 1. DAY_OF_WEEK runs from Sunday 1 to
		// Saturday 7, so Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
		int offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < offset; i++) {
			sb.append("<td></td>");
		}
		// Today is compared as a yyyy-MM-dd string formatted in the same time zone as the cells.
		String today = ymd.format(new Date());
		c = (Calendar) month.clone();
		while (c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
			String date = ymd.format(c.getTime());
			// This is one query per day, up to 31 per render. It is called with each day's
			// midnight timestamp.
			boolean hasEvents = !EventInstanceDAO.getInstance(context).getDayEvents(projectId, lang, c.getTimeInMillis()).isEmpty();
			sb.append("<td class=\"day").append(hasEvents ? " event" : "").append(date.equals(today) ? " today" : "")
					.append("\" date=\"").append(date).append("\"");
			if (hasEvents) {
				sb.append(String.format(" onclick=\"MyPlugin.navigateCalendarDay(%d,'%s')\"", id, date));
			}
			sb.append(">").append(c.get(Calendar.DAY_OF_MONTH)).append("</td>");
			// A row is closed when the number of filled cells is a multiple of 7. Example: offset
			// 6 (the month starts on Sunday) closes the first row right after day 1.
			if ((offset + c.get(Calendar.DAY_OF_MONTH)) % 7 == 0) {
				sb.append("</tr><tr>");
			}
			c.add(Calendar.DATE, 1);
		}
		// If the month ends on a Sunday, the last row opened above stays empty before it is closed
		// here.
		sb.append("</tr></table></div>");
		setContentPart(Enums.PagePartName.ptnBody, withContentStartEnd(sb.toString()));
	}
}
