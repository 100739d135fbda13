package hu.jalmetra.EContentViewer.Pages;

/**
 * A content page (type 1): the content's HTML alone.
 */
public class CPContent extends ContentPage {

	public CPContent(int id, String lang) {
		super(id, lang);
	}
}
