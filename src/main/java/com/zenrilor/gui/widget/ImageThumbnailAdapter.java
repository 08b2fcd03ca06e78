/*
 * Shows a fixed number of 32x32 thumbnails from the app assets in canvas_thumb_item cells. Once
 * setSource supplies a base folder and relative paths, createBitmap opens basePath plus the path,
 * decodes the image and draws it unscaled at the top-left of a 32x32 bitmap. getView reuses or
 * inflates a cell and sets that bitmap on its image view.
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
 * Class ImageThumbnailAdapter
 */
public final class ImageThumbnailAdapter extends BaseAdapter {
    private int count = 0;

    private List paths = null;

    private String basePath = "";

    @SuppressWarnings("deprecation")
    private Activity activity;

    /**
     * @param size
     */
    public ImageThumbnailAdapter(Activity activity, int size) {
        super();

        // count is taken as given. getPath indexes the list without a bound check, so once a
        // source is set, count must not exceed the list size.
        count = size;
        this.activity = activity;

    }

    private Bitmap createBitmap(int position) {
        final int BITMAP_WIDTH = 32;
        final int BITMAP_HEIGHT = 32;

        Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.RGB_565);
        Canvas drawCanvas = new Canvas(bitmap);
        Paint paint = new Paint();

        String filepath = getPath(position);
        // An empty path, as returned before setSource, skips loading and leaves the thumbnail
        // unpainted.
        if (!filepath.isEmpty())
            try {
                InputStream in = activity.getAssets().open(basePath + filepath);

                if (in != null) {
                    Bitmap bitmap1 = BitmapFactory.decodeStream(in);

                    // No scaling happens here: a 64x64 asset shows only its top-left 32x32
                    // quarter, and a 16x16 asset fills only a corner.
                    drawCanvas.drawBitmap(bitmap1, 0, 0, paint);

                    in.close();
                }
            } catch (IOException e) {
                // A failed open is only logged, and the thumbnail stays unpainted.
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
        basePath = path;
        paths = srcList;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();

            convertView = layoutInflater.inflate(R.layout.canvas_thumb_item, parent, false);
        }

        if (convertView != null) {
            ImageView imgView = (ImageView) convertView
                    .findViewById(R.id.emoticon_item_imageview_id);

            // A recycled view lacking the image id is replaced by a new inflation of the same
            // layout.
            if (imgView == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.canvas_thumb_item, parent, false);

                imgView = (ImageView) convertView.findViewById(R.id.emoticon_item_imageview_id);
            }

            imgView.setImageBitmap(createBitmap(position));
        }

        return convertView;
    }
}
