/*
 * Opens the device camera from the editor's activity when a dialog option is clicked. The result
 * comes back to that activity's onActivityResult under request code 8012, so the handler there
 * must check for the same code.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

final class CameraCaptureClickListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	
	CameraCaptureClickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	    Intent attachIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		editor.activity.startActivityForResult(attachIntent, 8012);
	}
}
