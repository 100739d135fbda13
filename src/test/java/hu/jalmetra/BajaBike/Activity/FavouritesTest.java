/*
 * Checks that marking a content page as a favourite stays in step between the page's button, the
 * options menu and MyPreferences, and that the main menu's favourites and last-seen entries show
 * the right lists. Each toggle through linkFavorites or a menu item is followed by two checks. One
 * reads the stored state. The other compares the script last loaded into the web view with FAV_ON
 * or FAV_OFF, so the button's class always follows what was stored.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends ViewerTestBase {

    /**
     * Script the viewer must load after a page becomes a favourite. It is compared verbatim with
     * the web view's last loaded URL, so any change of spacing or quoting in the activity breaks
     * the assertions.
     */
    private static final String FAV_ON = "javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");";
    /**
     * Counterpart loaded after removal; it differs only in the class name, which lacks the _aktiv
     * suffix.
     */
    private static final String FAV_OFF = "javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");";

    /** The page's button and the menu add and remove the favourite, and both show the same state. */
    @Test
    public void pageButtonAndMenuToggleTheFavourite() {
        MyContentViewActivity a = open(211);
        assertTrue(page(a).contains("id=\"fav\" class=\"kedvencek-gomb\""));
        exec(a, "linkFavorites", "[]");
        assertTrue(MyPreferences.isFavouritePage(a, 211));
        assertEquals(FAV_ON, shadowOf(webView(a)).getLastLoadedUrl());
        // The button and the menu share one stored state, so at this point the menu removes what
        // the button added.
        menuItem(a, R.string.menu_remove_fav);
        assertFalse(MyPreferences.isFavouritePage(a, 211));
        assertEquals(FAV_OFF, shadowOf(webView(a)).getLastLoadedUrl());
        menuItem(a, R.string.menu_add_fav);
        assertTrue(MyPreferences.isFavouritePage(a, 211));
        // A freshly opened copy of page 211 already renders the active class, so the state is read
        // from preferences when the page is built, not only patched in by script.
        assertTrue(page(open(211)).contains("id=\"fav\" class=\"kedvencek-gomb_aktiv\""));
        // The button now toggles from the state the menu restored, so this second call removes the
        // favourite.
        exec(a, "linkFavorites", "[]");
        assertFalse(MyPreferences.isFavouritePage(a, 211));
        assertEquals(FAV_OFF, shadowOf(webView(a)).getLastLoadedUrl());
    }

    /** The favourites and last-seen pages of the main menu, and their messages when empty. */
    @Test
    public void favouritesAndLastSeenPages() {
        MyPreferences.setRegistered(RuntimeEnvironment.getApplication(), true); // no push question
        MyContentViewActivity start = open(100);
        // With nothing stored yet, both menu entries show a message dialog instead of a list.
        menuItem(start, R.string.menu_fav);
        assertTrue(dialogText().contains(start.getString(R.string.msg_no_favs)));
        ShadowDialog.getLatestDialog().dismiss();
        menuItem(start, R.string.menu_last_seen);
        assertTrue(dialogText().contains(start.getString(R.string.msg_no_result_found)));
        ShadowDialog.getLatestDialog().dismiss();

        // Page 212 becomes a favourite while 215 is only visited. The favourites list must hold
        // the first and not the second, while the last-seen list holds both.
        exec(open(212), "linkFavorites", "[]");
        open(215);
        menuItem(start, R.string.menu_fav);
        Intent favs = nextStarted(start);
        // The favourites list opens as content 600 with the ptFavourite page type.
        assertEquals(600, favs.getIntExtra("ContentID", 0));
        assertEquals(Enums.PageType.ptFavourite, favs.getSerializableExtra("PageType"));
        String html = page(open(favs));
        assertTrue(html.contains("<h1>Kedvencek</h1>") && html.contains("linkMe(212)"));
        assertFalse(html.contains("linkMe(215)"));

        menuItem(start, R.string.menu_last_seen);
        Intent seen = nextStarted(start);
        // The last-seen list is handed over as result_ids; only 202 and 205 are required among
        // them, and the opened page must then link both visited pages.
        assertTrue(seen.getIntegerArrayListExtra("result_ids").containsAll(Arrays.asList(202, 205)));
        html = page(open(seen));
        assertTrue(html.contains("linkMe(212)") && html.contains("linkMe(215)"));
    }
}
