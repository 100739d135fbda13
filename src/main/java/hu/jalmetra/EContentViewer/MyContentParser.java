/*
 * Installs itself as the shared ContentParser instance; apart from that, it only adds debug
 * logging around the inherited constructor and parseContent.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.Log;

import com.ximpleware.VTDNav;

public class MyContentParser extends ContentParser {

    private static final String TAG = "MyContentParser";

    /**
     * Replaces any existing instance that is not a MyContentParser, so it still swaps in this
     * subclass after a base instance exists; repeated calls keep the first one.
     */
    public static void initInstance(Context context) {
        if (instance == null || !(instance instanceof MyContentParser)) {
            instance = new MyContentParser(context);
        }
    }

    public MyContentParser(Context context) {
        super(context);
        Log.d(TAG, ">>> constructor called...");
    }

    @Override
    public void parseContent(VTDNav vnt, int parentType) {
        super.parseContent(vnt, parentType);
        Log.d(TAG, ">>> parseContent called...");
    }

}
