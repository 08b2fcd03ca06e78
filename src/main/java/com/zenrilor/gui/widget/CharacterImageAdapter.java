/*
 * Supplies a list of characters, one per line of the ASCII.txt asset, each drawn as a 64x64 image.
 * The constructor reads the whole asset into items. getView then renders getLine(position) as
 * white text on black into a new bitmap and sets it on the row's imageBitmap view. getItem returns
 * the same string as getLine.
 */
package com.zenrilor.gui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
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

public final class CharacterImageAdapter extends BaseAdapter {
	/**
	 * Holds one String per asset line, in file order, including the lines read before any
	 * IOException; it stays empty if the asset cannot be opened.
	 */
	private List items = new ArrayList();
	private Activity activity = null;
	private String label = "";
        
	public CharacterImageAdapter(Activity activity) {
		this.activity = activity;
		try {
			// read assets
			InputStream in = activity.getApplicationContext().getAssets().open("ASCII.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				items.add(line);
			}
	
			reader.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final String getLine(int position) {
		// A position at or past the end yields an empty string rather than an exception.
		if (items != null && position < items.size()) {
			return (String) items.get(position);
		}
		
		return "";
	}
	
    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
		return getLine(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.character_row, parent, false);
        }
        
        if (rowView != null) {
	        ImageView photoImage = (ImageView) rowView.findViewById(R.id.imageBitmap);
	        // A recycled view from another layout may lack imageBitmap, so a fresh character_row
	        // is inflated in that case.
	        if (photoImage == null) {
	        	rowView = activity.getLayoutInflater().inflate(R.layout.character_row, parent, false);
	        	photoImage = (ImageView) rowView.findViewById(R.id.imageBitmap);
	        }
	        
	        // render the line as white text on a black 64x64 bitmap
	        String imageContent = getLine(position);
	        // A new bitmap is created on every call, even for recycled rows.
	        Bitmap drawable = Bitmap.createBitmap(64, 64, Bitmap.Config.RGB_565);
			Canvas canvas2 = new Canvas(drawable);
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.BLACK);
			canvas2.translate(0, 0);
			canvas2.drawRect(new Rect(0, 0, 64, 64), backgroundPaint);

			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(48);
			StaticLayout layout = new StaticLayout(imageContent, textPaint, 64, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			// With CENTER text alignment, x marks the middle of each line, so shifting by 32 (half
			// the 64-pixel width) centres the text. The 1-pixel y shift leaves a thin top margin.
			canvas2.translate(32, 1);
			layout.draw(canvas2);

	        photoImage.setImageBitmap(drawable);
        }
        
        return rowView;
    }
}
