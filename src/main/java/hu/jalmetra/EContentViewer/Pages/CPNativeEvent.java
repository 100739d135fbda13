/*
 * Fills an event page template with the data of one event instance and returns the finished HTML.
 * The constructor looks up the instance by id and prepares two date formats. buildEventHtml then
 * loads the event and its parameters, builds the date text, and replaces each HTML-comment
 * placeholder in the given template with escaped text or generated list markup. When no instance
 * was found it returns an empty string and leaves the template unused.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CPNativeEvent extends CPEvent {
	/**
	 * Holds the DAO result for the id passed to the constructor; buildEventHtml renders nothing
	 * while it is null.
	 */
	private EventInstance eventInstance;
	
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;

    public CPNativeEvent(int eventInstanceId, int eventPageId, String sLang) {
		super(eventPageId, sLang);
		eventInstance=EventInstanceDAO.getInstance(context).getEventInstanceById(eventInstanceId);
		
        // Both formats use the default time zone, the same one Calendar.getInstance uses for the
        // same-day check, so the shown dates match that check.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/**
	 * Escapes a value for HTML through TextUtils.htmlEncode (ampersand, angle brackets and
	 * quotes); null passes through as null instead of being encoded.
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	@Override
	protected String buildEventHtml( String sRenderedHtml ) {
	    String ret="";
	    if (eventInstance!=null) {
            // The instance stores the event id as a string, so it is parsed here; a non-numeric id
            // throws NumberFormatException out of the method.
            Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), lang);
            EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());

            // Start and end are taken as epoch milliseconds.
            Date startDate = new Date(eventInstance.getStart());
            Date endDate = new Date(eventInstance.getEnd());

            boolean bSameDay;
            String sEventDate;

            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();

            calStart.setTime(startDate);
            calEnd.setTime(endDate);

            // Compares only year, month and day in the default time zone; the hours play no part
            // in choosing the branch.
            bSameDay = (calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR) && calStart.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH) && calStart.get(Calendar.DATE) == calEnd.get(Calendar.DATE));
            if (bSameDay) {
                // same day: show the start with its time and only the end time
                StringTokenizer dateTokenizer = new StringTokenizer(sdfWithHour.format(endDate), " ");
                dateTokenizer.nextToken();
                // An end exactly at midnight becomes an empty string, and the " - " separator
                // below is then dropped; a midnight start likewise shows its date only.
                String eventDateEnd = dateTokenizer.nextToken().replace("00:00", "");
                sEventDate = sdfWithHour.format(startDate).replace(" 00:00", "")
                        + (eventDateEnd.length() > 0 ? (" - " + eventDateEnd) : "");
            } else {
                // A span over several days shows only the two dates, with no times.
                sEventDate = sdf.format(startDate) + " - " + sdf.format(endDate);
            }
            sRenderedHtml = sRenderedHtml.replace("<!-- PH_TITLE_PH -->",htmlText(event.getTitle()));
            // The address starts with the city; ", " and the street part are added only when that
            // part is non-empty.
            String address= eventParams.getCity();
            if (eventParams.getAddress() != null && eventParams.getAddress().length() > 0)
                address = address + ", " + eventParams.getAddress();
            sRenderedHtml = sRenderedHtml.replace("<!-- PH_ADDRESS_PH -->",String.format(" %s", htmlText(address)));
            // The location is always the city and the location name joined by ", ", with no empty
            // check.
            String location=eventParams.getCity()+", " + eventParams.getLocationName();

            sRenderedHtml = sRenderedHtml.replace("<!-- PH_LOCATION_PH -->",String.format(" %s", htmlText(location)));

            // The date is inserted without escaping; it is built only from the formatters' digits,
            // dashes, colons and spaces.
            sRenderedHtml = sRenderedHtml.replace("<!-- PH_DATE_PH -->"," "+sEventDate);
            // The text is escaped first and the CRLF line breaks are replaced afterwards, so the
            // inserted <br> tags are not escaped themselves.
            sRenderedHtml = sRenderedHtml.replace( "<!-- PH_DESCRIPTION_PH -->"," "+htmlText(eventParams.getLongDescription()).replaceAll("\r\n","<br>") );

            ArrayList<String> emails = eventParams.getEmails();
            String sEmails = "";
            // Each address becomes one list item with a mailto link; an empty list replaces the
            // placeholder with "", which removes it.
            if (!emails.isEmpty()) {
                for (String email: emails) {
                    sEmails=sEmails+"<li> <div class=\"image\">&nbsp;</div><div class=\"text\"><a href=\"mailto:"+htmlText(email)+"\">"+htmlText(email)+"</a></div> </li>";
                }
            }
            sRenderedHtml = sRenderedHtml.replace("<!-- PH_EMAIL_PH -->",sEmails);

            ArrayList<String> phones = eventParams.getPhones();
            String sPhones = "";
            if (!phones.isEmpty()) {
                for (String phone: phones) {
                    sPhones=sPhones+"<li> <div class=\"image\">&nbsp;</div><div class=\"text\"><a href=\"tel:"+htmlText(phone)+"\">"+htmlText(phone)+"</a></div> </li>";
                }
            }
            sRenderedHtml = sRenderedHtml.replace("<!-- PH_PHONENUMBER_PH -->",sPhones);

            ArrayList<String> youtubeUrls = eventParams.getYoutubeUrls();
            String sYoutubeUrls = "";
            if (!youtubeUrls.isEmpty()) {
                for (String youtube: youtubeUrls) {
                    sYoutubeUrls=sYoutubeUrls+"<li> <div class=\"image\">&nbsp;</div><div class=\"text\"><a href=\""+htmlText(youtube)+"\">"+htmlText(youtube)+"</a></div> </li>";
                }
            }
            sRenderedHtml = sRenderedHtml.replace("<!-- PH_YOUTUBE_PH -->",sYoutubeUrls);

            // Each link placeholder is replaced only when its URL is non-empty; otherwise the HTML
            // comment stays in the page and renders as nothing.
            if (eventParams.getHomepageUrl() != null && eventParams.getHomepageUrl().length() > 0)
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_HOMEPAGE_PH -->","<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\""+htmlText(eventParams.getHomepageUrl())+"\">"+htmlText(eventParams.getHomepageUrl())+"</a> </div>");
            if (eventParams.getFacebookUrl() != null && eventParams.getFacebookUrl().length() > 0)
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_FACEBOOK_PH -->","<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\""+htmlText(eventParams.getFacebookUrl())+"\">"+htmlText(eventParams.getFacebookUrl())+"</a> </div>");
            if (eventParams.getGooglePlusUrl() != null && eventParams.getGooglePlusUrl().length() > 0)
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_GOOGLEPLUS_PH -->","<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\""+htmlText(eventParams.getGooglePlusUrl())+"\">"+htmlText(eventParams.getGooglePlusUrl())+"</a> </div>");
            if (eventParams.getTwitterUrl() != null && eventParams.getTwitterUrl().length() > 0 )
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_TWITTER_PH -->","<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\""+htmlText(eventParams.getTwitterUrl())+"\">"+htmlText(eventParams.getTwitterUrl())+"</a> </div>");
            if (eventParams.getPinterestUrl() != null && eventParams.getPinterestUrl().length() > 0)
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_PINTEREST_PH -->","<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\""+htmlText(eventParams.getPinterestUrl())+"\">"+htmlText(eventParams.getPinterestUrl())+"</a> </div>");
            if (eventParams.getInstagramUrl() != null && eventParams.getInstagramUrl().length() > 0)
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_INSTAGRAM_PH -->","<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\""+htmlText(eventParams.getInstagramUrl())+"\">"+htmlText(eventParams.getInstagramUrl())+"</a> </div>");

            // A parent id of 0 clears the placeholder; any other value writes the word "parent" in
            // its place.
            if (eventParams.getParentId()==0) {
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_PARENT_PH -->", "");
            } else {
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_PARENT_PH -->", "parent");
            }

            // Looks for instances whose parent is this event; finding at least one writes
            // "children" into its placeholder.
            ArrayList<EventInstance> eventInstances = EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(event.getEventId());

            if (!eventInstances.isEmpty()) {
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_CHILDREN_PH -->", "children");
            } else {
                sRenderedHtml = sRenderedHtml.replace("<!-- PH_CHILDREN_PH -->", "");
            }
            ret=sRenderedHtml;
    	}
    	return ret;
	}

}
