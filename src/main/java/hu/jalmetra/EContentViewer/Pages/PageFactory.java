/*
 * Loads the content row first to read its type, then picks the page class from the page type and
 * that content type. One lazily created instance serves all callers. An unknown page type throws
 * PageTypeNotSupportedException. A known page type whose content type matches no branch leaves the
 * switch and throws ContentTypeNotSupportedException.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.BajaBike.Pages.MyCPList;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * Builds the page for a content by its type: 1 content, 2 list (the app's, which adds the start
 * page's weather), 22 dynamic list. A project's start page (ptProjectList) is built the same way.
 */
public class PageFactory {

	public static final int TYPE_CONTENT = 1;
	public static final int TYPE_LIST = 2;
	public static final int TYPE_DYNAMIC_LIST = 22;

	private static PageFactory instance;

	public static synchronized PageFactory getInstance() {
		if (instance == null) {
			instance = new PageFactory();
		}
		return instance;
	}

	public PageBase createPage(Enums.PageType pageType, int contentId, String lang) throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		if (pageType == null) {
			throw new Exceptions.PageTypeNotSupportedException("no page type");
		}
		// The page constructors load this row again themselves; here it only decides the class and
		// fails early when the id and language have no row.
		Content content = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(contentId, lang);
		if (content == null) {
			throw new Exceptions.ContentTypeNotSupportedException("no content " + contentId + " (" + lang + ")");
		}
		int type = content.getType();
		switch (pageType) {
		case ptContent:
		case ptProjectList:
			if (type == TYPE_CONTENT) {
				return new CPContent(contentId, lang);
			} else if (type == TYPE_LIST) {
				return new MyCPList(contentId, lang);
			} else if (type == TYPE_DYNAMIC_LIST) {
				return new CPDynamicList(contentId, lang);
			}
			// break rather than return, so an unmatched type reaches the final throw; for example,
			// type 11 as ptContent gives "content type 11 as ptContent".
			break;
		case ptFavourite:
			// Favourites of either list type always get the dynamic list, never MyCPList.
			if (type == TYPE_LIST || type == TYPE_DYNAMIC_LIST) {
				return new CPDynamicList(contentId, lang);
			}
			break;
		default:
			throw new Exceptions.PageTypeNotSupportedException(pageType.name());
		}
		throw new Exceptions.ContentTypeNotSupportedException("content type " + type + " as " + pageType.name());
	}
}
