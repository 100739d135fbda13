/*
 * Registers or unregisters push notifications on an AsyncTask. Each method reads the stored push
 * channels in onPreExecute, calls the server off the main thread through MyConn and, only on an OK
 * response, saves the channels again and runs the success callback. Registration first fetches and
 * stores the channel list when none is saved, and both methods use the first channel in the list.
 */
package hu.jalmetra.BajaBike;

import android.app.Activity;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.MessageParser;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import java.util.ArrayList;

public class PushHelper {
    /**
     * runIfOk and runIfNotOk may be null. The method must be called from the main thread, as
     * AsyncTask requires.
     */
    public static void registerForNotifications(final Activity context, final String lang, final Runnable runIfOk, final Runnable runIfNotOk) {

        new AsyncTask<Void, Void, Void>() {
            ArrayList<PushChannel> savedChannels;
            // Starts empty, so the equalsIgnoreCase call on it cannot hit null when no server call
            // is made. In that case onPostExecute takes the failure branch and shows "error: ".
            String response = "";

            protected void onPreExecute() {
                savedChannels = MyPreferences.getPushChannels(context);
            };

            @Override
            protected Void doInBackground(Void... params) {

                if (savedChannels == null || savedChannels.isEmpty()) {
                    // Whatever list the parser returns is saved. If that list is empty, the next
                    // call fetches again.
                    String xml = MyConn.getAllPushChannels();
                    savedChannels = MessageParser.getPushChannelsFromXml(xml);
                    MyPreferences.savePushChannels(context, savedChannels);
                }

                if (savedChannels != null && !savedChannels.isEmpty()) {
                    response = MyConn.registerToChannel(context, savedChannels.get(0), lang);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (response.equalsIgnoreCase(MyConn.RESPONSE_OK)) {
                    // The channel's new registered flag is kept.
                    MyPreferences.savePushChannels(context, savedChannels);
                    if (runIfOk != null) {
                        runIfOk.run();
                    }
                }
                else {
                    MyApplicationContext.showLittleMessage(context, "error: " + response);
                    if (runIfNotOk != null)
                        runIfNotOk.run();
                }
            }

        }.execute();

    }

    /**
     * Unlike registration, this never fetches channels. When no channel is stored it makes no call
     * and shows no message.
     */
    public static void unRegisterNotifications(final Activity context, final String lang, final Runnable runIfOk) {
        new AsyncTask<Void, Void, Void>() {
            ArrayList<PushChannel> savedChannels;
            String response = "";

            protected void onPreExecute() {
                savedChannels = MyPreferences.getPushChannels(context);
            };

            @Override
            protected Void doInBackground(Void... params) {
                if (savedChannels != null && !savedChannels.isEmpty()) {
                    response = MyConn.unRegisterToChannel(context, savedChannels.get(0), lang);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (response.equalsIgnoreCase(MyConn.RESPONSE_OK)) {
                    // The channel's new registered flag is kept.
                    MyPreferences.savePushChannels(context, savedChannels);
                    if (runIfOk != null) {
                        runIfOk.run();
                    }
                }
                else {
                    // An empty response, as when no channel was stored, fails silently. runIfOk is
                    // not run in that case.
                    if (!Toolkit.isNullOrEmpty(response))
                        MyApplicationContext.showLittleMessage(context, "error: " + response);
                }
            }

        }.execute();
    }
}
