// Stand-in for the file-dialog library's FileChooserDialog and its OnFileSelectedListener: lists a
// folder (starting at external storage), ".." goes up, a tap on a folder opens it. In file mode a
// tap on a file chooses it; in folder mode the "OK" button chooses the folder shown and a tap on a
// file is reported as a refused choice.
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDialog extends Dialog {
	/**
	 * onFileSelected when the user chooses an entry the dialog accepts (a folder in folder mode),
	 * onFileRefused when the user chooses one it does not (a plain file in folder mode).
	 */
	public interface OnFileSelectedListener {
		void onFileSelected(Dialog source, File file);

		void onFileRefused(Dialog source, File file);
	}

	private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
	private final List<File> shown = new ArrayList<File>();
	private final ArrayAdapter<String> adapter;
	private final TextView pathView;
	private final Button okButton;
	private boolean folderMode = false;
	private File current;

	public FileChooserDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(context);
		pathView.setPadding(16, 16, 16, 16);
		root.addView(pathView);
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(shown.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setVisibility(View.GONE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(listeners))
					listener.onFileSelected(FileChooserDialog.this, current);
			}
		});
		root.addView(okButton);
		setContentView(root);
		File start = Environment.getExternalStorageDirectory();
		open(start != null && start.isDirectory() ? start : new File("/"));
	}

	/** Adds a listener told about the user's choice. */
	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	/** Switches to folder mode, where folders are chosen with OK, or back to file mode. */
	public void setFolderMode(boolean folderMode) {
		this.folderMode = folderMode;
		okButton.setVisibility(folderMode ? View.VISIBLE : View.GONE);
	}

	private void choose(File file) {
		if (file.isDirectory()) {
			open(file);
		} else {
			for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(listeners)) {
				if (folderMode)
					listener.onFileRefused(this, file);
				else
					listener.onFileSelected(this, file);
			}
		}
	}

	private void open(File folder) {
		current = folder;
		setTitle(folder.getAbsolutePath());
		pathView.setText(folder.getAbsolutePath());
		shown.clear();
		adapter.clear();
		if (folder.getParentFile() != null) {
			shown.add(folder.getParentFile());
			adapter.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				shown.add(f);
				adapter.add(f.getName() + (f.isDirectory() ? "/" : ""));
			}
		}
		adapter.notifyDataSetChanged();
	}
}
