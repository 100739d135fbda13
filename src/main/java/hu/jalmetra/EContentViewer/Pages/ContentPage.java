package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * A page built from one row of the content table (in the given language). The row is loaded in
 * the constructor.
 */
public class ContentPage extends PageBase {

	protected int id;
	protected String lang;
	protected Context context;
	protected Content content;

	public ContentPage(int id, String lang) {
		this.id = id;
		this.lang = lang;
		this.context = ApplicationContext.getAppContext();
		this.content = ContentDAO.getInstance(context).selectByPriKey(id, lang);
	}

	public Content getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public Context getContext() {
		return context;
	}

	public String getLang() {
		return lang;
	}

	/**
	 * The content's own HTML: content_start, then content_end.
	 */
	@Override
	protected void renderBody() {
		setContentPart(Enums.PagePartName.ptnBody, withContentStartEnd(""));
	}

	/**
	 * The inner HTML between the content's content_start and content_end; a missing one is left out.
	 */
	protected String withContentStartEnd(String inner) {
		StringBuilder sb = new StringBuilder();
		if (content.getContent_start() != null) {
			sb.append(content.getContent_start());
		}
		sb.append(inner);
		if (content.getContent_end() != null) {
			sb.append(content.getContent_end());
		}
		return sb.toString();
	}

	@Override
	protected void renderStyle() {
	}

	@Override
	protected void renderDeviceReadyScript() {
	}
}
