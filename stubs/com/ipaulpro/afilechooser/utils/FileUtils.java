// Stand-in for the file-chooser library's FileUtils: the GET_CONTENT intent and turning a
// returned Uri into a file path.
package com.ipaulpro.afilechooser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils {
	/** An intent that lets the user pick any openable file. */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/** The file path behind a file: Uri, a plain path, or a content: Uri with a _data column; else null. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme))
			return uri.getPath();
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("_data");
					if (index >= 0)
						return cursor.getString(index);
				}
			} catch (Exception e) {
				// no such column or provider: no path
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return null;
	}
}
