package hu.jalmetra.EContentViewer;

/**
 * Enumerations shared by the viewer: page types carried in intents and the named parts of a
 * rendered page.
 */
public class Enums {

	/** How a content page is opened; put into intents as "PageType" (Serializable). */
	public enum PageType {
		ptContent, ptFavourite, ptProjectList
	}

	/** The parts a page sets through PageBase.setContentPart and the viewer assembles. */
	public enum PagePartName {
		ptnBody, ptnStyle, ptnScript, ptnDeviceReadyScript
	}
}
