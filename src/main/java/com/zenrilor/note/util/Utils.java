/*
 * Static helpers for the note screens: color parsing with fallbacks, drawing or applying a note's
 * preview background, loading category icons from the assets, recursive file deletion and copying,
 * MD5 hex strings, and running work on the main activity's UI thread. The preview and icon methods
 * open assets through appContext, so setContext must be called before them. Both preview methods
 * read the note's "ynote_preview_style" property, a semicolon-separated CSS-like string, through
 * the two private extractors. When no image is found, they pass the color part to parseColor.
 */
package com.zenrilor.note.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class Utils {
	/**
	 * Color strings in #RRGGBB form, each accepted by the first step of parseColor.
	 */
	public static String[] presetColors = {
		"#FF9797","#FF97CB","#ED9EFE","#B89AFE","#FFA8A8","#FFA8D3","#EFA9FE","#C4ABFE","#FFBBBB","#FFBBDD","#F2BCFE","#D0BCFE",
		"#FFCECE","#FFC8E3","#F5CAFF","#DDCEFF","#FF86FF","#CD85FE","#B0A7F1","#7BCAE1","#FFA4FF","#D698FE","#BCB4F3","#8CD1E6",
		"#FFBBFF","#DFB0FF","#CBC5F5","#A5DBEB","#FFCEFF","#E8C6FF","#D7D1F8","#B8E2EF","#FFDFFF","#EFD7FF","#E3E0FA","#C9EAF3",
		"#9999FF","#A8E4FF","#92FEF9","#8BFEA8","#AAAAFF","#BBEBFF","#A5FEFA","#A3FEBA","#BBBBFF","#CEF0FF","#B5FFFC","#B5FFC8",
		"#CACAFF","#D9F3FF","#CEFFFD","#CAFFD8","#E1E1FF","#ECFAFF","#E1FFFE","#EAFFEF","#93EEAA","#AAFD8E","#ABFF73","#EEF093",
		"#A4F0B7","#BAFEA3","#C0FF97","#F2F4B3","#BDF4CB","#CAFEB8","#D1FFB3","#F5F7C4","#D6F8DE","#DDFED1","#DFFFCA","#F7F9D0",
		"#E3FBE9","#EAFEE2","#E8FFD9","#FAFBDF","#EEEEA2","#FFDD75","#FFD586","#FFC895","#F1F1B1","#FFE699","#FFDEA2","#FFCEA2",
		"#F4F4BF","#FFECB0","#FFE6B5","#FFD7B3","#F7F7CE","#FFF1C6","#FFEAC4","#FFE2C8","#F9F9DD","#FFF5D7","#FFF2D9","#FFE6D0",
		"#E1E1A8","#DAAF85","#CF8D72","#D1A0A0","#E9E9BE","#DDB791","#D69E87","#D7ACAC","#EEEECE","#E4C6A7","#DEB19E","#DDB9B9",
		"#E9E9C0","#E9D0B6","#E4C0B1","#E6CCCC","#EEEECE","#EEDCC8","#EACDC1","#ECD9D9","#F1F1D6","#F2E4D5","#F0DDD5","#F3E7E7",
		"#FFB5B5","#FF7DFF","#B7B7FF","#CFE7E2","#FFC8C8","#FFA8FF","#C6C6FF","#DCEDEA","#FFEAEA","#FFC4FF","#DBDBFF","#E7F3F1",
		"#FFEAEA","#FFE3FF","#EEEEFF","#F2F9F8",
	};
    /**
     * Supplies the asset manager for the preview and icon methods; stays null until setContext
     * runs.
     */
    public static Context appContext = null;
    /**
     * Maps lower-case color names to packed ARGB ints. parseColor consults it only after platform
     * parsing and hex parsing both fail, and it lower-cases its input first, so keys must be lower
     * case.
     */
    final static Map namedColors;
    static {
          // Capacity is sized ahead of the entries added below, and several names share a value,
          // such as gray and grey.
          namedColors = new HashMap(150);
          // Color.rgb packs an opaque value, so aliceblue is stored as 0xFFF0F8FF.
          namedColors.put("aliceblue", Color.rgb(240, 248, 255));
          namedColors.put("antiquewhite", Color.rgb(250, 235, 215));
          namedColors.put("aqua", Color.rgb(0, 255, 255));
          namedColors.put("aquamarine", Color.rgb(127, 255, 212));
          namedColors.put("azure", Color.rgb(240, 255, 255));
          namedColors.put("beige", Color.rgb(245, 245, 220));
          namedColors.put("bisque", Color.rgb(255, 228, 196));
          namedColors.put("black", Color.rgb(0, 0, 0));
          namedColors.put("blanchedalmond", Color.rgb(255, 235, 205));
          namedColors.put("blue", Color.rgb(0, 0, 255));
          namedColors.put("blueviolet", Color.rgb(138, 43, 226));
          namedColors.put("brown", Color.rgb(165, 42, 42));
          namedColors.put("burlywood", Color.rgb(222, 184, 135));
          namedColors.put("cadetblue", Color.rgb(95, 158, 160));
          namedColors.put("chartreuse", Color.rgb(127, 255, 0));
          namedColors.put("chocolate", Color.rgb(210, 105, 30));
          namedColors.put("coral", Color.rgb(255, 127, 80));
          namedColors.put("cornflowerblue", Color.rgb(100, 149, 237));
          namedColors.put("cornsilk", Color.rgb(255, 248, 220));
          namedColors.put("crimson", Color.rgb(220, 20, 60));
          namedColors.put("cyan", Color.rgb(0, 255, 255));
          namedColors.put("darkblue", Color.rgb(0, 0, 139));
          namedColors.put("darkcyan", Color.rgb(0, 139, 139));
          namedColors.put("darkgoldenrod", Color.rgb(184, 134, 11));
          namedColors.put("darkgray", Color.rgb(169, 169, 169));
          namedColors.put("darkgreen", Color.rgb(0, 100, 0));
          namedColors.put("darkgrey", Color.rgb(169, 169, 169));
          namedColors.put("darkkhaki", Color.rgb(189, 183, 107));
          namedColors.put("darkmagenta", Color.rgb(139, 0, 139));
          namedColors.put("darkolivegreen", Color.rgb(85, 107, 47));
          namedColors.put("darkorange", Color.rgb(255, 140, 0));
          namedColors.put("darkorchid", Color.rgb(153, 50, 204));
          namedColors.put("darkred", Color.rgb(139, 0, 0));
          namedColors.put("darksalmon", Color.rgb(233, 150, 122));
          namedColors.put("darkseagreen", Color.rgb(143, 188, 143));
          namedColors.put("darkslateblue", Color.rgb(72, 61, 139));
          namedColors.put("darkslategray", Color.rgb(47, 79, 79));
          namedColors.put("darkslategrey", Color.rgb(47, 79, 79));
          namedColors.put("darkturquoise", Color.rgb(0, 206, 209));
          namedColors.put("darkviolet", Color.rgb(148, 0, 211));
          namedColors.put("deeppink", Color.rgb(255, 20, 147));
          namedColors.put("deepskyblue", Color.rgb(0, 191, 255));
          namedColors.put("dimgray", Color.rgb(105, 105, 105));
          namedColors.put("dimgrey", Color.rgb(105, 105, 105));
          namedColors.put("dodgerblue", Color.rgb(30, 144, 255));
          namedColors.put("firebrick", Color.rgb(178, 34, 34));
          namedColors.put("floralwhite", Color.rgb(255, 250, 240));
          namedColors.put("forestgreen", Color.rgb(34, 139, 34));
          namedColors.put("fuchsia", Color.rgb(255, 0, 255));
          namedColors.put("gainsboro", Color.rgb(220, 220, 220));
          namedColors.put("ghostwhite", Color.rgb(248, 248, 255));
          namedColors.put("gold", Color.rgb(255, 215, 0));
          namedColors.put("goldenrod", Color.rgb(218, 165, 32));
          namedColors.put("gray", Color.rgb(128, 128, 128));
          namedColors.put("green", Color.rgb(0, 128, 0));
          namedColors.put("greenyellow", Color.rgb(173, 255, 47));
          namedColors.put("grey", Color.rgb(128, 128, 128));
          namedColors.put("honeydew", Color.rgb(240, 255, 240));
          namedColors.put("hotpink", Color.rgb(255, 105, 180));
          namedColors.put("indianred", Color.rgb(205, 92, 92));
          namedColors.put("indigo", Color.rgb(75, 0, 130));
          namedColors.put("ivory", Color.rgb(255, 255, 240));
          namedColors.put("khaki", Color.rgb(240, 230, 140));
          namedColors.put("lavender", Color.rgb(230, 230, 250));
          namedColors.put("lavenderblush", Color.rgb(255, 240, 245));
          namedColors.put("lawngreen", Color.rgb(124, 252, 0));
          namedColors.put("lemonchiffon", Color.rgb(255, 250, 205));
          namedColors.put("lightblue", Color.rgb(173, 216, 230));
          namedColors.put("lightcoral", Color.rgb(240, 128, 128));
          namedColors.put("lightcyan", Color.rgb(224, 255, 255));
          namedColors.put("lightgoldenrodyellow", Color.rgb(250, 250, 210));
          namedColors.put("lightgray", Color.rgb(211, 211, 211));
          namedColors.put("lightgreen", Color.rgb(144, 238, 144));
          namedColors.put("lightgrey", Color.rgb(211, 211, 211));
          namedColors.put("lightpink", Color.rgb(255, 182, 193));
          namedColors.put("lightsalmon", Color.rgb(255, 160, 122));
          namedColors.put("lightseagreen", Color.rgb(32, 178, 170));
          namedColors.put("lightskyblue", Color.rgb(135, 206, 250));
          namedColors.put("lightslategray", Color.rgb(119, 136, 153));
          namedColors.put("lightslategrey", Color.rgb(119, 136, 153));
          namedColors.put("lightsteelblue", Color.rgb(176, 196, 222));
          namedColors.put("lightyellow", Color.rgb(255, 255, 224));
          namedColors.put("lime", Color.rgb(0, 255, 0));
          namedColors.put("limegreen", Color.rgb(50, 205, 50));
          namedColors.put("linen", Color.rgb(250, 240, 230));
          namedColors.put("magenta", Color.rgb(255, 0, 255));
          namedColors.put("maroon", Color.rgb(128, 0, 0));
          namedColors.put("mediumaquamarine", Color.rgb(102, 205, 170));
          namedColors.put("mediumblue", Color.rgb(0, 0, 205));
          namedColors.put("mediumorchid", Color.rgb(186, 85, 211));
          namedColors.put("mediumpurple", Color.rgb(147, 112, 219));
          namedColors.put("mediumseagreen", Color.rgb(60, 179, 113));
          namedColors.put("mediumslateblue", Color.rgb(123, 104, 238));
          namedColors.put("mediumspringgreen", Color.rgb(0, 250, 154));
          namedColors.put("mediumturquoise", Color.rgb(72, 209, 204));
          namedColors.put("mediumvioletred", Color.rgb(199, 21, 133));
          namedColors.put("midnightblue", Color.rgb(25, 25, 112));
          namedColors.put("mintcream", Color.rgb(245, 255, 250));
          namedColors.put("mistyrose", Color.rgb(255, 228, 225));
          namedColors.put("moccasin", Color.rgb(255, 228, 181));
          namedColors.put("navajowhite", Color.rgb(255, 222, 173));
          namedColors.put("navy", Color.rgb(0, 0, 128));
          namedColors.put("oldlace", Color.rgb(253, 245, 230));
          namedColors.put("olive", Color.rgb(128, 128, 0));
          namedColors.put("olivedrab", Color.rgb(107, 142, 35));
          namedColors.put("orange", Color.rgb(255, 165, 0));
          namedColors.put("orangered", Color.rgb(255, 69, 0));
          namedColors.put("orchid", Color.rgb(218, 112, 214));
          namedColors.put("palegoldenrod", Color.rgb(238, 232, 170));
          namedColors.put("palegreen", Color.rgb(152, 251, 152));
          namedColors.put("paleturquoise", Color.rgb(175, 238, 238));
          namedColors.put("palevioletred", Color.rgb(219, 112, 147));
          namedColors.put("papayawhip", Color.rgb(255, 239, 213));
          namedColors.put("peachpuff", Color.rgb(255, 218, 185));
          namedColors.put("peru", Color.rgb(205, 133, 63));
          namedColors.put("pink", Color.rgb(255, 192, 203));
          namedColors.put("plum", Color.rgb(221, 160, 221));
          namedColors.put("powderblue", Color.rgb(176, 224, 230));
          namedColors.put("purple", Color.rgb(128, 0, 128));
          namedColors.put("red", Color.rgb(255, 0, 0));
          namedColors.put("rosybrown", Color.rgb(188, 143, 143));
          namedColors.put("royalblue", Color.rgb(65, 105, 225));
          namedColors.put("saddlebrown", Color.rgb(139, 69, 19));
          namedColors.put("salmon", Color.rgb(250, 128, 114));
          namedColors.put("sandybrown", Color.rgb(244, 164, 96));
          namedColors.put("seagreen", Color.rgb(46, 139, 87));
          namedColors.put("seashell", Color.rgb(255, 245, 238));
          namedColors.put("sienna", Color.rgb(160, 82, 45));
          namedColors.put("silver", Color.rgb(192, 192, 192));
          namedColors.put("skyblue", Color.rgb(135, 206, 235));
          namedColors.put("slateblue", Color.rgb(106, 90, 205));
          namedColors.put("slategray", Color.rgb(112, 128, 144));
          namedColors.put("slategrey", Color.rgb(112, 128, 144));
          namedColors.put("snow", Color.rgb(255, 250, 250));
          namedColors.put("springgreen", Color.rgb(0, 255, 127));
          namedColors.put("steelblue", Color.rgb(70, 130, 180));
          namedColors.put("tan", Color.rgb(210, 180, 140));
          namedColors.put("teal", Color.rgb(0, 128, 128));
          namedColors.put("thistle", Color.rgb(216, 191, 216));
          namedColors.put("tomato", Color.rgb(255, 99, 71));
          namedColors.put("turquoise", Color.rgb(64, 224, 208));
          namedColors.put("violet", Color.rgb(238, 130, 238));
          namedColors.put("wheat", Color.rgb(245, 222, 179));
          namedColors.put("white", Color.rgb(255, 255, 255));
          namedColors.put("whitesmoke", Color.rgb(245, 245, 245));
          namedColors.put("yellow", Color.rgb(255, 255, 0));
          namedColors.put("yellowgreen", Color.rgb(154, 205, 50));
  }
    
    /**
     * Parses a color string in several ways.
     * 
     * First, Color.parseColor() is tried.
     * 
     * If that fails, the "#" and "0x" prefixes are removed and the rest is parsed as a hex number; if that fails too,
     * the named color map is checked, and otherwise a random light color is returned.
     * 
     * @param colorString the color string.
     * @return the parsed color integer.
     */
    public static int parseColor(String colorString) {
    	int color;
    	try {
			color = Color.parseColor(colorString);
		} catch (Exception e) {
			// Lower-casing with Locale.ENGLISH keeps hex digits and names matchable under any
			// device locale. For example, "0xFF0000" fails platform parsing, becomes "0xff0000",
			// then "ff0000" after prefix removal, and ends as 0xFFFF0000.
			String tmpColor = colorString.trim().toLowerCase(Locale.ENGLISH);
			if (tmpColor.startsWith("#")) {
				tmpColor = tmpColor.substring(1).trim();	// remove "#"
			}
			if (tmpColor.startsWith("0x")) {
				tmpColor = tmpColor.substring(2).trim();	// remove "0x"
			}
			try {
				// Six digits get an opaque alpha: "ff0000" becomes 0xFFFF0000.
				// Eight digits above 7fffffff, such as "ff00ff00", overflow int and throw, falling
				// through to the name lookup.
				color = Integer.parseInt(tmpColor, 16);
				// Inputs of other lengths keep whatever alpha the digits give; "fff" parses to
				// 0x00000FFF, whose alpha is zero.
				if (tmpColor.length() == 6) {
					color |= 0xFF000000;
				}
			} catch (NumberFormatException e1) {
				// For example, "#Red" fails both earlier steps, reaches this lookup as "red" and
				// yields 0xFFFF0000.
				if (namedColors.containsKey(tmpColor)) {	// not a hex number, so try a color name
					color = (Integer)namedColors.get(tmpColor);
				} else {
					Random rand = new Random();
					// Each channel lies in 150 to 249, so the result is a light opaque color, and
					// a new one is drawn on every call with the same unknown string.
					color = Color.rgb(150+rand.nextInt(100), 150+rand.nextInt(100), 150+rand.nextInt(100));
				}
			}
		}
    	return color;
    }

    public static void showToast() {
        // The toast itself is built inside the posted task, so showToast can be called from any
        // thread once MainActivity has an instance.
        MainActivity.getInstance().runOnUiThread(new ToastTask());
    }

    public static void setContext(Context ctx) {
        // Must run before drawPreviewBackground, applyPreviewBackground or applyCategoryIcon,
        // since each opens assets through this context.
        appContext = ctx;
    }

    /**
     * Draw the background image and color for preview image.
     * @param canvas
     * @param paint
     */
    public static void drawPreviewBackground(Canvas canvas, Paint paint, Note note) {
    	// These defaults apply to a null note. The empty color then fails platform parsing, hex
    	// parsing and the name lookup, so the fill becomes a random light color.
    	String bitmapPath = "";
    	String bgColor = "";
    	if (note != null) {
    		bitmapPath = extractBackgroundImage(note.getProperty("ynote_preview_style"));
    		bgColor = extractBackgroundColor(note.getProperty("ynote_preview_style"));
    	}
    	
    	// An image path takes precedence; the color is used only when the style names no
    	// background-image.
    	if (bitmapPath.isEmpty()) {
			// Paint the BG color
    		paint.setColor(Utils.parseColor(bgColor));
			canvas.translate(0, 0);
			// The fill covers a fixed 320 by 320 area from the origin, whatever the canvas size;
			// the zero translate leaves the matrix as it was.
			canvas.drawRect(new Rect(0, 0, 320, 320), paint);
    	} else {
			try {
				// The path is relative to the assets root, for example "background/a.png" as
				// produced by extractBackgroundImage.
				InputStream is = appContext.getAssets().open(bitmapPath);
				if (is != null) {
				    // The decoded bitmap is drawn unscaled at the top-left corner.
				    canvas.drawBitmap(BitmapFactory.decodeStream(is), 0, 0, paint);
				    is.close();
				}
			} catch (IOException e) {
				// A missing asset is only logged, leaving the canvas without a background.
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Apply the background image and color for preview image.
     * @param view the view to apply the background
     * @param note the note whose property contains the preview style.
     */
    public static void applyPreviewBackground(View view, Note note) {
    	// Same style lookup as drawPreviewBackground, but the result becomes the view's background
    	// instead of being painted.
    	String bitmapPath = "";
    	String bgColor = "";
    	if (note != null) {
    		bitmapPath = extractBackgroundImage(note.getProperty("ynote_preview_style"));
    		bgColor = extractBackgroundColor(note.getProperty("ynote_preview_style"));
    	}
    	
    	if (bitmapPath.isEmpty()) {
			// Paint the BG color
			view.setBackgroundColor(Utils.parseColor(bgColor));
    	} else {
    		// Sets a transparent color first so that no earlier solid background remains if the
    		// drawable cannot be loaded.
    		view.setBackgroundColor(0);
			try {
				InputStream is = appContext.getAssets().open(bitmapPath);
			    // The asset path doubles as the drawable's source name.
			    view.setBackgroundDrawable(Drawable.createFromStream(is, bitmapPath));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * Picks the icon name in order: the item's icon path, then the document's "category_icon"
     * value, then ":/folder.png". Only names starting with ":/" or "CustomIcons" are loaded; any
     * other name leaves the ImageView unchanged, as does a null item.
     */
    public static void applyCategoryIcon(ImageView iv, NoteItem item) {
    	if (item == null) {
    		return;
    	}
    	String iconName = item.getIconPath();
		if (iconName == null || iconName.isEmpty()) {
			iconName = item.getDocument().getValue("category_icon");
		}
		if (iconName == null || iconName.isEmpty()) {
			iconName = ":/folder.png";
		}
		if (iconName.startsWith(":/") || iconName.startsWith("CustomIcons")) {
			// Only the part from the last slash is kept, so ":/folder.png" and
			// "CustomIcons/x/folder.png" both open "CustomIcons/folder.png".
			String assetName = "CustomIcons" + iconName.substring(iconName.lastIndexOf('/'));
			try {
				InputStream is = appContext.getAssets().open(assetName);
				if (is != null) {
				    iv.setImageBitmap(BitmapFactory.decodeStream(is));
				    is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
	/**
	 * Recursively delete all the files under the path, including the path itself.
	 * 
	 * @param path the path to delete. Be careful when passing this parameter!
	 */
	public static void deleteRecursive(File path) {
		// The non-file branch covers directories and missing paths; children are deleted first
		// because File.delete does not remove a non-empty directory. The results of the delete
		// calls are not checked.
		if (! path.isFile()) {
			File[] files = path.listFiles();
			if (files != null) {	// null for a missing or unreadable path
				for(File f : files) {
					deleteRecursive(f);
				}
			}
			path.delete();
		} else {
			path.delete();
		}
	}
	
	/**
	 * Copy source file or dir (recursively) to destination.
	 * Destination will be overwritten automatically.
	 * @param source the source file/dir to be copied.
	 * @param dest the destination file/dir to be copied to.
	 */
	public static void copyFile(File source, File dest) {
		// A directory is copied child by child, each into dest plus the child's name; a missing
		// source copies nothing.
		if (source.isDirectory()) {
			// Creates dest together with any missing parent directories before the children are
			// copied into it.
			dest.mkdirs();
			String destPath = dest.getAbsolutePath();
			File[] sourceFiles = source.listFiles();
			for (File sourceFile : sourceFiles) {
				// Each child keeps its name under the destination, so the tree structure is
				// mirrored.
				File tmpDest = new File(destPath + "/" + sourceFile.getName());
				Utils.copyFile(sourceFile, tmpDest);
			}
		} else if (source.exists()) {
			FileChannel srcChannel = null;
			FileChannel dstChannel = null;
			try {
				if (!dest.exists()) {
					dest.createNewFile();
				}
				srcChannel = new FileInputStream(source).getChannel();
				// Opening a FileOutputStream truncates an existing dest, which is how an old file
				// is overwritten.
				dstChannel = new FileOutputStream(dest).getChannel();
				if (srcChannel != null && dstChannel != null) {
					long start = 0L;
					long sizeLimit = srcChannel.size();
					while (true) {
						// transferFrom may move fewer bytes than requested, so the loop resumes at
						// the new offset. For a 10-byte file that first transfers 6 bytes, the
						// second call asks for 4 at position 6. An empty source transfers 0 and
						// exits at once.
						start += dstChannel.transferFrom(srcChannel, start, sizeLimit - start);
						if (start >= sizeLimit) {
							break;
						}
					}
				} else {
					Log.e("copyFile error", source.getAbsolutePath());
				}
			} catch (IOException e) {
				e.printStackTrace();
	            Log.e("copyFile", source.getAbsolutePath());
			} finally {
				// Each channel is closed in its own try, so a failure closing the source still
				// lets the destination be closed.
				try {
					if (srcChannel != null) {
						srcChannel.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("copyFile", source.getAbsolutePath());
				}
				try {
					if (dstChannel != null) {
						dstChannel.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("copyFile", dest.getAbsolutePath());
				}
			}
		}
	}
	
	public static void runOnMainThread(Runnable task) {
		// Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		MainActivity.getInstance().runOnUiThread(task);
	}
	
	public static String md5(String string) {
	    // A null input yields the empty string instead of a digest.
	    if (string == null) {
	    	return "";
	    }
	    MessageDigest digest = null;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        Log.e("YUtils", "Exception while encrypting to md5");
	        e.printStackTrace();
	    }
	    // Encoding as UTF-8 makes the hash independent of the platform's default charset.
	    digest.update(string.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	    // Signum 1 reads the digest as a non-negative number; %032x keeps its leading zeros, so
	    // the result always has 32 hex digits.
	    BigInteger bi = new BigInteger(1, digest.digest());
	    return String.format("%032x", bi);
	}    
	
	/**
	 * Returns the path from the first semicolon-separated segment that contains
	 * "background-image", or the empty string when there is none, which tells callers to use the
	 * color.
	 */
	private static String extractBackgroundImage(String css) {
		if (css != null && !css.isEmpty()) {
			String[] values = css.split(";");
			for(String s : values) {
				if (s.indexOf("background-image") >= 0) {
					// Every ':' is stripped, including any inside the URL. Example:
					// "background-image: url(zenrilor_backgroundpath/a.png)" gives
					// "background/a.png".
					String path = s.replaceAll(";", "").replaceAll(":", "")
							.replace("background-image", "")
							.replace("url(", "")
							.replace(")", "").replaceAll("zenrilor_backgroundpath", "background").trim();
					return path;
				}
			}
		}
		return "";
	}
	
	/**
	 * Returns the text after "background-color" in the first matching segment, with colons removed
	 * and spaces trimmed. For example, "background-color: #ffcc00" gives "#ffcc00". A value such
	 * as "rgb(1,2,3)" passes through unchanged and later falls back to a random color in
	 * parseColor.
	 */
	private static String extractBackgroundColor(String css) {
		if (css != null && ! css.isEmpty()) {
			String[] values = css.split(";");
			for(String s : values) {
				if (s.indexOf("background-color") >= 0) {
					String color = s.replaceAll(";", "").replaceAll(":", "")
							.replaceAll("background-color", "").trim();
					return color;
				}
			}
		}
		// An empty result leads parseColor to choose a random light color.
		return "";
	}    
}
