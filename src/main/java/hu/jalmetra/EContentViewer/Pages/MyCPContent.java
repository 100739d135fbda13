/*
 * Renders a content page body in which the favourite and rating buttons get fixed ids. When the
 * preferences record the page as a favourite or as rated, their class names are switched to the
 * active variants. A null body leaves the body part unset.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;

public class MyCPContent extends CPContent{
	
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
	
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public MyCPContent(int nContentId, String sLang) {
		super(nContentId, sLang);
	}
	
	@Override
	protected void renderBody() {
		String sBody = getContent().getContent_start();
		if (sBody != null) {
			// Only a class attribute that begins with the inactive name gets the id, so the id is
			// added before the names are switched to the active form.
			sBody = sBody.replace("class=\""+KEDVENC_OFF, "id=\"fav\" class=\""+KEDVENC_OFF);
			sBody = sBody.replace("class=\""+ERTEKELES_OFF, "id=\"rate\" class=\""+ERTEKELES_OFF);
			if (MyPreferences.isFavouritePage(context, id)) {
                // A plain text replace over the whole body: every occurrence of the inactive name
                // gets the active suffix, not just the one in the button.
                sBody = sBody.replace(KEDVENC_OFF,
                        KEDVENC_ON);
            }
            if (MyPreferences.isRatedPage(context, id)) {
                sBody = sBody.replace(ERTEKELES_OFF,
                        ERTEKELES_ON);
            }
			setContentPart(Enums.PagePartName.ptnBody, sBody);
		}
	}

}
