package com.zenrilor.gui.widget;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilor.note.core.CloudProvider;

/**
 *  View holder will hold the view objects of a list row
 */
final class CloudStorageViewHolder
{

    /**
     * Display name of the cloud storage
     */
    TextView title;
    
    /**
     * Cloud provider
     */
    TextView provider;
    /**
     * Checks the cloud storage
     */
    Button syncButton;

    /**
     * Requests an OAuth refresh token
     */
    Button refreshButton;

    /**
     * Removes the cloud storage
     */
    Button removeButton;

    /**
     * Cloud provider icon
     */
    ImageView icon;
    /**
     * Cloud data
     */
    CloudProvider storage;
    
}
