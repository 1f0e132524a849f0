package com.ixdeza.stickynotesync2;

import com.ixdeza.stickynotesync2.note.Note;

import java.util.SortedSet;

/**
 * Every type of account must implement this interface.
 *
 *
 */
public interface Account {

    /**
     * AccountManager calls this right after construction and before registering the account. An
     * exception here leaves the account unregistered.
     */
    void load(AccountSetting accountSetting) throws Exception;

    /**
     * @return a readable name of the account
     */
    String getName();

    /**
     *
     * @return Settings that identify the account
     */
    AccountSetting getAccountSetting();

    /**
     *
     * @return valid sorted List of all notes of the account sorted
     */
    SortedSet<Note> listNotes();

    Note createNote(String body) throws Exception;

    /**
     *
     * @param id id of the note
     * @return valid note that is the same as stored on the server.
     * @throws Exception
     */
    Note getNote(String id) throws Exception;

    /**
     *
     * @param id id of the note
     * @param listener Susbscriber
     */
    void addNoteChangeListener(String id, NoteChangeListener listener);

    /**
     *
     * @param id if of the subscriber
     */
    void removeNoteChangeListener(String id);

    Object updateNoteContent(String id, String newContent) throws Exception;

    /**
     * Listeners are keyed by note id, and removeNoteChangeListener takes the same id.
     */
    interface NoteChangeListener {

        void onChange(Note note);
    }
}
