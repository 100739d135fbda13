package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendShareExitTest extends ViewerTestBase {

    /** The page's "send" link, the choice tapped in the dialog, then OK. */
    private static Intent send(MyContentViewActivity a, int choice) {
        exec(a, "linkNative", "[\"sendMessage\"]");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        return nextStarted(a);
    }

    /** E-mail, SMS and other sharing carry the content's title, address and link. */
    @Test
    public void sendDialogCarriesTitleAddressAndLink() {
        MyContentViewActivity a = open(211);
        Intent email = send(a, R.id.rb_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Ferences templom"));
        String body = email.getStringExtra(Intent.EXTRA_HTML_TEXT);
        assertTrue(body, body.contains("Bartók Béla utca 1.") && body.contains("http://www.example.com/baja/211"));

        Intent sms = send(a, R.id.rb_sms);
        String text = String.valueOf(sms.getExtras());
        assertTrue(text, text.contains("Ferences templom\n6500 Baja, Bartók Béla utca 1.\nhttp://www.example.com/baja/211\n+36 79 500211"));

        Intent other = send(a, R.id.rb_other).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ferences templom\n6500 Baja"));
    }

    /** The share menu item hands the page's link to the Facebook SDK's share dialog. */
    @Test
    public void facebookShareOfThePage() {
        MyContentViewActivity a = open(211);
        menuItem(a, R.string.menu_share);
        Intent share = nextStarted(a);
        assertTrue(share.getComponent().getClassName().startsWith("com.facebook"));
        assertTrue(share.getExtras().toString().contains("link=http://www.example.com/baja/211"));
    }

    /** Back on the first page asks before exiting; the header goes back to the first page. */
    @Test
    public void exitDialogAndBackToFirstPage() {
        MyPreferences.setRegistered(RuntimeEnvironment.getApplication(), true); // no push question
        MyContentViewActivity first = open(100);
        first.onBackPressed();
        assertTrue(dialogText().contains(first.getString(R.string.msg_confirm_exit)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_base_negative).performClick();
        assertFalse(first.isFinishing());

        MyContentViewActivity place = open(211);
        place.findViewById(R.id.iv_header).performClick();
        Intent home = nextStarted(place);
        assertEquals(100, home.getIntExtra("ContentID", 0));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The back key first closes an open menu, then leaves the page. */
    @Test
    public void backKeyClosesTheOpenMenu() {
        MyContentViewActivity a = open(211);
        a.findViewById(R.id.btnMenu).performClick();
        assertTrue(a.menuHelper.isMenuOpen);
        a.onBackPressed();
        assertFalse(a.menuHelper.isMenuOpen);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
