/*
 * Shows the cloud storages known to CloudStorageManager in a SwipeListView in multi-select mode.
 * onCreate builds an adapter once, and onResume fetches the list again and installs a new adapter.
 * Because of this, each return to the screen reflects the manager's current list. When that list
 * is empty, the activity shows a toast and closes itself; the Up button also closes it.
 */
package com.zenrilor.gui.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.zenrilor.R;
import com.zenrilor.note.core.CloudStorageManager;

import java.util.ArrayList;
import java.util.List;

public class CloudStorageListView extends FragmentActivity implements View.OnClickListener {

    private SwipeListView listView = null;
    private CloudStorageAdapter adapter = null;
    private List items = null;
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_storage_view);
		// A null list from the manager is replaced by an empty one, so neither the adapter nor the
		// size check sees null.
		items = CloudStorageManager.getInstance().getStorageList();
		if (items == null) {
			items = new ArrayList();
		}
		
        adapter = new CloudStorageAdapter(this, items);
        listView = (SwipeListView)findViewById(R.id.noteList);
        listView.setChoiceMode(SwipeListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// Returns false even after handling Home, so the event is reported as not consumed.
		return false;
	}

	@Override
    protected void onResume() {
		items = CloudStorageManager.getInstance().getStorageList();
		if (items == null) {
			items = new ArrayList();
		}
		adapter = new CloudStorageAdapter(this, items);
		listView.setAdapter(adapter);
		super.onResume();
		
		if (items.size() <= 0) {
			Toast.makeText(this, R.string.no_cloud_storage, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
