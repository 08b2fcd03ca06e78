/*
 * Lists text emoticons read line by line from a UTF-8 asset file and draws each one as a small
 * picture. The constructor picks emoticon.<language>_<country>.txt when a file of that name exists
 * in the asset root, else it falls back to emoticon.txt. Each line, empty lines included, becomes
 * one item. getView draws the item in white 48-size text on a black 90x64 bitmap.
 */
package com.zenrilor.gui.widget;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrilor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class EmoticonTextAdapter
 */
public final class EmoticonTextAdapter extends BaseAdapter {
	private List items = new ArrayList();

	@SuppressWarnings("deprecation")
	private Activity activity;

	/**
	 * Utilities: Load data from local file system
	 * 
	 * @param activity
	 */
	public EmoticonTextAdapter(Activity activity) {
		super();

		this.activity = activity;

		try {
			String emoticonFile;
			// For example, a default locale with language "en" and country "US" looks for
			// emoticon.en_US.txt.
			Locale locale = Locale.getDefault();
			// Look for the file name
			emoticonFile = "emoticon."
					+ locale.getLanguage() + "_"
					+ locale.getCountry() + ".txt";
			
			boolean isFound = false;
			String[] files = activity.getApplicationContext().getAssets().list("");
			if(files != null && files.length > 0)
			{
				for(String fileName : files)
				{
					// The name is matched without regard to case against each entry in the asset
					// root.
					if(emoticonFile.compareToIgnoreCase(fileName) == 0)
					{
						isFound = true;
						break;
					}
				}
			}
			
			if(!isFound)
				emoticonFile = "emoticon.txt";
			
			Log.e("emoticonFile", emoticonFile);
			
			AssetManager assetManager = activity.getApplicationContext()
					.getAssets();
			InputStream inputStream = assetManager.open(emoticonFile);
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					inputStream, Charset.forName("UTF-8")));
			String temp;
			while ((temp = bf.readLine()) != null) {
				items.add(temp);
			}
			bf.close();
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final String getItemText(int position) {
		// Positions past the end give an empty string instead of throwing.
		if ((items != null) && (position < items.size()))
			return (String) items.get(position);

		return "";
	}

	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	public final Object getItem(int position) {
		return getItemText(position);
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

			String text = getItemText(position);

			Bitmap bitmap = Bitmap.createBitmap(90, 64, Bitmap.Config.RGB_565);

			Canvas drawCanvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setColor(Color.BLACK);
			drawCanvas.translate(0, 0);
			drawCanvas.drawRect(new Rect(0, 0, 90, 64), paint);

			TextPaint paint1 = new TextPaint();
			paint1.setColor(Color.WHITE);
			paint1.setTextAlign(Paint.Align.CENTER);
			paint1.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint1.setTextSize(48.0f);

			// Text wraps at a width of 64 pixels, so a long line breaks into several rows inside
			// the 90x64 bitmap.
			StaticLayout textLayout = new StaticLayout(text, paint1, 64,
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

			// The paint centers each line on the layout's left edge, and this shift moves that
			// edge to x = 32 and one pixel down.
			drawCanvas.translate(32, 1);
			textLayout.draw(drawCanvas);

			imgView.setImageBitmap(bitmap);

		}

		return convertView;
	}
}
