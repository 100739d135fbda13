package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers used all over the framework: strings, streams, assets and cursor rows.
 */
public class Toolkit {

	private static final String TAG = Toolkit.class.getName();

	/** Asset folders the Android framework adds on its own; they are not part of the application. */
	private static final List<String> SYSTEM_ASSET_FOLDERS = Arrays.asList("images", "webkit", "sounds", "licenses", "device_features", "geoid_map");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String toString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Copies the whole assets tree into destDir, overwriting older copies. Failures are logged,
	 * nothing is thrown.
	 */
	public static void copyAssets(Context context, String destDir) {
		if (context == null || isNullOrEmpty(destDir)) {
			Log.e(TAG, "copyAssets: no context or destination");
			return;
		}
		AssetManager am = context.getAssets();
		try {
			String[] names = am.list("");
			if (names == null) return;
			for (String name : names) {
				// some asset managers list the root as whole paths ("images/x.png")
				int slash = name.indexOf('/');
				if (SYSTEM_ASSET_FOLDERS.contains(slash < 0 ? name : name.substring(0, slash))) continue;
				copyAssetTree(am, name, new File(destDir, name));
			}
		} catch (Exception e) {
			Log.e(TAG, "copyAssets failed", e);
		}
	}

	private static void copyAssetTree(AssetManager am, String path, File dest) {
		try {
			String[] children = am.list(path);
			if (children != null && children.length > 0) {
				dest.mkdirs();
				for (String child : children) {
					copyAssetTree(am, path + "/" + child, new File(dest, child));
				}
				return;
			}
			// an empty listing is a file (or an empty folder, which cannot be opened)
			InputStream in;
			try {
				in = am.open(path);
			} catch (IOException e) {
				dest.mkdirs();
				return;
			}
			dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "copy of asset " + path + " failed", e);
		}
	}

	/** Copies the rest of in into out; closes neither. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/** The name of the language with the given code, in that language, e.g. "hu" gives "Magyar". */
	public static CharSequence convertLangCodeToString(Context context, CharSequence code) {
		if (code == null || code.length() == 0) return code;
		Locale locale = new Locale(code.toString());
		String name = locale.getDisplayLanguage(locale);
		if (isNullOrEmpty(name) || name.equalsIgnoreCase(code.toString())) return code;
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	/**
	 * The current row of the cursor keyed by plain column names. A name that occurs twice (a join
	 * of tables with the same column) keeps its first value.
	 */
	public static ContentValues convertToContentValues(Cursor cursor) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String name = cursor.getColumnName(i);
			int dot = name.lastIndexOf('.');
			if (dot >= 0) name = name.substring(dot + 1);
			if (values.containsKey(name)) continue;
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_NULL:
				values.putNull(name);
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				values.put(name, cursor.getLong(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				values.put(name, cursor.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				values.put(name, cursor.getBlob(i));
				break;
			default:
				values.put(name, cursor.getString(i));
				break;
			}
		}
		return values;
	}

	/** The string repeated count times, e.g. ("?,", 3) gives "?,?,?,". */
	public static String repeatString(String s, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** The SQL with each '?' replaced by its quoted argument, for the log only. */
	public static String getSqlForLogging(String sql, ArrayList<String> args) {
		if (sql == null || args == null) return sql;
		StringBuilder sb = new StringBuilder();
		int argIndex = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '?' && argIndex < args.size()) {
				String arg = args.get(argIndex++);
				sb.append(arg == null ? "NULL" : "'" + arg.replace("'", "''") + "'");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
