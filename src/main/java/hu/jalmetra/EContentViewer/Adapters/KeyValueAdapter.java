/*
 * Backs a spinner with a Hashtable of string pairs. The constructor copies the keys once into an
 * array, and every position indexes that array. getItem returns the mapped value, which the
 * inherited view code shows as the row text, while getValue returns the key. getView turns each
 * closed row's text white and sets its left padding to 20 pixels.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueAdapter extends ArrayAdapter<String> {

	private final Hashtable<String, String> _data;

	private final String[] _keys;

    protected Context context;

	public KeyValueAdapter(Context context, Hashtable<String, String> data) {
		// No item list goes to the parent, so the count and the items come only from the overrides
		// below.
		super(context, android.R.layout.simple_spinner_item);
		this._data = data;
		this.setDropDownViewResource(R.layout.my_checked_textview);
		_keys = new String[_data.size()];
		int i = 0;
		// Array order is the Hashtable's enumeration order, which is neither insertion nor sorted
		// order.
		for (Enumeration<String> enume = _data.keys(); enume.hasMoreElements();i++) {
			_keys[i] = enume.nextElement().toString();
		}
        this.context = context;
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public String getItem(int position) {
		return _data.get(_keys[position]);
	}

	/**
	 * Returns the key stored at the given position.
	 */
	public String getValue(int position) {
		return _keys[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView)v;
        tv.setTextColor(context.getResources().getColor(R.color.white));
        tv.setPadding(20, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		return v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
