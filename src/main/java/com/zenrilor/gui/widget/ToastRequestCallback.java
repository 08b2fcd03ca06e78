/*
 * Reports the outcome of a cloud storage request with a short toast on the adapter's activity. A
 * connection error shows the wait message. A finished request shows the success or failure
 * message, depending on the boolean "result" in the result bundle. Custom errors and data errors
 * show nothing.
 */
package com.zenrilor.gui.widget;

import android.os.Bundle;
import android.widget.Toast;

import com.zenrilor.R;
import com.foxykeep.datadroid.requestmanager.Request;

final class ToastRequestCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
{
    final CloudStorageAdapter adapter;

    ToastRequestCallback(CloudStorageAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onRequestCustomError()
    {

    }

    @Override
    public final void onRequestConnectionError()
    {
        Toast.makeText(adapter.activity, R.string.cloud_storage_wait_api, Toast.LENGTH_SHORT)
                .show();

    }

    @Override
    public final void onRequestFinished(Request request, Bundle resultData)
    {
        boolean result = false;

        // A bundle without the "result" key counts as failure and shows the failed toast.
        if (resultData.containsKey("result"))
        {
            result = resultData.getBoolean("result");
        }

        if (result)
        {
            Toast.makeText(adapter.activity, R.string.cloud_storage_data_ok, Toast.LENGTH_SHORT)
                    .show();

        }

        else
        {
            Toast.makeText(adapter.activity, R.string.cloud_storage_data_failed,
                    Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public final void onRequestDataError()
    {

    }
}
