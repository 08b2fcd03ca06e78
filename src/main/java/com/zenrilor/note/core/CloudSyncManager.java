/*
 * Keeps a local note store in step with cloud providers through numbered versions. On the cloud,
 * under <folder>/revisions, summary.json records the latest version (lastVer) and the list of full
 * snapshot versions (verHistory), snapshots are stored as <ver>.zip, and incremental patches as
 * <from>.<to>.zip; note and attachment files sit under <folder>/notes and <folder>/attachments.
 * syncAll first pulls with downloadWork, which applies patches or falls back to the snapshot path
 * in downloadFull, and then pushes with checkinCloud, which uploads a patch or falls back to
 * uploadFull. lastVersion and versionHistory are shared state that fetchSummary fills and both
 * directions change, and the store_ver setting is the local version they are compared with.
 * Uploads and per-file downloads are queued on TaskRunner objects that are started without
 * waiting, while revision downloads run through execute() before patches are applied.
 */
package com.zenrilor.note.core;

import android.util.Log;

import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YNote项目的云端同步管理器.
 * 管理多个云端存储, 以列表中的第一个作为默认云端.
 *
 */
public final class CloudSyncManager {
    /**
     * Local store being synced; every local path below is built from its getRootPath().
     */
    NoteStore noteStore;
    /**
     * CloudProvider list. Index 0 is the default: every download and version check goes to it, and
     * buildConfigJson saves its name as "default".
     */
    private List storages;
    private TaskQueue taskQueue;
    /**
     * Newest version known for the cloud copy. fetchSummary sets it from lastVer (0 when missing);
     * checkinCloud and forceUpload raise it to at least store_ver and then add one.
     */
    private int lastVersion;
    /**
     * Snapshot version numbers. fetchSummary loads them ascending without repeats, and uploads
     * append only numbers above the last entry, so the last entry is the newest snapshot. When the
     * list is empty, several methods fetch the summary first.
     */
    private List versionHistory;
    /**
     * Note ids passed to dumpHistory and uploaded as .ynf files by the next incremental check-in,
     * which then empties the list.
     */
    private List pendingNotes;
    /**
     * Remote folder that starts every remote path. The constructor derives it from the local root
     * path; loadStorages can replace it from the saved config.
     */
    private String rootFolder;

    /**
     * Downloads <folder>/revisions/summary.json into the cache and loads lastVer and verHistory from
     * it. Returns -1 when the download left no file or an empty one, and 0 otherwise, even when
     * the text is not valid JSON. lastVersion is reset to 0 on every call, so a failed fetch
     * leaves it at 0.
     */
    private int fetchSummary(CloudProvider cloudStorage, String folder) {
        int l = 0;
        int i = -1;
        // An earlier download is deleted first, so a failed request cannot leave a stale summary
        // to be parsed as current.
        File file = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("cache/summary.json").toString());
        if (file.exists())
            file.delete();
        cloudStorage.requestDownload((new StringBuilder(String.valueOf(folder))).append("/revisions/summary.json").toString(), (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("cache/summary.json").toString(), -1, null);
        lastVersion = 0;
        File file1 = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("cache/summary.json").toString());
        String text;
        if (file1.exists()) {
            // A zero-length file counts as a failure: the method returns -1 and versionHistory is
            // left as it was.
            if (file1.length() < 1L) {
                Log.e("empty file:", (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("cache/summary.json").toString());
            } else {
                try {
                    BufferedReader bufferedreader = new BufferedReader(new FileReader(file1));
                    StringBuffer stringbuffer = new StringBuffer();
                    do {
                        text = bufferedreader.readLine();
                        if (text == null)
                            break;
                        stringbuffer.append(text).append("\n");
                    } while (true);
                    bufferedreader.close();
                    // On a read error the text becomes empty, which new JSONObject rejects; the
                    // JSONException is caught below and the method still returns 0.
                    text = stringbuffer.toString();
                } catch (FileNotFoundException filenotfoundexception) {
                    filenotfoundexception.printStackTrace();
                    text = "";
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                    text = "";
                }
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(text);
                    // A missing key leaves lastVersion at 0 and versionHistory untouched.
                    if (jsonobject.has("lastVer"))
                        lastVersion = jsonobject.getInt("lastVer");
                    if (jsonobject.has("verHistory")) {
                        JSONArray jsonarray = jsonobject.getJSONArray("verHistory");
                        String s2;
                        // versionHistory is cleared only when the file has verHistory, and is then
                        // rebuilt from its string entries.
                        for (versionHistory.clear(); l < jsonarray.length(); l++) {
                            s2 = jsonarray.getString(l);
                            int j = 0;
                            try {
                                // A non-numeric entry leaves j at 0, so it is stored as version 0.
                                j = Integer.valueOf(s2).intValue();
                            } catch (Exception exception) {
                            }
                            // Repeats are dropped; the int j is boxed to an Integer, so contains
                            // compares by value.
                            if (versionHistory.contains(j))
                                continue;
                            // 按升序插入版本号
                            int k = 0;
                            // k ends at the index of the first larger entry, so inserting there
                            // keeps ascending order. Trace: the entries "5", "3", "5" give [5],
                            // then 3 is inserted at 0 for [3,5], then the repeated 5 is skipped.
                            boolean flag = false;
                            Iterator iterator = versionHistory.iterator();
                            do {
                                if (!iterator.hasNext())
                                    break;
                                if (((Integer) iterator.next()).intValue() > j) {
                                    flag = true;
                                    break;
                                }
                                k++;
                            } while (true);
                            if (flag)
                                versionHistory.add(k, Integer.valueOf(j));
                            else
                                versionHistory.add(Integer.valueOf(j));
                        }

                    }
                } catch (JSONException jsonexception) {
                    jsonexception.printStackTrace();
                }
                // Reached whenever the file had content, even if the JSON could not be parsed.
                i = 0;
            }
        } else {
            Log.e("read failed:", (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("cache/summary.json").toString());
        }
        return i;
    }

