/*
 * Shows a fixed number of image cells whose bitmaps come from the app assets. setSource supplies a
 * base folder and a list of relative paths. getView reuses or inflates an emoticon_item view and
 * sets a 98x98 bitmap from createBitmap, which opens basePath plus the path, decodes the image and
 * scales it to fill the square. Until setSource is called, every cell gets an undrawn bitmap.
 */
package com.zenrilor.gui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrilor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Class EmoticonGridAdapter
 */
public final class EmoticonGridAdapter extends BaseAdapter {
	private int count = 0;

	private List paths = null;
	private String basePath = "";

	@SuppressWarnings("deprecation")
	private Activity activity;

	/**
	 * @param size
	 */
	public EmoticonGridAdapter(Activity activity, int size) {
		super();

		// count is taken as given. getPath indexes the list without a bound check, so once a
		// source is set, count must not exceed the list size.
		count = size;
		this.activity = activity;

	}

	private Bitmap createBitmap(int position) {
		final int BITMAP_WIDTH = 98;
		final int BITMAP_HEIGHT = 98;

		Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT,
				Bitmap.Config.RGB_565);
		Canvas drawCanvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		String filepath = getPath(position);
		// An empty path, which getPath returns before setSource, skips loading and leaves the
		// bitmap unpainted.
		if (!filepath.isEmpty())
			try {
				InputStream in = activity.getAssets().open(basePath + filepath);

				if (in != null) {
					Bitmap bitmap1 = BitmapFactory.decodeStream(in);
					Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap1,
							BITMAP_WIDTH, BITMAP_HEIGHT, true);
					// The decoded original is recycled after the scaled copy has been made from
					// it.
					bitmap1.recycle();

					drawCanvas.drawBitmap(bitmap2, 0, 0, paint);

					in.close();
				}
			} catch (IOException e) {
				// A missing or unreadable asset is only logged, and the cell still gets the
				// unpainted bitmap.
				e.printStackTrace();
			}

		return bitmap;
	}

	public String getPath(int position) {
		// Returns an empty string for any position before setSource; after that it reads the list
		// directly.
		return paths != null ? (String) paths.get(position) : "";
	}

	public void setSource(String path, List srcList) {
		this.basePath = path;
		this.paths = srcList;
	}

	public final int getCount() {
		return count;
	}

	public final Object getItem(int position) {
		return getPath(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();

			convertView = layoutInflater.inflate(R.layout.emoticon_item,
					parent, false);
		}

		if (convertView != null) {
			ImageView imgView = (ImageView) convertView
					.findViewById(R.id.emoticon_item_imageview_id);

			if (imgView == null) {
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.emoticon_item,
						parent, false);

				imgView = (ImageView) convertView
						.findViewById(R.id.emoticon_item_imageview_id);
			}

			imgView.setImageBitmap(createBitmap(position));
		}

		return convertView;
	}
}
