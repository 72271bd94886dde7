package com.brarefen.media;

/**
 * An entry that can be ordered by its key.
 */
public interface SortableEntry {

    Comparable getSortKey();
}
