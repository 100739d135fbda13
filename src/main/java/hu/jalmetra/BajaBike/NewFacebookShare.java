/*
 * Shows the Facebook share dialog for a link as soon as an instance is constructed. The
 * constructor initialises the SDK with the application context and creates a callback manager. It
 * registers toast feedback for success, cancel and error, then shows a link titled with the app
 * name, using the given description and URL. The context must be a MyContentViewActivity.
 */
package hu.jalmetra.BajaBike;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;

public class NewFacebookShare
{

    protected static final String TAG = "NewFacebookShareActivity";
    String contentUrl;
    String contentDesc;
    /**
     * The callback registered below fires only if activity results are passed to this manager's
     * onActivityResult.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    public NewFacebookShare(Context context, String contentDesc, String contentUrl)
    {
        this.contentDesc = contentDesc;
        this.contentUrl = contentUrl;

        FacebookSdk.sdkInitialize(ApplicationContext.getAppContext());
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog((MyContentViewActivity) context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Toast.makeText(ApplicationContext.getAppContext(), R.string.facebook_success, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel()
            {
                Toast.makeText(ApplicationContext.getAppContext(), "cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e)
            {
                Toast.makeText(ApplicationContext.getAppContext(), "error", Toast.LENGTH_LONG).show();
            }

        });

        // When link content cannot be shown, the constructor returns without showing anything or
        // giving any feedback.
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getResources().getString(R.string.application_name))
                    .setContentDescription(this.contentDesc)
                    .setContentUrl(Uri.parse(this.contentUrl))
                    .build();
            shareDialog.show(linkContent);
        }

    }

}
