/*
 * Shows one account as a panel holding its name, its type's icon, an add button and one
 * NoteItemController per note. build() makes the instance both the FXML root and its controller.
 * initialize() fills the header and wires the add button to prompt for a title, create the note
 * through the account, open it with NoteController and rebuild the list. update() fetches the
 * notes, rebuilds the id-to-item map and swaps the items into the pane on the FX thread.
 */
package com.ixdeza.stickynotesync2.mainframe;

import com.ixdeza.stickynotesync2.Account;
import com.ixdeza.stickynotesync2.AccountData;
import com.ixdeza.stickynotesync2.R;
import com.ixdeza.stickynotesync2.StickyNoteSync;
import com.ixdeza.stickynotesync2.note.Note;
import com.ixdeza.stickynotesync2.note.NoteController;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class NoteAccountController extends VBox {

    @FXML
    private Label name;

    @FXML
    private FlowPane content;

    @FXML
    private ImageView add, icon;

    private final Account account;
    /**
     * Insertion-ordered, so items appear in the SortedSet order that listNotes returns; closeNote
     * and the double-click handler look items up here by note id.
     */
    LinkedHashMap<String, NoteItemController> noteControllers = new LinkedHashMap<>();

    public static NoteAccountController build(Account account) {
        NoteAccountController noteAccount = new NoteAccountController(account);

        try {
            FXMLLoader fxmlLoader = new FXMLLoader(
                    NoteAccountController.class.getResource("noteaccount.fxml"));
            fxmlLoader.setRoot(noteAccount);
            fxmlLoader.setController(noteAccount);
            fxmlLoader.load();
        } catch (IOException ex) {
            // If loading fails, the error is logged and the panel is still returned, with its FXML
            // fields unset and initialize() not run.
            Logger.getLogger(NoteItemController.class.getName()).log(Level.SEVERE, null, ex);
        }

        return noteAccount;
    }

    /**
     * Private, so instances come only from build().
     */
    private NoteAccountController(Account account) {
        this.account = account;
    }

    @FXML
    public void initialize() {
        name.setText(account.getName());
        icon.setImage(R.getImage(
                account.getClass().getAnnotation(AccountData.class).icon()));
        add.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
            TextInputDialog dialog = new TextInputDialog(R.getString("Title"));
            dialog.setTitle("StickyNoteSync");
            dialog.setHeaderText(R.getString("Create_new_note"));
            dialog.setContentText(R.getString("Title:"));

            // The note is created, opened and the list rebuilt only when the user confirms the
            // dialog; a failure in any step is logged and the remaining steps are skipped.
            dialog.showAndWait().ifPresent((r) -> {
                try {
                    Note note = account.createNote(r);
                    NoteController.load(note.getId(), account);
                    update();
                } catch (Exception ex) {
                    Logger.getLogger(MainFrameController.class.getName()).
                            log(Level.SEVERE, null, ex);
                }
            });

        });
    }

    public void update() {
        // The loading label is queued first and shows while listNotes runs on the calling thread;
        // because runLater tasks run in order, the second task always replaces it with the items.
        Platform.runLater(() -> {
            content.getChildren().clear();
            content.getChildren().add(new Label(R.getString("Loading ...")));
        });
        SortedSet<Note> noteList = account.listNotes();
        // The map is cleared and refilled on every update, so it holds items only for the current
        // note list.
        noteControllers.clear();

        noteList.forEach(note -> {
            NoteItemController item = NoteItemController.build(note);
            item.setOnMouseClicked(event -> {
                // Only double clicks act; NoteController tracks open notes by id, so an open note
                // is repositioned instead of being loaded twice.
                if (event.getClickCount() == 2) {
                    if (!NoteController.hasNote(note.getId())) {
                        NoteController.load(note.getId(), account);
                        // After the note opens, the item with the same id is fetched from the map
                        // to refresh its icon.
                        noteControllers.get(note.getId()).updateIcon();
                    } else {
                        NoteController.getNote(note.getId()).resetPosition();
                    }
                }
            });
            noteControllers.put(note.getId(), item);
        });
        Platform.runLater(() -> {
            content.getChildren().clear();
            content.getChildren().addAll(noteControllers.values());
        });
    }

    public Account getAccount() {
        return account;
    }

    void closeNote(String noteId) {
        // The icon is refreshed only while the main window is showing and the id has an item;
        // otherwise the call does nothing.
        if (StickyNoteSync.mfc.stage.isShowing() && noteControllers.containsKey(noteId)) {
            noteControllers.get(noteId).updateIcon();
        }
    }
}
