package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ContentParser;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * List of content categories with a check box, the category's icon and name per row.
 */
public class MyMultiChoiceAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<ContentCategory> items;
	private final boolean[] checked;
	private final Hashtable<Integer, String> imagePaths;
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();

	/**
	 * @param checkedByDefault the states used when selectedIds is null
	 * @param mode             row style; 0 = check box, icon and name
	 * @param selectedIds      the ids to show checked, or null
	 * @param imagePaths       category id → icon path
	 */
	public MyMultiChoiceAdapter(Context context, ArrayList<ContentCategory> items, boolean[] checkedByDefault, int mode,
			ArrayList<Integer> selectedIds, Hashtable<Integer, String> imagePaths) {
		this.context = context;
		this.items = items != null ? items : new ArrayList<ContentCategory>();
		this.imagePaths = imagePaths != null ? imagePaths : new Hashtable<Integer, String>();
		checked = new boolean[this.items.size()];
		for (int i = 0; i < checked.length; i++) {
			if (selectedIds != null) {
				checked[i] = selectedIds.contains(this.items.get(i).getId());
			} else {
				checked[i] = checkedByDefault != null && i < checkedByDefault.length && checkedByDefault[i];
			}
		}
	}

	/** The ids of the checked rows, in list order. */
	public ArrayList<Integer> getSelectedCategories() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) result.add(items.get(i).getId());
		}
		return result;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ContentCategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContentCategory category = items.get(position);
		return bindRow(context, convertView, parent, category.getName(), icon(category.getId()), checked[position],
				new MyCheckBox.MyCheckBoxListener() {
					@Override
					public void onChecked(boolean isChecked) {
						checked[position] = isChecked;
					}
				});
	}

	private Drawable icon(int categoryId) {
		if (icons.indexOfKey(categoryId) < 0) icons.put(categoryId, loadIcon(imagePaths.get(categoryId)));
		return icons.get(categoryId);
	}

	/**
	 * Fills a dialog_check_row view: a tap on the row or the box toggles the box and reports to
	 * the listener.
	 */
	static View bindRow(Context context, View convertView, ViewGroup parent, String name, Drawable icon, boolean isChecked,
			MyCheckBox.MyCheckBoxListener listener) {
		View row = convertView;
		if (row == null) row = LayoutInflater.from(context).inflate(R.layout.dialog_check_row, parent, false);
		final MyCheckBox cb = (MyCheckBox) row.findViewById(R.id.dlg_row_check);
		cb.setListener(null);
		cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cb.setChecked(isChecked);
		cb.setListener(listener);
		((TextView) row.findViewById(R.id.dlg_row_text)).setText(name);
		ImageView iv = (ImageView) row.findViewById(R.id.dlg_row_icon);
		iv.setImageDrawable(icon);
		iv.setVisibility(icon != null ? View.VISIBLE : View.INVISIBLE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.setChecked(!cb.isChecked());
			}
		});
		return row;
	}

	/**
	 * The icon at a stored path: the "@ANDROID_PACKAGE_PATH@/www/res" prefix stands for the
	 * application path, and "file://" is dropped. Null when there is no readable file.
	 */
	static Drawable loadIcon(String path) {
		if (path == null || path.length() == 0) return null;
		path = path.replace(ContentParser.PACKAGE_PATH, ApplicationContext.getAppPath()).replace("file://", "");
		if (!path.startsWith("/")) path = Path.combine(ApplicationContext.getAppPath(), "/" + path);
		return BitmapDrawable.createFromPath(path);
	}
}
