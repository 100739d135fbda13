package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import hu.jalmetra.BajaBike.R;

/**
 * Hands a text to the e-mail, SMS or any sharing application of the device.
 */
public class SendMessage {

	private static final String TAG = SendMessage.class.getName();

	/** E-mail with an HTML body; the user picks the mail application. */
	@SuppressWarnings("deprecation")
	public static void sendEmail(Context context, String subject, String htmlBody) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Build.VERSION.SDK_INT >= 24
				? Html.fromHtml(htmlBody, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlBody));
		intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody);
		start(context, Intent.createChooser(intent, context.getString(R.string.dlg_send_email)));
	}

	/** Opens the SMS application with the text filled in. */
	public static void sendSms(Context context, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			intent.putExtra("sms_body", message);
		}
		start(context, intent);
	}

	/** Plain text to any application that accepts it, through the chooser. */
	public static void sendOther(Context context, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		start(context, Intent.createChooser(intent, context.getString(R.string.dlg_share)));
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no application for " + intent, e);
		}
	}
}
