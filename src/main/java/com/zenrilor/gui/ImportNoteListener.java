/*
 * Imports a note store chosen in a file dialog. A directory is accepted only if it directly holds
 * a file named index.yns in any letter case, and it is then copied under NoteDatabase.dbDirectory
 * under its own name. Every outcome hides the dialog first and reports success or an invalid
 * choice in a toast.
 */
package com.zenrilor.gui;

import android.app.Dialog;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.NoteDatabase;
import com.zenrilor.note.util.Utils;

import java.io.File;

final class ImportNoteListener implements ar.com.daidalos.afiledialog.FileChooserDialog.OnFileSelectedListener
{
	final MainPreferences	  preferences;
	
	ImportNoteListener(final MainPreferences preferences) 
	{
		this.preferences = preferences;
	}

	@Override
	public void onFileSelected(final Dialog dialog, final File file) 
	{
		dialog.hide();
		boolean validFormat = false;
		
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			// listFiles gives null for an unreadable path, which leaves the choice invalid; so
			// does any plain file.
			if (files != null)
			{
				for (File f : files)
				{
					if (f.getName().compareToIgnoreCase("index.yns") == 0)
					{
						validFormat = true;
						break;
					}
				}
			}
		}
		
		if (validFormat == false)
		{
			Toast.makeText(preferences, String.format(preferences.getResources().getString(R.string.invalid_file), file.getAbsoluteFile()), Toast.LENGTH_SHORT).show();
		}
		else
		{
			String name = file.getName();
			File storeDir = new File(NoteDatabase.dbDirectory + "/");
			// The database directory is created first so the copy has a parent directory to write
			// into.
			storeDir.mkdirs();
			File targetDir = new File(NoteDatabase.dbDirectory + "/" + name);
			Utils.copyFile(file, targetDir);
			
			Toast.makeText(preferences, String.format(preferences.getResources().getString(R.string.import_succeeded), name), Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void onFileRefused(final Dialog dialog, final File file)
    {
    	dialog.hide();
    	Toast.makeText(preferences, String.format(preferences.getResources().getString(R.string.invalid_file), file.getAbsoluteFile()), Toast.LENGTH_SHORT).show();
    }
}
