/*
 * Binds the list of connected cloud providers to rows of a SwipeListView. getView reuses row views
 * through a holder kept in the view tag and writes the current provider into each button's tag. It
 * then attaches click listeners that keep only the adapter. At click time they read the provider
 * back from the tag and reach the activity, callback or list through the adapter's package fields.
 */
package com.zenrilor.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilor.R;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.zenrilor.note.core.CloudProvider;

import java.util.List;

/**
 * ListAdapter that displays all available cloud storages the user connected
 */
public final class CloudStorageAdapter extends BaseAdapter {
	/**
	 * ListView data source, it saves different cloud storage information {@link CloudProvider}
	 */
	List storages;
	
	/**
	 * Instance of the activity
	 */
	Activity activity;
	
	/**
	 * Request callback
	 */
	com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener requestCallback;
	
	/**
	 * The list is held by reference; RemoveStorageRunnable removes entries from it directly, so the
	 * caller's list shrinks as well.
	 */
	public CloudStorageAdapter(Activity activity, List storages) {
		this.activity = activity;
		this.storages = storages;
		
		// One callback is shared by every row's check button, so each check result shows a toast
		// over this activity.
		requestCallback = new ToastRequestCallback(this);
	}

	/**
	 * A convenient method doing the object casting job 
	 * @param position
	 * @return {@link CloudProvider}
	 */
	private CloudProvider getStorage(int position) {
	    // Every element must be a CloudProvider, and the position must be within the list.
	    return ((CloudProvider)storages.get(position));
	}
	@Override
	public final int getCount() {
		// The count follows the live backing list, so removals made elsewhere appear after the
		// next notify call.
		return storages.size();
	}

	@Override
	public final Object getItem(int index) {
		return getStorage(index);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they shift when an entry is removed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	    CloudProvider cloudStorage = getStorage(position);
		CloudStorageViewHolder holder;
		// Only a fresh view is inflated and given a holder. A recycled view brings its holder back
		// through its tag.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the list's layout params
			// without adding it, which the ListView does itself.
			convertView = inflater.inflate(R.layout.quick_view_bar, parent, false);
	        holder = new CloudStorageViewHolder();
	        holder.icon = (ImageView)convertView.findViewById(R.id.canvas_thumb_icon);
	        holder.title = (TextView)convertView.findViewById(R.id.canvas_thumb_title);
            holder.provider = (TextView)convertView.findViewById(R.id.canvas_thumb_provider);
	        holder.syncButton = (Button)convertView.findViewById(R.id.syncButton);
            holder.refreshButton = (Button)convertView.findViewById(R.id.refreshButton);
	        holder.removeButton = (Button)convertView.findViewById(R.id.removeButton);

	        // This holder is what a recycled convertView hands back through getTag below.
	        convertView.setTag(holder);
		}else
	    {
	    	holder = (CloudStorageViewHolder)convertView.getTag();
	    }
		// Keep the current item in the holder
	    if(holder != null){
	    	holder.storage = cloudStorage;
	    }

        // Attach data to the views
        holder.syncButton.setTag(cloudStorage);
        // Button tags must be reset on every bind. The click listeners read the provider from the
        // tag, and a recycled row would otherwise act on its previous item.
        holder.refreshButton.setTag(cloudStorage);
        holder.removeButton.setTag(cloudStorage);

	    ((SwipeListView)parent).recycle(convertView, position);
	    
        // Setup data
        if(cloudStorage != null)
        {
            // A null provider leaves the previous row's icon and texts in place on a recycled
            // view.
            holder.icon.setImageDrawable(activity.getResources().getDrawable(cloudStorage.getProviderIcon()));
            holder.title.setText(cloudStorage.getDisplayName());
            holder.provider.setText(cloudStorage.getProvider());
        }
	    /* Attach event listeners */
	    holder.syncButton.setOnClickListener(new CheckStorageClickListener(this));

	    // Listeners hold only the adapter. The item is taken from the button tag at click time.
	    holder.refreshButton.setOnClickListener(new RefreshClickListener(this));
	    
	    holder.removeButton.setOnClickListener(new RemoveClickListener(this));
		
		
		return convertView;
	}
}
