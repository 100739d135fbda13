/*
 * Renders a dynamic list page. The header gets the button for the current ordering switched to its
 * active class. Then up to maxNum item bodies follow, each with its favourite and rating button
 * classes switched to active according to stored preferences. The end content closes the page. The
 * button highlighting works purely by string replacement of class names in the stored HTML.
 */
package hu.jalmetra.BajaBike.Pages;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.MyContentToContentDAO;

import java.util.ArrayList;

public class MyCPDynamicList extends CPDynamicList {
	public static final String ABC_OFF = "abc-gomb";
	public static final String ABC_ON = "abc-gomb_aktiv";

	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";

	public static final String NEAR_OFF = "kozelben-gomb";
	public static final String NEAR_ON = "kozelben-gomb_aktiv";

	/**
	 * Upper limit of rendered items; renderBody lowers it to the list size, and the lowered value
	 * stays in the field for later renders.
	 */
	int maxNum = 14;
	int contentOrderingId;

	@Override
	public int getMaxNum() {
		return maxNum;
	}

	public MyCPDynamicList(int id, String lang) {
		super(id, lang);

	}

	/**
	 * Items and the ordering id come from the caller; renderBody uses listItems directly.
	 */
	public MyCPDynamicList(int id, String lang, ArrayList<Content> listItems, int contentOrderingId) {
		super(id, lang);
		this.listItems = listItems;
		this.contentOrderingId = contentOrderingId;
	}

	@Override
	protected void renderBody() {
		String mList = "";

		String content = getContent().getContent_start();
		if (content != null) {
			int abc = MyApplicationContext.getLatnivalokAlapRendezes(lang);
			int near = MyApplicationContext.getEsemenyekAlapRendezes(lang);
			ArrayList<Integer> otherOrderings = MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(MyApplicationContext.getEsemenyekDinamikusListalap(lang), lang);
			// The first ordering id that differs from near; stays 0 when there is none.
			int varosok = 0;
			for (int index : otherOrderings) {
				if (index != near) {
					varosok = index;
					break;
				}
			}

			// The abc ordering and the varosok ordering both light the abc button; near lights the
			// varosok button, and the remaining three ids light the near button.
			if (contentOrderingId == abc || contentOrderingId == varosok) {
				content = content.replace(ABC_OFF, ABC_ON);
			} else if (contentOrderingId == near) {
				content = content.replace("varosok-gomb", "varosok-gomb_aktiv");
			} else if (contentOrderingId == 9999 || contentOrderingId == MyContentViewActivity.ORDERING_TO_POSITION || contentOrderingId == MyContentViewActivity.ORDERING_TO_PLACE) {
				content = content.replace(NEAR_OFF, NEAR_ON);
			}
			mList += content;
		}
		// With 5 items maxNum becomes 5; with 20 items it stays 14 and the rest are skipped.
		if (listItems.size() < maxNum) {
			maxNum = listItems.size();
		}
		ArrayList<Integer> fav = MyPreferences.getFavouriteListItems(context, lang);
		ArrayList<Integer> values = MyPreferences.getRatedListItems(context, lang);
		for (int i = 0; i < listItems.size(); i++) {
			Content myContent = listItems.get(i);
			String body = myContent.getContent_start();
			if (body != null) {
				if (fav.contains(myContent.getId())) {
					body = body.replace(KEDVENC_OFF, KEDVENC_ON);
				}
				if (values.contains(myContent.getId())) {
					body = body.replace(ERTEKELES_OFF, ERTEKELES_ON);
				}
				// Items at index maxNum or beyond still get their classes replaced but are not
				// appended.
				if (i < maxNum)
					mList += body;
			}
		}

		if (getContent().getContent_end() != null) {
			mList += getContent().getContent_end();
		}
		setContentPart(Enums.PagePartName.ptnBody, mList);
	}

}
