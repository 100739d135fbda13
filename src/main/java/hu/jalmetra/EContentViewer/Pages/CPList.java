/*
 * Concatenates the children's start HTML and wraps it in this content's own start and end through
 * withContentStartEnd.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

/**
 * A list page (type 2): content_start, each child's content_start in the children's ordering,
 * then content_end.
 */
public class CPList extends ContentPage {

	public CPList(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderBody() {
		StringBuilder sb = new StringBuilder();
		ArrayList<Content> children = ContentToContentDAO.getInstance(context).getChildren(id, lang);
		for (Content child : children) {
			// A child with a null content_start adds nothing, instead of appending the text
			// "null".
			if (child.getContent_start() != null) {
				sb.append(child.getContent_start());
			}
		}
		setContentPart(Enums.PagePartName.ptnBody, withContentStartEnd(sb.toString()));
	}
}
