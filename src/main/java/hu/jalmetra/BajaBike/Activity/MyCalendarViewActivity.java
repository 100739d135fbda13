/*
 * Customises the inherited calendar screen. When myPostExecute runs, it moves the inherited
 * appView into a header layout and attaches a menu picked by the content's page type. Picking a
 * day opens a content view of the default project's event list page for that day.
 */
package hu.jalmetra.BajaBike.Activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.jalmetra.BajaBike.MyMenuHelper;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

public class MyCalendarViewActivity extends CalendarViewActivity {

	MyMenuHelper menuHelper;
	
	@Override
	public void myPostExecute() {
		setContentView(R.layout.header);
		LinearLayout ll = (LinearLayout)findViewById(R.id.layout);
		// move the calendar view from the inherited root into the header layout
		try {
			// Here root is the inherited field, and removeView must come first because Android
			// refuses to add a view that still has a parent. Any failure is only logged.
			root.removeView(appView);
			ll.addView(appView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This local root shadows the inherited field from here on. It is the header layout's
		// base, which the menu helper is attached to.
		RelativeLayout root = (RelativeLayout) findViewById(R.id.baseLayout);
		// A content page (type 1) gets the CONTENTPAGE_CATEGORY menu; every other type uses BACK.
		if (mContent.getType() == PageFactory.TYPE_CONTENT) {
			menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.CONTENTPAGE_CATEGORY, root, mLang);
		}else{
			menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, root, mLang);
		}
	}

	@Override
	public void createWithDayEvent(int category_id, long day) {
		// The page ID is the event list page of the default project's record for the current
		// language.
		int pageID = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(ApplicationContext.getDefaultProject(), mLang).getEvent_list_page();
		Intent newActivity = new Intent(this, MyContentViewActivity.class);
		newActivity.putExtra("ContentID", pageID);
		newActivity.putExtra("eventDay", day);
		// The day value passes through unchanged under "eventDay", alongside the fixed listType of
		// 2.
		newActivity.putExtra("listType", 2);
		startActivity(newActivity);
	}

}
