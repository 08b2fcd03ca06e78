package com.zenrilor.note.core;

import android.util.Log;

import java.util.List;

/**
 * One file transfer of a CloudSyncManager: type 0 (YCloudTask_UPLOAD) sends localPath into the
 * remote folder remotePath, type 1 (YCloudTask_DOWNLOAD) fetches remotePath into localPath.
 * execute() runs the transfer on the calling thread and returns when it is done.
 */
final class SyncTask {
	final CloudSyncManager owner;

	int type = CloudProvider.YCloudTask_UPLOAD;
	String remotePath = "";
	String localPath = "";
	int revision = 0;

	/**
	 * The storage to use; null means the manager's default (first) storage.
	 */
	CloudProvider cloud = null;

	SyncTask(CloudSyncManager owner) {
		this.owner = owner;
	}

	final Object execute() {
		CloudProvider target = cloud;
		if (target == null) {
			List storages = owner.getStorages();
			if (storages == null || storages.isEmpty()) {
				Log.e("SyncTask", "no storage for " + localPath);
				return null;
			}
			target = (CloudProvider) storages.get(0);
		}
		Object result = null;
		try {
			if (type == CloudProvider.YCloudTask_DOWNLOAD) {
				result = target.requestDownload(remotePath, localPath, revision, null);
			} else {
				String folder = remotePath;
				// The file name is added by the storage, so the folder must not end with a slash.
				while (folder.length() > 1 && folder.endsWith("/"))
					folder = folder.substring(0, folder.length() - 1);
				result = target.requestUpload(localPath, folder, false, null);
			}
		} catch (Exception e) {
			Log.e("SyncTask", (type == CloudProvider.YCloudTask_DOWNLOAD ? "download " + remotePath : "upload " + localPath) + ": " + e);
		}
		return result;
	}
}
