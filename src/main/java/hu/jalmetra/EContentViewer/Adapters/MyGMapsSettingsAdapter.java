package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The map's category choice: one row per GPS category with a check box, its marker icon and
 * its name. The checked state lives in the adapter, so it lasts while the adapter is reused.
 */
public class MyGMapsSettingsAdapter extends BaseAdapter {

	private final Context context;
	private final Hashtable<Integer, String> iconPaths;
	private final ArrayList<GpsCategories> categories;
	private final Hashtable<Integer, String> names;
	private final boolean[] checked;
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();

	/**
	 * @param iconPaths   GPS category id → marker icon path
	 * @param names       GPS category id → shown name, or null for the categories' own names
	 * @param selectedIds the ids shown checked
	 */
	public MyGMapsSettingsAdapter(Context context, Hashtable<Integer, String> iconPaths, ArrayList<GpsCategories> categories,
			Hashtable<Integer, String> names, ArrayList<Integer> selectedIds) {
		this.context = context;
		this.iconPaths = iconPaths != null ? iconPaths : new Hashtable<Integer, String>();
		this.categories = categories != null ? categories : new ArrayList<GpsCategories>();
		this.names = names;
		checked = new boolean[this.categories.size()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = selectedIds != null && selectedIds.contains(this.categories.get(i).getGpsCategoryId());
		}
	}

	/** The ids of the checked categories, in list order. */
	public ArrayList<Integer> getCheckedCategories() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) result.add(categories.get(i).getGpsCategoryId());
		}
		return result;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public GpsCategories getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.get(position).getGpsCategoryId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GpsCategories category = categories.get(position);
		int id = category.getGpsCategoryId();
		String name = names != null && names.containsKey(id) ? names.get(id) : category.getName();
		if (icons.indexOfKey(id) < 0) icons.put(id, MyMultiChoiceAdapter.loadIcon(iconPaths.get(id)));
		return MyMultiChoiceAdapter.bindRow(context, convertView, parent, name, icons.get(id), checked[position],
				new MyCheckBox.MyCheckBoxListener() {
					@Override
					public void onChecked(boolean isChecked) {
						checked[position] = isChecked;
					}
				});
	}
}
