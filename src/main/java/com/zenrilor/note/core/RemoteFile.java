/*
 * Plain holder filled by a listing; a new entry has an empty path, directory false and
 * modifiedTime 0.
 */
package com.zenrilor.note.core;

/**
 * One entry of a cloud folder listing. modifiedTime carries what the backend reports per entry
 * (its modification time, or its size where the backend gives no time); downloads pass it on as
 * the revision.
 */
public final class RemoteFile {
	public String path = "";

	public boolean directory;

	public long modifiedTime;
}
