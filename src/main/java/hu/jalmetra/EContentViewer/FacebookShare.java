/*
 * Shares a link through the Facebook SDK's share dialog as soon as an instance is constructed. The
 * constructor initializes the SDK, registers a callback that toasts on success, cancel or error,
 * and shows the dialog only when link content can be shown. The context must be an Activity. The
 * callback fires only if the host Activity forwards its activity results to callbackManager, which
 * this class does not do.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import hu.jalmetra.BajaBike.R;

public class FacebookShare {

    protected static final String TAG = "NewFacebookShareActivit";

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    public FacebookShare(final Context context, String title, String message, String link) {
        Log.d(TAG, "share on facebook: " + title + " " + message + " " + link);
        // Uses the application context rather than the passed Activity, and runs before the dialog
        // is created.
        FacebookSdk.sdkInitialize(ApplicationContext.getAppContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(ApplicationContext.getAppContext(), R.string.facebook_success, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(ApplicationContext.getAppContext(), "cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(ApplicationContext.getAppContext(), "error", Toast.LENGTH_LONG).show();
            }
        });
        // When link content cannot be shown, nothing is shared and no toast appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(message)
                .setContentUrl(Uri.parse(link))
                .build();
            shareDialog.show(linkContent);
        }
    }

}
