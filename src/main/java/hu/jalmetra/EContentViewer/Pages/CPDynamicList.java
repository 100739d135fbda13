package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

/**
 * A dynamic list page (type 22): content_start, the first getMaxNum() rows of listItems, then
 * content_end. The other rows are handed out later through getListItems (LIST.collectItems).
 * Without a list set by the caller, the rows are the content's children.
 */
public class CPDynamicList extends ContentPage {

	public static final String FAV_OFF = "kedvencek-gomb";
	public static final String FAV_ON = "kedvencek-gomb_aktiv";
	public static final String RATED_OFF = "ertekeles-gomb";
	public static final String RATED_ON = "ertekeles-gomb_aktiv";

	protected ArrayList<Content> listItems;

	public CPDynamicList(int id, String lang) {
		super(id, lang);
	}

	/** Number of rows rendered with the page. */
	public int getMaxNum() {
		return 10;
	}

	@Override
	protected void renderBody() {
		if (listItems == null) {
			listItems = ContentToContentDAO.getInstance(context).getChildren(id, lang);
		}
		StringBuilder sb = new StringBuilder();
		for (String row : getListItems(0, getMaxNum())) {
			sb.append(row);
		}
		setContentPart(Enums.PagePartName.ptnBody, withContentStartEnd(sb.toString()));
	}

	@Override
	public int getListItemCount() {
		return listItems == null ? 0 : listItems.size();
	}

	/**
	 * Rows with their favourite and rated buttons switched on as the preferences say.
	 */
	@Override
	public ArrayList<String> getListItems(int from, int count) {
		ArrayList<String> rows = new ArrayList<String>();
		int to = Math.min(from + count, getListItemCount());
		if (from < 0 || from >= to) {
			return rows;
		}
		ArrayList<Integer> fav = MyPreferences.getFavouriteListItems(context, lang);
		ArrayList<Integer> rated = MyPreferences.getRatedListItems(context, lang);
		for (int i = from; i < to; i++) {
			Content c = listItems.get(i);
			String row = c.getContent_start();
			if (row == null) {
				continue;
			}
			if (fav.contains(c.getId())) {
				row = row.replace(FAV_OFF, FAV_ON);
			}
			if (rated.contains(c.getId())) {
				row = row.replace(RATED_OFF, RATED_ON);
			}
			rows.add(row);
		}
		return rows;
	}
}
