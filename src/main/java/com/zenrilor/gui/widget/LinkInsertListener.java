/*
 * Dialog button handler that builds an anchor element from the description and URL fields and
 * inserts it at the WebView caret. Both fields are trimmed and must be non-empty; otherwise a
 * toast is shown.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrilor.R;

final class LinkInsertListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	private final View dialogView;
	LinkInsertListener(YHtmlEditor editor, View dialogView) {
		this.editor = editor;
		this.dialogView = dialogView;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText eTxtLinkDesc = (EditText) dialogView.findViewById(R.id.eTxtLinkDesc);
		EditText eTxtLinkUrl = (EditText) dialogView.findViewById(R.id.eTxtLinkUrl);
		if (eTxtLinkDesc != null && eTxtLinkUrl != null) {
			String desc = "";
			String url = "";

			desc += eTxtLinkDesc.getEditableText().toString();
			url += eTxtLinkUrl.getEditableText().toString();
			
			desc = desc.trim();
			url = url.trim();
			
			if (!desc.isEmpty() && !url.isEmpty()) {
				StringBuilder snippet = new StringBuilder();
				
				snippet.append("<a href=\"");
				// The & is escaped before the double quote so the new entities are not escaped
				// again; for example, a?x=1&y="2" becomes a?x=1&amp;y=&quot;2&quot;.
				snippet.append(url.replace("&", "&amp;").replace("\"", "&quot;"));
				snippet.append("\">");
				// The description is element text, so only &, < and > are escaped, again with &
				// first.
				snippet.append(desc.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				snippet.append("</a>");

				// escape for the JavaScript string literal
				String html = snippet.toString().replace("\\", "\\\\").replace("'", "\\'");
				// Backslashes are doubled before single quotes are escaped, so the backslashes
				// added for quotes are not doubled as well.
				editor.webView.loadUrl("javascript:document.execCommand('insertHTML', false, '" + html + "');");
			} else {
				Toast.makeText(editor.activity, R.string.s_hint11, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
