/*
 * Confirm-button handler for the image URL dialog: it reads and trims the URL field, checks it,
 * inserts it as an image in the WebView and dismisses the dialog only on success.
 */
package com.zenrilor.gui.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrilor.R;

final class ImageUrlConfirmListener implements View.OnClickListener {
	private final View view;
	private final AlertDialog dialog;
	final YHtmlEditor editor;
	ImageUrlConfirmListener(YHtmlEditor editor, View v, AlertDialog d) {
		this.editor = editor;
		this.view = v;
		this.dialog = d;
	}
	@Override
	public void onClick(View v) {
		EditText eTxtImgUrl = (EditText) this.view.findViewById(R.id.eTxtImgUrl);
		// If the field is not in the view, the click does nothing.
		if (eTxtImgUrl != null) {
			String imgUrl = "";
	
			imgUrl += eTxtImgUrl.getEditableText().toString();
			imgUrl = imgUrl.trim();
			if (!imgUrl.isEmpty()) {
				// A colon must follow at least one character, as in a scheme like http:, so ':x'
				// fails because indexOf returns 0.
				if (imgUrl.indexOf(":") > 0) {
					// escape for the JavaScript string literal
					String jsUrl = imgUrl.replace("\\", "\\\\").replace("'", "\\'");
					this.editor.webView.loadUrl("javascript:document.execCommand('insertImage', false, '" + jsUrl + "');");
					this.dialog.dismiss();
				} else {
					// Each failed check shows a short toast and leaves the dialog open for
					// correction.
					Toast.makeText(editor.activity, R.string.s_hint12, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(editor.activity, R.string.s_hint11, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
