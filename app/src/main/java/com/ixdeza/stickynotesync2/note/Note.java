/*
 * Abstract note with id, title, content, shared flag and an opaque hash; the natural order
 * compares lower-cased titles, so "apple" sorts before "Banana".
 */
package com.ixdeza.stickynotesync2.note;

public abstract class Note implements Comparable<Note> {

    abstract public String getId();

    abstract public boolean isShared();

    abstract public String getTitle();

    abstract public Object getHash();

    abstract public String getContent();

    @Override
    public int compareTo(Note other) {
        return this.getTitle().toLowerCase().compareTo(other.getTitle().toLowerCase());
    }
}
