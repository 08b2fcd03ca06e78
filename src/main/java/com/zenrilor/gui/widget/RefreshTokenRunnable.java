/*
 * Starts an OAuth refresh-token request for one CloudProvider, passing the adapter's activity and
 * the listener the runnable was built with.
 */
package com.zenrilor.gui.widget;

import com.zenrilor.note.core.CloudProvider;

final class RefreshTokenRunnable implements Runnable
{
    final RefreshClickListener parent;

    private final CloudProvider cloudStorage;

    private final com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener callback;

    RefreshTokenRunnable(RefreshClickListener parent,
            CloudProvider cloudStorage,
            com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener callback)
    {
        this.parent = parent;
        this.cloudStorage = cloudStorage;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // The activity is read through parent.adapter when run executes, not when the runnable is
        // built.
        cloudStorage.requestOauthRefreshtoken(parent.adapter.activity, callback);

    }
}
