/*
 * Builds a grid of emoticon images from the assets folder "emoticon". The constructor lists that
 * folder once. Names ending in .gif are kept as they are, and every other entry is scanned as a
 * subfolder whose .gif files are added as folder/name. getView reuses or inflates a cell, tags its
 * image with the relative path, and shows an 88x88 bitmap decoded from that asset and scaled to
 * fill the square.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Class GifEmoticonAdapter: uses the assets folder as its file data source
 */
public final class GifEmoticonAdapter extends BaseAdapter {

    private List files = new ArrayList(); // emoticon file names

    private Activity activity; // application context

    View.OnTouchListener touchListener = null;

    public GifEmoticonAdapter(Activity activity, View.OnTouchListener listener) {
        super();

        this.activity = activity;
        touchListener = listener;

        try
        // get file name
        {
            // If listing throws, files stays empty and getCount returns 0, so the grid shows no
            // cells.
            String[] filenames = this.activity.getApplicationContext().getAssets().list("emoticon");

            for (String filename : filenames) {
                if (filename.endsWith(".gif"))
                    files.add(filename);
                else
                    scanFolder(filename);
            }
        } catch (IOException e)
        // cannot open the folder
        {
            e.printStackTrace();
        }
    }

    /**
     * Searches only one level deep and skips names that do not end in .gif; for example
     * emoticon/faces/smile.gif is stored as faces/smile.gif.
     */
    private void scanFolder(String foldername) {
        try // get file name
        {
            String[] filenames = this.activity.getApplicationContext().getAssets().list(
                    "emoticon/"
                    + foldername);

            for (String filename : filenames) {
                if (filename.endsWith(".gif"))
                    files.add(foldername + "/" + filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createBitmap(int position) {
        final int BITMAP_WIDTH = 88;
        final int BITMAP_HEIGHT = 88;

        Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.RGB_565);
        Canvas drawCanvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // Anti-aliasing, filtering and dithering smooth the scaled image when it is drawn onto the
        // RGB_565 bitmap.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        String filepath = getFilePath(position);
        if (!filepath.isEmpty())
            try {
                // Stored paths are relative to the emoticon folder, so the prefix is added back
                // here.
                InputStream in = activity.getAssets().open("emoticon/" + filepath);

                if (in != null) {
                    // BitmapFactory decodes a single frame of a GIF, so each cell shows a still
                    // image.
                    Bitmap bitmap1 = BitmapFactory.decodeStream(in);
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(
                            bitmap1,
                            BITMAP_WIDTH,
                            BITMAP_HEIGHT,
                            true);
                    bitmap1.recycle();

                    drawCanvas.drawBitmap(bitmap2, 0, 0, paint);

                    in.close();
                }
            } catch (IOException e) {
                // A failed open is only logged, and the cell keeps the unpainted bitmap.
                e.printStackTrace();
            }

        return bitmap;
    }

    public String getFilePath(int position) {
        // Out-of-range positions give an empty string, which createBitmap treats as nothing to
        // load.
        return ((files != null) && (position < files.size())) ? (String) files.get(position) : "";
    }

    public final int getCount() {
        return files != null ? files.size() : 0;
    }

    public final Object getItem(int position) {
        return getFilePath(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();

            convertView = layoutInflater.inflate(R.layout.emoticon_gif_item, parent, false);
        }

        if (convertView != null) {
            ImageView imgView = (ImageView) convertView
                    .findViewById(R.id.emoticon_item_imageview_id);

            if (imgView == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.emoticon_item, parent, false);

                imgView = (ImageView) convertView.findViewById(R.id.emoticon_item_imageview_id);
            }

            // The relative path is stored as the image view's tag, so any code holding the view
            // can read which emoticon it shows without asking the adapter.
            imgView.setTag(getFilePath(position));
            imgView.setImageBitmap(createBitmap(position));
        }

        return convertView;
    }
}
