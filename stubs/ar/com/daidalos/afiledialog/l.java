// Stand-in for the file-dialog library's file chooser dialog (obfuscated names kept): lists a
// folder (starting at external storage), ".." goes up, a tap on a folder opens it. In file mode a
// tap on a file chooses it; in folder mode (b()) the "OK" button chooses the folder shown and a
// tap on a file is reported as a refused choice.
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

public class l extends Dialog {
	private final List<n> listeners = new ArrayList<n>();
	private final List<File> shown = new ArrayList<File>();
	private final ArrayAdapter<String> adapter;
	private final TextView pathView;
	private final Button okButton;
	private boolean folderMode = false;
	private File current;

	public l(Context context) {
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
				for (n listener : new ArrayList<n>(listeners))
					listener.a(l.this, current);
			}
		});
		root.addView(okButton);
		setContentView(root);
		File start = Environment.getExternalStorageDirectory();
		open(start != null && start.isDirectory() ? start : new File("/"));
	}

	/** Adds a listener told about the user's choice. */
	public void a(n listener) {
		listeners.add(listener);
	}

	/** Switches to folder mode: folders are chosen with OK. */
	public void b() {
		folderMode = true;
		okButton.setVisibility(View.VISIBLE);
	}

	private void choose(File file) {
		if (file.isDirectory()) {
			open(file);
		} else {
			for (n listener : new ArrayList<n>(listeners)) {
				if (folderMode)
					listener.b(this, file);
				else
					listener.a(this, file);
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
