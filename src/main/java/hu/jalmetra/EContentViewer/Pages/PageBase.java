package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * A page shown in the content viewer's web view. The page sets its parts (style, body, script and
 * the script run on "deviceready") from its render hooks, and render() puts them into the page
 * template of the assets (www/page.html).
 */
public abstract class PageBase {

	private static final String TAG = "PageBase";

	public static final String TEMPLATE = "www/page.html";

	/** Marks in the template that the parts replace. */
	public static final String MARK_STYLE = "<!--PAGE_STYLE-->";
	public static final String MARK_BODY = "<!--PAGE_BODY-->";
	public static final String MARK_SCRIPT = "<!--PAGE_SCRIPT-->";
	public static final String MARK_DEVICE_READY = "<!--PAGE_DEVICE_READY-->";

	/** Stands for the application's folder in the HTML of the content packages. */
	public static final String PACKAGE_PATH = "@ANDROID_PACKAGE_PATH@";

	private final EnumMap<Enums.PagePartName, StringBuilder> parts = new EnumMap<Enums.PagePartName, StringBuilder>(Enums.PagePartName.class);

	private String html;

	/**
	 * Adds text to a part. Several calls append in order, so a hook may call its super version
	 * and then add its own text.
	 */
	public void setContentPart(Enums.PagePartName name, String value) {
		if (value == null) {
			return;
		}
		StringBuilder sb = parts.get(name);
		if (sb == null) {
			sb = new StringBuilder();
			parts.put(name, sb);
		} else {
			sb.append('\n');
		}
		sb.append(value);
	}

	public String getContentPart(Enums.PagePartName name) {
		StringBuilder sb = parts.get(name);
		return sb == null ? "" : sb.toString();
	}

	protected void renderStyle() {
	}

	protected void renderBody() {
	}

	protected void renderScript() {
	}

	protected void renderDeviceReadyScript() {
	}

	/**
	 * Builds the page's HTML document once: runs the render hooks and fills the template with
	 * the parts. Parts set before (for example a script set by the activity) are kept.
	 */
	public synchronized String render() {
		if (html == null) {
			renderStyle();
			renderBody();
			renderScript();
			renderDeviceReadyScript();
			String doc = readTemplate(ApplicationContext.getAppContext());
			doc = doc.replace(MARK_STYLE, getContentPart(Enums.PagePartName.ptnStyle));
			doc = doc.replace(MARK_SCRIPT, getContentPart(Enums.PagePartName.ptnScript));
			doc = doc.replace(MARK_DEVICE_READY, getContentPart(Enums.PagePartName.ptnDeviceReadyScript));
			doc = doc.replace(MARK_BODY, getContentPart(Enums.PagePartName.ptnBody));
			html = doc.replace(PACKAGE_PATH, ApplicationContext.getAppPath());
		}
		return html;
	}

	/**
	 * Number of list rows the page can hand out after its first screen (LIST.collectItems).
	 */
	public int getListItemCount() {
		return 0;
	}

	/**
	 * The HTML of the list rows from index from, at most count of them.
	 */
	public ArrayList<String> getListItems(int from, int count) {
		return new ArrayList<String>();
	}

	private static String readTemplate(Context context) {
		try {
			return Toolkit.toString(context.getAssets().open(TEMPLATE));
		} catch (IOException e) {
			Log.e(TAG, "page template missing: " + TEMPLATE, e);
			return MARK_BODY;
		}
	}
}
