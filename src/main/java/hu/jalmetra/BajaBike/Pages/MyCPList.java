/*
 * Renders a content page's child contents as a list. Each item's favourite button gets an id of
 * the content id plus "fav" and is switched to the active class when the content is a stored
 * favourite. On the language's first page it also fills the weather block with the temperature and
 * icon statics that DownloadWeather sets.
 */
package hu.jalmetra.BajaBike.Pages;

import android.text.TextUtils;
import android.util.Log;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;
import java.util.Iterator;

public class MyCPList extends ContentPage {
	private static final String TAG = "CPList";

	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

	public MyCPList(int id, String lang) {
		super(id, lang);

	}

	@Override
	protected void renderBody() {
		Log.d(TAG, "renderBody");
		String content = getContent().getContent_start();
		String mList = "";
		if (content != null) {
			mList += getContent().getContent_start();
		}

		ArrayList<Content> listItems = ContentToContentDAO.getInstance(getContext()).getChildren(getContent().getId(), getLang());
		ArrayList<Integer> fav = MyPreferences.getFavouriteListItems(context, lang);
		Iterator<Content> itr = listItems.iterator();
		while (itr.hasNext()) {
			Content myContent = itr.next();
			String body = myContent.getContent_start();
			if (body != null) {
				// E.g. content 42 gets id="42fav" placed before its kedvencek-gomb class, so the
				// button can be found by id.
				body = body.replace("class=\"kedvencek-gomb",
						"id=\"" + myContent.getId() + "fav\" class=\"kedvencek-gomb");
				// Replacing the prefix turns the class into kedvencek-gomb_aktiv without touching
				// the id inserted above.
				if (fav.contains(myContent.getId())) {
					body = body.replace(KEDVENC_OFF, KEDVENC_ON);
				}
				mList += body;
			}
		}

		if (getContent().getContent_end() != null) {
			mList += getContent().getContent_end();
		}

		if (id == ApplicationContext.getFirstPageId(lang)) {
			// With no temperature text and icon 0 the block gets empty elements with the same ids,
			// but no value or image source.
			if (Toolkit.isNullOrEmpty(MyApplicationContext.celsius) && MyApplicationContext.icon == 0) {
				mList = mList.replace("<div class=\"idojaras\">",
						"<div class=\"idojaras\" id=\"idojaras\"><div class=\"hofok\" id =\"hofok\">  </div><img id=\"weather_icon\" />");
			} else {
				// The temperature is HTML-encoded and followed by the celsius string; the icon
				// image is loaded from icons/ plus the name from getWeatherIcon plus .png.
				mList = mList.replace("<div class=\"idojaras\">",
						"<div class=\"idojaras\" id=\"idojaras\"><div class=\"hofok\" id =\"hofok\"> "
								+ TextUtils.htmlEncode(String.valueOf(MyApplicationContext.celsius)) + MyApplicationContext.getAppContext().getString(R.string.celsius)
								+ " </div><img id=\"weather_icon\" src=\"icons/" + MyApplicationContext.getWeatherIcon(MyApplicationContext.icon)
								+ ".png\"/>");
			}

		}

		setContentPart(Enums.PagePartName.ptnBody, mList);
	}

	@Override
	protected void renderStyle() {
		super.renderStyle();
		// Sets the style part to the weather block's CSS after the superclass has rendered its own
		// style.
		String mStyle = new String(".hofok {color: white;font-size:1.8em;float:left;margin-left: 0.4em;}.idojaras img {width: 3em;height: 3em;float:right;margin-right: 0.5em;}");

		setContentPart(Enums.PagePartName.ptnStyle, mStyle);
	}
}
