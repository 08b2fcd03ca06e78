/*
 * Edits a note as HTML inside a WebView with JavaScript enabled. loadNote shows the note's HTML,
 * using the note's folder as base URL. getHtmlContent pulls the live page back through the
 * "Content" JavaScript bridge. saveNote writes that HTML to the note only when its MD5 differs
 * from the last one saved, which lastHtml keeps between calls.
 */
package com.zenrilor.gui.widget;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.util.Utils;

public class YHtmlEditorEx extends WebView  {
		HtmlContentHolder jsBridge = null;
		Note note = null;
		/**
		 * Holds the MD5 of the last saved HTML, not the HTML itself. Because it starts empty, the
		 * first save with a non-empty hash always writes.
		 */
		String lastHtml = "";
		Context context = null;
		
		public YHtmlEditorEx(Context context) {
			super(context);		
			this.context = context;
			WebSettings webSettings = getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setLightTouchEnabled(true);
	        webSettings.setBuiltInZoomControls(false);
	        webSettings.setDisplayZoomControls(false);
	        webSettings.setSupportZoom(false);
			setWebViewClient(new NoteWebViewClient(new PageLoadHandler(this)));

            jsBridge = new HtmlContentHolder();
	        // The name "Content" must match window.Content in the script that getHtmlContent runs.
	        this.addJavascriptInterface(jsBridge, "Content");
			setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus(View.FOCUS_DOWN);
			setOnTouchListener(new FocusTouchListener(this));
		}
		
		public final String getHtmlContent() {
			// ask the page for the inner HTML of its html element and poll the JS bridge for up to ~2 seconds
            jsBridge.content = null;
	        this.loadUrl("javascript:window.Content.htmlContent("
	    			+ "document.getElementsByTagName('html')[0].innerHTML);");
	        String value = jsBridge.content;
	        // The loop polls 1000 times with at least 2 ms per sleep, about 2 seconds in all. A
	        // null result after that means the page never replied.
	        for (int i = 0; i < 1000; i++) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                value = jsBridge.content;
                if (value != null && value.length() > 0) {
                	break;
                }
	        }
	        
            if (value != null) {
                // Editing attributes are removed, and the outer html tags are added back because
                // innerHTML omits them. For example, "<head></head><body
                // contenteditable=\"true\">x</body>" becomes
                // "<html><head></head><body>x</body></html>".
                value = "<html>" + value.replace(
                        "<body contenteditable=\"true\">", "<body>")
                        .replace("<body  contenteditable=\"true\">", "<body>")
                        .replace("contenteditable=\"true\"", "")
                        + "</html>";
            } else {
            	value = null;
            }
			return value;
		}
		
		public final void loadNote(final Note loadNote) {
			// A null note leaves the previously loaded note in place.
			if (loadNote == null) {
				Log.e("note", " invalid....");
				return;
			}
			
			note = loadNote;
			setTag(note);
			Utils.applyPreviewBackground(this, note);
			// Notes with an empty id are not loaded; a toast is shown only if context is set.
			if (!note.getId().isEmpty()) {
				String html = note.getHtml();
				loadDataWithBaseURL("file://" + note.getStore().getRootPath() + "/notes/" + note.getId() + ".ynf/",
								   html, "text/html", "UTF-8", "file:///sdcard/Android/");
			} else if (context != null) {
				Toast.makeText(context, R.string.bad_note, Toast.LENGTH_SHORT).show();
			}
		}

		public final void saveNote() {
			if (note != null) {
				String html = getHtmlContent();
				String md5 = Utils.md5(html);
				if (html != null && !md5.isEmpty()) {
			    	// Equal hashes mean nothing changed since the last save, so nothing is
			    	// written.
			    	if (md5.compareTo(lastHtml) == 0) {
			    		Log.d("note", " not changed.");
			    		return; // not changed
			    	}
	
					note.setIndexHtml(html);
					// The note keeps a plain-text rendering of the HTML alongside the full HTML
					// set just before.
					note.setContent(Html.fromHtml(html).toString());
					note.save(true);
					lastHtml = md5;
				}
			}
		}
}
