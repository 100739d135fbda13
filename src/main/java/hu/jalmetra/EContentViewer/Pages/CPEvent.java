package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

/**
 * An event's page: the template content (an event page, type 10, whose HTML holds the PH_
 * placeholders) is passed through buildEventHtml, which subclasses use to fill it from one event
 * instance.
 */
public class CPEvent extends ContentPage {

	protected int eventInstanceId;

	public CPEvent(int templateContentId, String lang) {
		super(templateContentId, lang);
	}

	public CPEvent(int eventInstanceId, int eventPageId, String lang) {
		this(eventPageId, lang);
		this.eventInstanceId = eventInstanceId;
	}

	@Override
	protected void renderBody() {
		setContentPart(Enums.PagePartName.ptnBody, buildEventHtml(withContentStartEnd("")));
	}

	/**
	 * Returns the page HTML to show for the rendered template; the template itself here.
	 */
	protected String buildEventHtml(String renderedHtml) {
		return renderedHtml;
	}
}
