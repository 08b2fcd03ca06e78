/*
 * Supplies a grid of 136 solid color swatches. Each cell reuses or inflates an emoticon_item view
 * and shows a freshly drawn 32x32 square. Positions covered by the preset color names use the
 * parsed preset color, and every later position gets a random pale color. getItem returns the
 * preset name, or an empty string past the presets.
 */
package com.zenrilor.gui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrilor.R;
import com.zenrilor.note.util.Utils;

import java.util.Random;

/**
 * Class ColorIconAdapter: color icon adapter
 */
public final class ColorIconAdapter extends BaseAdapter {
    private int count = 0;

    private Activity activity;

    public ColorIconAdapter(Activity activity) {
        super();

        // Number of color icons
        count = 136;

        this.activity = activity;

    }

    /**
     * Positions at or past the preset array length give an empty string; getView checks the same
     * bound first, so it never parses that empty string.
     */
    public static String getEmoticonName(int position) {
        if (position < Utils.presetColors.length)
            return Utils.presetColors[position];

        return "";
    }

    public final int getCount() {
        return count;
    }

    public final Object getItem(int position) {
        return getEmoticonName(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();

            convertView = layoutInflater.inflate(R.layout.emoticon_item, parent, false);
        }

        if (convertView != null) {
            ImageView imgView = (ImageView) convertView
                    .findViewById(R.id.emoticon_item_imageview_id);

            // A recycled view without the image id is replaced by a fresh inflation before it is
            // used.
            if (imgView == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.emoticon_item, parent, false);

                imgView = (ImageView) convertView.findViewById(R.id.emoticon_item_imageview_id);
            }

            Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565);
            Canvas drawCanvas = new Canvas(bitmap);
            Paint paint = new Paint();

            int color;
            if (position < Utils.presetColors.length)
                color = Utils.parseColor(getEmoticonName(position));
            else {
                /* Generate random color for all other color icons */
                Random rnd = new Random();
                // Each channel is nextInt(100) + 150, so it falls between 150 and 249 and the
                // swatch stays pale. A new Random is made on every call, so a swatch can change
                // color each time its cell is rebound.
                color = rnd.nextInt(100) + 150;
                int _g = rnd.nextInt(100) + 150;
                int _b = rnd.nextInt(100) + 150;
                color = Color.rgb(color, _g, _b);
            }
            paint.setColor(color);
            drawCanvas.translate(0, 0);
            drawCanvas.drawRect(0, 0, 32, 32, paint);

            imgView.setImageBitmap(bitmap);
        }

        return convertView;
    }
}
