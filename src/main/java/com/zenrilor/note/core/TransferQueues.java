/*
 * Both lists start empty and the references never change; callers fill and read their contents.
 */
package com.zenrilor.note.core;

import java.util.ArrayList;
import java.util.List;

/**
 * What an imported patch touched: the note uids in entries and the attachment uids in queue,
 * each listed once.
 */
public final class TransferQueues {
	public final List entries = new ArrayList();

	public final List queue = new ArrayList();
}