    /**
     * Makes a full snapshot upload. It settles the snapshot version, writes a new summary, zips
     * the store file as <version>.zip, and queues the summary, the snapshot and every .ynf note
     * file after any leadingTasks on one TaskRunner, with runnable as its onFinished. Returns the
     * count of leading, summary and note tasks, or -1 when there is no provider.
     */
    private int uploadFull(List leadingTasks, Runnable runnable) {
        int k;
        if (storages.size() > 0) {
            int i = 0;
            List tasks = new ArrayList();
            int j;
            if (leadingTasks != null) {
                tasks.addAll(leadingTasks);
                i += leadingTasks.size();
            }
            // If the history is not loaded yet it is fetched, so the new version is numbered after
            // the cloud's newest snapshot.
            if (versionHistory.size() <= 0) {
                CloudProvider cloudstorage = (CloudProvider) storages.get(0);
                fetchSummary(cloudstorage, rootFolder);
            }
            if (versionHistory.size() > 0)
                j = ((Integer) versionHistory.get(versionHistory.size() - 1)).intValue();
            else
                j = 0;
            // The version is the larger of the newest snapshot and lastVersion, and below 2 it
            // falls back to store_ver. Trace: history [3,7] with lastVersion 9 gives 9, appended
            // as [3,7,9]; an empty history with lastVersion 0 and store_ver 1 gives 1.
            if (lastVersion > j)
                j = lastVersion;
            if (j < 2)
                j = Integer.valueOf(noteStore.getSetting("store_ver")).intValue();
            if (versionHistory.size() > 0) {
                int newest = ((Integer) versionHistory.get(versionHistory.size() - 1)).intValue();
                if (j > newest)
                    versionHistory.add(Integer.valueOf(j));
            } else {
                versionHistory.add(Integer.valueOf(j));
            }
            // store_ver records the snapshot version, so downloadWork, which compares lastVersion
            // with store_ver, finds nothing to fetch for it.
            noteStore.setSetting("store_ver", j + "");
            File summaryFile = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/summary.json").toString());
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("lastVer", j);
                jsonobject.put("datatime", System.currentTimeMillis());
                jsonobject.put("noteSum", noteStore.countNotes());
                JSONArray jsonarray = new JSONArray();
                for (Iterator iterator = versionHistory.iterator(); iterator.hasNext(); ) {
                    Integer integer = (Integer) iterator.next();
                    jsonarray.put(String.valueOf(integer));
                }

                jsonobject.put("verHistory", jsonarray);
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
            String s = jsonobject.toString();
            try {
                FileOutputStream fileoutputstream = new FileOutputStream(summaryFile);
                fileoutputstream.write(s.getBytes());
                fileoutputstream.close();
            } catch (Exception exception1) {
                Log.d("YNoteStoreCS verhistory", exception1.getMessage());
                File cacheDir = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache").toString());
                if (cacheDir.isDirectory()) {
                    Log.e("YNoteStoreCS", "verhistory cache folder true.");
                } else {
                    cacheDir.mkdirs();
                }
            }
            SyncTask synctask = new SyncTask(this);
            synctask.type = 0;
            synctask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/revisions").toString();
            synctask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/summary.json").toString();
            tasks.add(synctask);
            // i counts leading, summary and note tasks; the snapshot task added below is not
            // counted.
            i++;
            String snapshotName = (new StringBuilder(String.valueOf((new StringBuilder(String.valueOf(j))).toString()))).append(".zip").toString();
            // The snapshot carries every change so far, so they are not sent again as a patch.
            noteStore.clearHistory();
            // packEntry zips the single store file. The snapshot is kept in the local revisions
            // folder, not in cache.
            org.zeroturnaround.zip.ZipUtil.packEntry(new File(noteStore.getStorePath()), new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/revisions/").append(snapshotName).toString()));
            SyncTask snapshotTask = new SyncTask(this);
            snapshotTask.type = 0;
            snapshotTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/revisions").toString();
            snapshotTask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/revisions/").append(snapshotName).toString();
            tasks.add(snapshotTask);
            // Every .ynf file in the local notes folder is queued, not only changed ones.
            File noteFiles[] = (new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/notes/").toString())).listFiles();
            k = noteFiles.length;
            for (int i1 = 0; i1 < k; i1++) {
                File noteFile = noteFiles[i1];
                if (noteFile.getName().endsWith(".ynf")) {
                    i++;
                    SyncTask noteTask = new SyncTask(this);
                    noteTask.type = 0;
                    noteTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/notes").toString();
                    noteTask.localPath = noteFile.getAbsolutePath();
                    tasks.add(noteTask);
                }
            }

            if (tasks.size() > 0) {
                Log.d("uploadFull taskList", tasks.size() + "");
                // The runner is started and the method returns without waiting for the uploads.
                TaskRunner taskrunner = new TaskRunner(this, this);
                taskrunner.tasks = tasks;
                taskrunner.onFinished = runnable;
                taskrunner.start();
            }

            k = i;
        } else {
            k = -1;
        }
        return k;
    }

    /** Whether the cloud holds a patch that starts at version from (<from>.<to>.zip). */
    private boolean hasPatchFrom(CloudProvider cloudStorage, int from) {
        // The regex needs the whole path to end in <from>.<digits>.zip, after a slash or at the
        // start. For from 5, revisions/5.7.zip matches, while 15.7.zip and the snapshot 5.zip do
        // not. A listing that is not a List counts as no patch.
        Object obj = cloudStorage.requestMetadata(rootFolder + "/revisions/", null);
        if (obj instanceof List)
            for (Object o : (List) obj)
                if (o instanceof RemoteFile && ((RemoteFile) o).path.matches("(.*/)?" + from + "\\.\\d+\\.zip"))
                    return true;
        return false;
    }

    /**
     * Fetches the patches between versions i and j from <folder>/revisions/, applies them to the note
     * store in ascending order, and returns the notes and attachments they touched.
     */
    private TransferQueues applyPatches(CloudProvider cloudStorage, String folder, int i, int j) {
        ArrayList patchNames = new ArrayList();
        ArrayList downloads = new ArrayList();
        // Each revisions entry is read as <from>.<to>.<ext>, so 3.4.zip gives 3 and 4. A snapshot
        // such as 7.zip, or summary.json, fails one parse, leaves 0 and is dropped by the k > 0 &&
        // l > 0 test.
        Object listing = cloudStorage.requestMetadata((new StringBuilder(String.valueOf(folder))).append("/revisions/").toString(), null);
        String as[];
        int l;
        if (listing instanceof List) {
            for (Iterator iterator1 = ((List) listing).iterator(); iterator1.hasNext(); ) {
                Object entry = iterator1.next();
                if (entry instanceof RemoteFile) {
                    String name = ((RemoteFile) entry).path;
                    name = name.substring(name.lastIndexOf("/") + 1);
                    as = name.split("\\.");
                    if (as.length >= 2) {
                        int k = 0;
                        l = 0;
                        try {
                            k = Integer.valueOf(as[0]).intValue();
                            l = Integer.valueOf(as[1]).intValue();
                        } catch (Exception exception) {
                        }
                        // A patch is kept if it starts at or after i and ends at or before j. For
                        // i 3 and j 6, 3.4 and 4.6 pass, while 2.4 and 5.7 do not.
                        if (k > 0 && l > 0 && k >= i && l <= j) {
                            patchNames.add(name);
                            SyncTask synctask = new SyncTask(this);
                            synctask.type = 1;
                            // revision carries the remote modified time, narrowed to int.
                            synctask.revision = (int) ((RemoteFile) entry).modifiedTime;
                            synctask.remotePath = (new StringBuilder(String.valueOf(folder))).append("/revisions/").append(name).toString();
                            synctask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").append(name).toString();
                            synctask.cloud = cloudStorage;
                            downloads.add(synctask);
                        }
                    }
                }
            }

        }
        // All downloads run through execute() before any patch is read; a file still missing
        // afterwards is logged and skipped below.
        Iterator iterator = downloads.iterator();
        do {
            if (!iterator.hasNext())
                break;
            SyncTask download = (SyncTask) iterator.next();
            download.execute();
        } while (true);
        ArrayList bySource = new ArrayList();
        // The first pass groups names by start version, from i to j-1, keeping listing order
        // within one start. A patch that starts at j is dropped here.
        for (int k2 = i; k2 < j; k2++) {
            Iterator iterator2 = patchNames.iterator();
            while (iterator2.hasNext()) {
                String patch = (String) iterator2.next();
                String name = patch.substring(patch.lastIndexOf("/") + 1);
                String as2[] = name.split("\\.");
                if (as2.length >= 2 && Integer.valueOf(as2[0]).intValue() == k2)
                    bySource.add(name);
            }
        }

        patchNames.clear();
        // The second pass orders by end version, from i+1 to j, so patches apply by end and then
        // by start. Trace: for i 3 and j 6, a listing of 4.6, 3.4, 5.6, 3.6 becomes 3.4, 3.6, 4.6,
        // 5.6.
        for (int l1 = i + 1; l1 <= j; l1++) {
            Iterator iterator3 = bySource.iterator();
            while (iterator3.hasNext()) {
                String patch = (String) iterator3.next();
                String name = patch.substring(patch.lastIndexOf("/") + 1);
                String as3[] = name.split("\\.");
                if (as3.length >= 2 && Integer.valueOf(as3[1]).intValue() == l1)
                    patchNames.add(name);
            }
        }

        TransferQueues merged = new TransferQueues();
        Iterator iterator4 = patchNames.iterator();
        do {
            if (!iterator4.hasNext())
                break;
            String patchName = (String) iterator4.next();
            File file = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").append(patchName).toString());
            if (file.exists()) {
                // Unpacking into cache must yield a folder named after the zip minus .zip, for
                // example cache/3.4 from 3.4.zip; only that folder is imported.
                org.zeroturnaround.zip.ZipUtil.unpack(file, new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").toString()));
                String patchDir = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").append(patchName.substring(0, patchName.length() - 4)).toString();
                if ((new File(patchDir)).exists()) {
                    Log.i(" do patch: ", patchDir);
                    // importPatch reports the changed note ids in entries and attachment ids in
                    // queue. Both are merged without repeats, in first-seen order.
                    TransferQueues touched = noteStore.importPatch(patchDir);
                    if (touched != null) {
                        Iterator iterator6 = touched.entries.iterator();
                        do {
                            if (!iterator6.hasNext())
                                break;
                            String noteId = (String) iterator6.next();
                            if (!merged.entries.contains(noteId))
                                merged.entries.add(noteId);
                        } while (true);
                        iterator6 = touched.queue.iterator();
                        do {
                            if (!iterator6.hasNext())
                                break;
                            String attachmentId = (String) iterator6.next();
                            if (!merged.queue.contains(attachmentId))
                                merged.queue.add(attachmentId);
                        } while (true);
                    }
                } else {
                    Log.e("extractAll zip error: ", patchName);
                }
                continue;
            }
            Log.e("patch file error: ", patchName);
        } while (true);
        // Never returns null. When no patch matches, this is the freshly constructed TransferQueues
        // with nothing added.
        return merged;
    }

    /**
     * Builds the per-store config that loadStorages reads back. It holds uid from the root_id
     * setting and folder, plus, only when a provider exists, default (the first provider's display
     * name) and storagelist with every display name in order. With no providers there is no
     * storagelist, so loadStorages loads nothing from it.
     */
    private JSONObject buildConfigJson() {
        JSONObject jsonobject = new JSONObject();
        String s = noteStore.getSetting("root_id");

        try {
            jsonobject.put("uid", s);
            jsonobject.put("folder", rootFolder);
            int i = storages.size();
            if (i > 0) {
                jsonobject.put("default", ((CloudProvider) storages.get(0)).getDisplayName());
                JSONArray jsonarray = new JSONArray();
                for (int j = 0; j < i; j++)
                    jsonarray.put(((CloudProvider) storages.get(j)).getDisplayName());

                jsonobject.put("storagelist", jsonarray);
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }

        return jsonobject;
    }

    /**
     * Pushes local changes. It picks an incremental or a full upload, dumps the change history as
     * a zipped patch, bumps lastVersion, rewrites the summary, then queues the summary, the patch,
     * and either the pending notes or a full upload. Returns the count of queued files, 0 when
     * there is no patch and no full backup, or -1 with no provider or an unreadable summary.
     */
    private int checkinCloud() {
        int i = 0;
        if (storages.size() <= 0)
            i = -1;
        else {
            List taskList1 = new ArrayList();
            boolean full_backup = false;
            int store_ver = Integer.valueOf(noteStore.getSetting("store_ver")).intValue();
            // lastVersion is raised to at least store_ver before the checks below.
            if (lastVersion <= 0 || lastVersion <= store_ver)
                lastVersion = store_ver;
            if (versionHistory.size() <= 0) {
                CloudProvider cloudStorage = (CloudProvider) storages.get(0);
                // fetchSummary resets lastVersion and loads it from the cloud, replacing the value
                // set just above.
                final int la_ver = fetchSummary(cloudStorage, rootFolder);
                if (la_ver < 0) {
                    Log.e("get version error:", store_ver + "");
                    // Without a summary, a reachable provider and a store_ver below 9 lead to a
                    // full backup; otherwise the check-in gives up with -1.
                    if (cloudStorage.checkAvailable() && store_ver < 9)
                        full_backup = true;
                    else {
                        return -1;
                    }
                }
                // A summary without snapshot history also forces a full backup.
                if (versionHistory.size() <= 0)
                    full_backup = true;
            } else {
                final int last_h_ver = ((Integer) versionHistory.get(versionHistory.size() - 1)).intValue();
                // More than ten versions past the newest snapshot forces a full backup.
                // lastVersion 19 against a newest snapshot of 8 is a gap of 11, so full; 18 is a
                // gap of 10, so incremental.
                if (lastVersion - last_h_ver > 10)
                    full_backup = true;
                else
                    full_backup = false;
            }
            i = 0;
            // dumpHistory writes the changes since lastVersion for pendingNotes and returns the
            // path; an empty path means no patch, and then an incremental check-in stops with 0.
            String patchPath = noteStore.dumpHistory(lastVersion, pendingNotes);
            if (patchPath.isEmpty()) {
                Log.i("dumpHistory:", "Empty Patch File");
                if (!full_backup)
                    return i;
            } else {
                i++;
                File zipFile = new File(patchPath + ".zip");
                patchPath.substring(patchPath.lastIndexOf("/") + 1, patchPath.length());
                File dumpFile = new File(patchPath);
                // The dump is zipped to the same path plus .zip, then deleted.
                // From here on, patchPath names the .zip file.
                org.zeroturnaround.zip.ZipUtil.packEntry(dumpFile, zipFile);
                if (dumpFile.exists())
                    dumpFile.delete();
                patchPath = patchPath + ".zip";
            }
            if (full_backup) {
                // Either way the check-in takes the next version number. A full backup also
                // records it as a snapshot when it is above the last history entry, so uploadFull
                // names its zip after it.
                lastVersion++;
                if (versionHistory.size() > 0) {
                    int newest = ((Integer) versionHistory.get(versionHistory.size() - 1)).intValue();
                    if (lastVersion > newest)
                        versionHistory.add(Integer.valueOf(lastVersion));
                } else {
                    versionHistory.add(Integer.valueOf(lastVersion));
                }
            } else {
                lastVersion++;
            }
            // The summary written here lists the bumped lastVersion; on the full path uploadFull
            // rewrites the same file.
            File summaryFile = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/summary.json").toString());
            try {
                FileOutputStream fileoutputstream = new FileOutputStream(summaryFile);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("lastVer", lastVersion);
                jsonobject.put("datatime", System.currentTimeMillis());
                jsonobject.put("noteSum", noteStore.countNotes());
                JSONArray jsonarray = new JSONArray();
                for (Iterator iterator = versionHistory.iterator(); iterator.hasNext(); ) {
                    Integer integer = (Integer) iterator.next();
                    jsonarray.put(String.valueOf(integer.intValue()));
                }

                jsonobject.put("verHistory", jsonarray);
                fileoutputstream.write(jsonobject.toString().getBytes());
                fileoutputstream.flush();
                fileoutputstream.close();
            } catch (Exception exception1) {
                Log.e("checkinCloud", "verhistory write failed.");
            }
            // i now counts the summary upload, plus one if a patch was made above.
            i++;
            SyncTask synctask = new SyncTask(this);
            synctask.type = 0;
            synctask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/revisions").toString();
            synctask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/summary.json").toString();
            taskList1.add(synctask);
            if (!patchPath.isEmpty()) {
                SyncTask patchTask = new SyncTask(this);
                patchTask.type = 0;
                patchTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/revisions").toString();
                patchTask.localPath = patchPath;
                taskList1.add(patchTask);
            }
            // A full backup passes the summary and patch tasks to uploadFull as leading tasks, and
            // i becomes uploadFull's count, which includes them.
            if (full_backup)
                i = uploadFull(taskList1, null);
            else {
                Log.e("needFullVer ", "" + full_backup);
                if (!full_backup) {
                    // Each pending note's .ynf file is queued, then the list is emptied so the
                    // same notes are not queued again.
                    for (Iterator iterator_1 = pendingNotes.iterator(); iterator_1.hasNext(); ) {
                        String noteId = (String) iterator_1.next();
                        i++;
                        SyncTask noteTask = new SyncTask(this);
                        noteTask.type = 0;
                        noteTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/notes").toString();
                        noteTask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/notes/").append(noteId).append(".ynf").toString();
                        taskList1.add(noteTask);
                    }

                    pendingNotes.clear();
                }
                Log.d("taskList ", "" + taskList1.size());
                if (taskList1.size() > 0) {
                    TaskRunner runner = new TaskRunner(this, this);
                    // The label carries the new version; the runner starts without waiting.
                    runner.label = ("checkinCloud" + lastVersion);
                    runner.tasks = (taskList1);
                    runner.start();
                }
            }
        }
        return i;
    }

    /**
     * rootFolder becomes the last segment of the local root path, leading slash kept, so
     * /sdcard/ynote/store1/ gives /store1. lastVersion starts at 0 and versionHistory empty, so
     * the first check-in or upload fetches the summary.
     */
    public CloudSyncManager(NoteStore notestore) {
        storages = new ArrayList();
        taskQueue = new TaskQueue(this, this);
        versionHistory = new ArrayList();
        pendingNotes = new ArrayList();
        noteStore = notestore;
        rootFolder = noteStore.getRootPath();
        if (rootFolder.endsWith("/"))
            rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
        if (rootFolder.lastIndexOf("/") > 0)
            rootFolder = rootFolder.substring(rootFolder.lastIndexOf("/"));
        taskQueue = new TaskQueue(this, this);
        lastVersion = 0;
    }

    /**
     * Rebuilds the local store from the cloud's newest snapshot. It downloads and unpacks
     * <newest>.zip, swaps in cache/index.yns as the database, and applies patches from that
     * snapshot to lastVersion. It then queues downloads of every note file and of each listed
     * attachment missing locally. Returns the number of queued downloads, or -1 with no provider,
     * no snapshot version or no snapshot file.
     */
    public final int downloadFull(Runnable runnable) {
        int i;
        if (storages.size() <= 0)
            i = -1;
        else {
            CloudProvider cloudstorage = (CloudProvider) storages.get(0);
            fetchSummary(cloudstorage, rootFolder);
            // No lastVer and no history means the cloud holds nothing to download.
            if (lastVersion <= 0 && versionHistory.size() <= 0)
                i = -1;
            else {
                List taskList1 = new ArrayList();
                int l;
                if (versionHistory.size() > 0)
                    l = ((Integer) versionHistory.get(versionHistory.size() - 1)).intValue();
                else
                    l = 0;
                // A lastVer without any snapshot entry also gives -1, since only a snapshot can
                // seed the store.
                if (l <= 0) {
                    i = -1;
                } else {
                    SyncTask synctask = new SyncTask(this);
                    synctask.type = 1;
                    synctask.revision = 0;
                    synctask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/revisions/").append(l).append(".zip").toString();
                    synctask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").append(l).append(".zip").toString();
                    synctask.cloud = cloudstorage;
                    // The snapshot is fetched inline, so the zip can be checked right after.
                    synctask.execute();
                    File snapshotZip = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").append(l).append(".zip").toString());
                    if (snapshotZip.exists()) {
                        org.zeroturnaround.zip.ZipUtil.unpack(snapshotZip, new File((String.valueOf(noteStore.getRootPath())) + "/cache/"));
                        File indexFile = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/index.yns").toString());
                        // The database is swapped only when the snapshot unpacks to
                        // cache/index.yns. Otherwise the error is logged and the patches still run
                        // against the current store.
                        if (indexFile.exists()) {
                            if (snapshotZip.exists())
                                snapshotZip.delete();
                            Log.i("changeDBFile : ", (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/index.yns").toString());
                            noteStore.changeDBFile((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/index.yns").toString());
                        } else {
                            Log.e("file note found : ", (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/index.yns").toString());
                        }
                        // Patches from the snapshot version up to lastVersion bring the new
                        // database forward.
                        TransferQueues touched = applyPatches(cloudstorage, rootFolder, l, lastVersion);
                        // Every note the store lists is downloaded, not only those the patches
                        // touched.
                        List notes = noteStore.listNotes(null);
                        if (notes != null) {
                            for (Iterator iterator = notes.iterator(); iterator.hasNext(); ) {
                                Note note = (Note) iterator.next();
                                String fileId = note.getFileId();
                                SyncTask noteTask = new SyncTask(this);
                                noteTask.type = 1;
                                noteTask.revision = 0;
                                noteTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/notes/").append(fileId).append(".ynf").toString();
                                noteTask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/notes/").append(fileId).append(".ynf").toString();
                                noteTask.cloud = cloudstorage;
                                taskList1.add(noteTask);
                            }

                        }
                        if (touched != null) {
                            // Attachments are matched by file name in the local attachments
                            // folder, and only missing ones are fetched. Trace: the path
                            // a/b/c.png/ loses its trailing slash and then keeps c.png.
                            List attachments = noteStore.listAttachments("");
                            Iterator iterator1 = attachments.iterator();
                            do {
                                if (!iterator1.hasNext())
                                    break;
                                NoteSummary attachment = (NoteSummary) iterator1.next();
                                if (attachment != null) {
                                    String name = attachment.getPath();
                                    if (name.endsWith("/"))
                                        name = name.substring(0, name.length() - 1);
                                    if (name.lastIndexOf("/") > 0)
                                        name = name.substring(name.lastIndexOf("/") + 1);
                                    File attachmentFile = new File((new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/attachments/").append(name).toString());
                                    if (!attachmentFile.exists()) {
                                        SyncTask attachmentTask = new SyncTask(this);
                                        attachmentTask.type = 1;
                                        attachmentTask.revision = 0;
                                        attachmentTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/attachments/").append(name).toString();
                                        attachmentTask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/attachments/").append(name).toString();
                                        attachmentTask.cloud = cloudstorage;
                                        taskList1.add(attachmentTask);
                                    }
                                }
                            } while (true);
                        }
                        // When no task is queued, no runner starts and runnable is never handed
                        // on.
                        if (taskList1.size() > 0) {
                            TaskRunner taskrunner = new TaskRunner(this, this);
                            taskrunner.label = "downloadFull" + lastVersion;
                            taskrunner.tasks = (taskList1);
                            taskrunner.onFinished = runnable;
                            taskrunner.start();
                        }
                        i = taskList1.size();
                    } else {
                        Log.e("file note found : ", (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/cache/").append(l).append(".zip").toString());
                        i = -1;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Queues a single type-0 task that pairs attachFileName, as the local path, with
     * <rootFolder>/attachments/, and starts it on its own runner. Returns 0 in every case.
     */
    public final int downloadAttachment(String attachFileName) {
        String name;
        if (attachFileName.endsWith("/"))
            name = attachFileName.substring(0, attachFileName.length() - 1);
        else
            name = attachFileName;
        if (name.lastIndexOf("/") > 0)
            name.substring(name.lastIndexOf("/") + 1);
        List taskList1 = new ArrayList();
        SyncTask synctask = new SyncTask(this);
        synctask.type = 0;
        synctask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/attachments/").toString();
        synctask.localPath = attachFileName;
        taskList1.add(synctask);
        if (taskList1.size() > 0) {
            TaskRunner taskrunner = new TaskRunner(this, this);
            taskrunner.tasks = (taskList1);
            taskrunner.start();
        }
        return 0;
    }

    public final String getFolder() {
        return rootFolder;
    }

    /**
     * Saves the config only when the provider was present. Removing index 0 makes the next
     * provider the default.
     */
    public final boolean removeStorage(CloudProvider cloudstorage) {
        boolean flag = storages.remove(cloudstorage);
        if (flag) {
            JSONObject jsonobject = buildConfigJson();
            CloudStorageManager.getInstance().saveStoreData(noteStore.getRootName(), jsonobject);
        }
        return flag;
    }

    /**
     * The given list itself becomes storages, not a copy, and the config is saved. A null list
     * changes nothing, yet true is still returned.
     */
    public final boolean setStorageList(List list) {
        if (list != null) {
            storages = list;
            JSONObject jsonobject = buildConfigJson();
            CloudStorageManager.getInstance().saveStoreData(noteStore.getRootName(), jsonobject);
        }
        return true;
    }

    /**
     * Moves to the version after the larger of lastVersion and store_ver, saves it as store_ver,
     * and runs a full upload. Trace: store_ver 4 and lastVersion 6 give 7. Returns 0 whatever
     * uploadFull returns, including its -1 with no provider.
     */
    public final int forceUpload(Runnable runnable) {
        int i = Integer.valueOf(noteStore.getSetting("store_ver")).intValue();
        if (lastVersion <= 0 || lastVersion <= i)
            lastVersion = i;
        lastVersion++;
        noteStore.setSetting("store_ver", lastVersion + "");
        uploadFull(null, runnable);
        return 0;
    }

    public final List getStorages() {
        return storages;
    }

    /**
     * Opening the store on the cloud side: a forced full upload.
     */
    public final int open(Runnable runnable) {
        return forceUpload(runnable);
    }

    /**
     * Taking the store back from the cloud: a forced full download.
     */
    public final int close(Runnable runnable) {
        return startDownload(runnable);
    }

    final TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public final int getPendingTaskCount() {
        return taskQueue.pendingCount();
    }

    /**
     * A null runnable is replaced by the store-load task MainActivity builds for this store.
     */
    public final int startDownload(Runnable runnable) {
        if (runnable == null)
            return downloadFull(MainActivity.getInstance().createStoreLoadTask(noteStore));
        else
            return downloadFull(runnable);
    }

    /**
     * Rebuilds storages and rootFolder from the config saved by buildConfigJson. Names the manager
     * does not resolve, and repeats, are skipped. The default moves to index 0 only when its name
     * repeats after it was first added; otherwise order follows storagelist, which buildConfigJson
     * writes default-first. A missing key ends the load in the catch with storages as filled so
     * far. Returns 0 in every case.
     */
    public final int loadStorages() {
        CloudStorageManager cloudstoragemanager = CloudStorageManager.getInstance();
        JSONObject jsonobject = cloudstoragemanager.findStoreData(noteStore.getRootName());
        if (jsonobject != null && jsonobject.has("storagelist")) {
            storages.clear();
            try {
                rootFolder = jsonobject.getString("folder");
                JSONArray jsonarray = jsonobject.getJSONArray("storagelist");
                if (jsonarray != null) {
                    String defaultName = jsonobject.getString("default");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        String name = "";
                        if (jsonarray.getString(i) != null)
                            name = jsonarray.getString(i);
                        CloudProvider cloudstorage = cloudstoragemanager.getCloudStorage(name);
                        if (cloudstorage != null) {
                            Log.d("getCloudStorage OK:", name);
                            if (defaultName.compareTo(name) == 0) {
                                if (!storages.contains(cloudstorage)) {
                                    storages.add(cloudstorage);
                                } else {
                                    int j = storages.indexOf(cloudstorage);
                                    if (j > 0) {
                                        CloudProvider first = (CloudProvider) storages.get(0);
                                        storages.set(0, cloudstorage);
                                        storages.set(j, first);
                                    }
                                }
                            } else if (!storages.contains(cloudstorage))
                                storages.add(cloudstorage);
                        }
                    }

                    return 0;
                }
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Runs one two-way sync when any provider reports available: it refreshes the list, pulls with
     * downloadWork, then pushes with checkinCloud, and returns the sum of their counts. Running
     * the pull first lets checkinCloud use the lastVersion and history that downloadWork just
     * fetched. Returns -1 with no provider or none available, the latter after a toast.
     */
    public final int syncAll() {
        int i = -1;
        if (storages.size() <= 0) {
            Log.i("syncAll", "empty storageList.-1");
        } else {
            int available = 0;
            for (Iterator iterator = storages.iterator(); iterator.hasNext(); ) {
                CloudProvider cloudstorage = (CloudProvider) iterator.next();
                if (cloudstorage.checkAvailable())
                    available++;
            }

            if (available <= 0)
                Utils.showToast();
            else {
                MainActivity.getInstance().refreshListOnUiThread();
                int downloaded = downloadWork();
                int checkedIn = checkinCloud();
                i = downloaded + checkedIn;
                // A sum of zero or below means nothing was queued, so the list is updated now.
                if (i <= 0)
                    MainActivity.getInstance().updateListOnUiThread();
            }
        }
        return i;
    }

    /**
     * Pulls the cloud's changes into the local store. Returns the number of queued downloads, 0
     * when already current, downloadFull's result when it switches to a full download, and -1 with
     * no provider or when the summary fetch fails on a store above version 1.
     */
    private int downloadWork() {
        //下载
        // #1 得到云端的最后版本, 本地的最后下载版本
        // #2 判断更新的大小, 如果大 进入全量更新模式
        // #3 增量更新依次应用变更记录文件
        int i = 0;
        if (storages.size() <= 0) {
            i = -1;
        } else {
            boolean fullDownload = true;  //默认全量更新
            CloudProvider cloudstorage = (CloudProvider) storages.get(0);
            int j = fetchSummary(cloudstorage, rootFolder);
            final int store_ver = Integer.valueOf(noteStore.getSetting("store_ver")).intValue();
            // A failed fetch is let through only for a store_ver of 0 or 1; lastVersion is then 0
            // and the check below returns 0.
            if (j < 0 && store_ver > 1) {
                Log.e("get version error:", store_ver + "");
                return -1;
            }
            // From here j is the newest snapshot version, or store_ver when there is no history.
            if (versionHistory.size() > 0)
                j = ((Integer) versionHistory.get(versionHistory.size() - 1)).intValue();
            else
                j = store_ver;
            // There is nothing to fetch when the cloud's lastVer is not above the local store_ver.
            if (lastVersion <= store_ver) {
                Log.d("no version to update:", lastVersion + "");
                return 0;
            }
            // A gap of more than ten versions and a snapshot newer than store_ver make a full
            // download. With store_ver 5 and lastVersion 20, a newest snapshot of 18 goes full,
            // while a newest snapshot of 4 uses patches.
            if (lastVersion - store_ver <= 10 || j <= store_ver)
                fullDownload = false;
            // A copy whose patches from store_ver are not on the cloud (a new copy of a store that
            // another copy uploaded) cannot catch up by patches, so it takes the snapshot too.
            if (!fullDownload && j > store_ver && !hasPatchFrom(cloudstorage, store_ver))
                fullDownload = true;
            if (fullDownload) {
                Runnable runnable = MainActivity.getInstance().createStoreLoadTask(noteStore);
                return downloadFull(runnable);
            }

            List taskList1 = new ArrayList();
            // Patches run from store_ver to lastVersion. Then each touched note, and each touched
            // attachment the store still resolves, is downloaded.
            TransferQueues touched = applyPatches(cloudstorage, rootFolder, store_ver, lastVersion);
            if (touched != null) {
                Iterator iterator = touched.entries.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    String noteId = (String) iterator.next();
                    SyncTask synctask = new SyncTask(this);
                    synctask.type = 1;
                    synctask.revision = 0;
                    synctask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/notes/").append(noteId).append(".ynf").toString();
                    synctask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/notes/").append(noteId).append(".ynf").toString();
                    synctask.cloud = cloudstorage;
                    taskList1.add(synctask);
                } while (true);
                iterator = touched.queue.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    String attachmentId = (String) iterator.next();
                    // Attachment ids that getAttachment does not resolve are skipped; a found one
                    // is saved under the last segment of its path.
                    NoteSummary attachment = noteStore.getAttachment(attachmentId);
                    if (attachment != null) {
                        SyncTask attachmentTask = new SyncTask(this);
                        attachmentTask.type = 1;
                        attachmentTask.revision = 0;
                        String name = attachment.getPath();
                        if (name.endsWith("/"))
                            name = name.substring(0, name.length() - 1);
                        if (name.lastIndexOf("/") > 0)
                            name = name.substring(name.lastIndexOf("/") + 1);
                        attachmentTask.remotePath = (new StringBuilder(String.valueOf(rootFolder))).append("/attachments/").append(name).toString();
                        attachmentTask.localPath = (new StringBuilder(String.valueOf(noteStore.getRootPath()))).append("/attachments/").append(name).toString();
                        attachmentTask.cloud = cloudstorage;
                        taskList1.add(attachmentTask);
                    }
                } while (true);
            }
            if (taskList1.size() > 0) {
                // The runner starts without waiting and has no completion callback.
                TaskRunner taskrunner = new TaskRunner(this, this);
                taskrunner.label = ("checkoutCloud" + lastVersion);
                taskrunner.tasks = (taskList1);
                taskrunner.start();
            }
            i = taskList1.size();
        }

        return i;
    }

}
