/*
 * A list row for one note. build creates the pane, loads noteitem.fxml with the pane as both root
 * and controller, and returns it even when loading failed (that failure is only logged).
 * FXMLLoader then calls initialize once title and icon are injected, which sets the title and
 * picks the icon. The icon shows two facts: whether a NoteController window for this note's id is
 * open, and whether the note is shared.
 */
package com.ixdeza.stickynotesync2.mainframe;

import com.ixdeza.stickynotesync2.R;
import com.ixdeza.stickynotesync2.note.Note;
import com.ixdeza.stickynotesync2.note.NoteController;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class NoteItemController extends AnchorPane {

    @FXML private Label title;
    @FXML private ImageView icon;

    private final Note note;

    private NoteItemController(Note note) {
        this.note = note;
    }

    public static NoteItemController build(Note note) {
        NoteItemController controller = new NoteItemController(note);

        try {
            FXMLLoader loader = new FXMLLoader(NoteItemController.class.getResource("noteitem.fxml"));
            loader.setRoot(controller);
            loader.setController(controller);
            // If this throws, title and icon stay null and the pane comes back with no loaded
            // content.
            loader.load();
        } catch (IOException ex) {
            Logger.getLogger(NoteItemController.class.getName()).log(Level.SEVERE, null, ex);
        }

        return controller;
    }

    public void initialize() {
        title.setText(note.getTitle());
        updateIcon();
    }

    private boolean isLoaded() {
        return NoteController.isLoaded(note.getId());
    }

    private boolean isShared() {
        return note.isShared();
    }

    /**
     * Picks one of four images: coloured while a note window with this id is registered, grey
     * otherwise, each with a shared and an unshared variant. It reads NoteController's window set
     * on each call, so it shows the state at call time only.
     */
    public void updateIcon() {
        if (isLoaded()) {
            if (isShared()) {
                this.icon.setImage(R.getImage("/com/ixdeza/stickynotesync2/icon-shared.png"));
            } else {
                this.icon.setImage(R.getImage("/com/ixdeza/stickynotesync2/icon.png"));
            }
        } else {
            if (isShared()) {
                this.icon.setImage(R.getImage("/com/ixdeza/stickynotesync2/icon-grey-shared.png"));
            } else {
                this.icon.setImage(R.getImage("/com/ixdeza/stickynotesync2/icon-grey.png"));
            }
        }
    }
}
