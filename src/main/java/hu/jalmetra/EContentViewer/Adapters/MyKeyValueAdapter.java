package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;

import java.util.Hashtable;

/**
 * The application's spinner adapter over key → shown value pairs (language code → name).
 */
public class MyKeyValueAdapter extends KeyValueAdapter {

	public MyKeyValueAdapter(Context context, Hashtable<String, String> data) {
		super(context, data);
	}
}
