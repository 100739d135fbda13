package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import hu.jalmetra.BajaBike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends ViewerTestBase {

    /** Job 1: the splash opens the viewer with no extras; the guide's start page is shown. */
    @Test
    public void startPageShowsHeaderMenuAndGuideHtml() {
        MyContentViewActivity a = open(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnMenu).getVisibility());
        assertTrue(a.findViewById(R.id.iv_header) != null);
        String html = page(a);
        assertTrue(html, html.contains("MyPlugin.linkMe(200)"));
        assertTrue(html.contains("www/js/jquery.min.js"));
    }
}
