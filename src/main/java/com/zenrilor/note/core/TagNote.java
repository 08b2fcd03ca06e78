package com.zenrilor.note.core;

/**
 * A named view of a store (the root view and the settings tag), with no data of its own.
 */
public final class TagNote extends NoteItem {
}
