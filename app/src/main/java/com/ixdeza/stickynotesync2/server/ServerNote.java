package com.ixdeza.stickynotesync2.server;

import com.ixdeza.stickynotesync2.note.Note;

import java.util.Map;

/**
 * A note as the notes server reports it.
 *
 */
public class ServerNote extends Note {

    private final String id;
    private final String title;
    private final String content;
    private final boolean shared;
    private final Object hash;

    ServerNote(Map<String, Object> json) {
        id = (String) json.get("id");
        title = (String) json.get("title");
        content = (String) json.get("content");
        shared = Boolean.TRUE.equals(json.get("shared"));
        hash = json.get("hash");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isShared() {
        return shared;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Object getHash() {
        return hash;
    }

    @Override
    public String getContent() {
        return content;
    }
}
