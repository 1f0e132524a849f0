/*
 * Opens and manages one transparent, undecorated window per note id, showing the note's title and
 * editable content. A static set of live controllers lets callers find, raise, lower or save every
 * open note. Each edit restarts a three-second delayed save on a shared thread pool; the pending
 * future doubles as the unsaved-changes flag and drives a status icon. Window geometry is read
 * from and written to per-note account settings. Remote changes arrive through an account
 * listener, which applies them only when no local save is pending and the hash differs.
 */
package com.ixdeza.stickynotesync2.note;

import com.ixdeza.log.Log;
import com.ixdeza.stickynotesync2.Account;
import com.ixdeza.stickynotesync2.R;
import com.ixdeza.stickynotesync2.StickyNoteSync;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NoteController {

    /**
     * Seconds to wait after an edit before the content is written; each new edit cancels the
     * earlier wait.
     */
    private static final int DELAY_BEFORE_SAVE = 3;
    private final Stage stage;
    private final String id;
    /**
     * Holds every window opened through load until its close icon is clicked; lookups by id scan
     * it linearly.
     */
    private static final HashSet<NoteController> ALL_NOTES = new HashSet<>();
    /**
     * Set when the stage moves or resizes, then cleared by saveAllNotes after it stores geometry;
     * starting true makes the first sweep write.
     */
    private boolean needUpdateSettings = true;
    /**
     * Last hash seen from the initial fetch, a remote change or this window's own save; a remote
     * change with an equal hash is skipped.
     */
    private Object hash;
    /**
     * Shared by all windows for delayed saves, sized to the processor count and stopped by
     * saveAllAndShutdown.
     */
    public static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Pending delayed save; non-null and not done means there are unsaved edits.
     */
    private ScheduledFuture<Object> nextUpdate;
    @FXML
    Label title;
    @FXML
    TextArea content;
    @FXML
    AnchorPane bar;
    @FXML
    ImageView close;
    @FXML
    ImageView status;
    @FXML
    ImageView share;
    /**
     * Defaults used when settings lack a key, and by resetPosition.
     */
    private final static Double H = 200.0;
    private final static Double W = 200.0;
    private final static Double X = 200.0;
    private final static Double Y = 200.0;
    private final Map<String, Object> settings;
    /**
     * Shared by all windows; a press always sets them before the drag that reads them.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;
    private final Account account;
    /**
     * Geometry changes only mark settings dirty; saveAllNotes stores them later.
     */
    private final ChangeListener<? super Number> needUpdateSettingsTrueListener = (ObservableValue<? extends Number> ov, Number t, Number t1) -> {
        needUpdateSettings = true;
    };
    /**
     * Every text change restarts the save timer and also writes window geometry to settings right
     * away.
     */
    private final ChangeListener<? super String> textChangeListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
        setNeedToBeSaved();
        saveState();
    };
    private final Account.NoteChangeListener noteChangeListener = (Note note) -> {
        // Skipping while a save is pending keeps unsent typing from being overwritten; the hash
        // test ignores the echo of this window's own save.
        if (!needToBeSaved() && (hash == null || !hash.equals(note.getHash()))) {
            hash = note.getHash();
            Platform.runLater(() -> {
                title.setText(note.getTitle());
                content.setText(note.getContent());
                setShared(note.isShared());
                // content.setText above fired textChangeListener, which scheduled a save of the
                // text just received; this cancels it and clears the status icon.
                setDontNeedToBeSaved();

            });
        }
    };

    /**
     * Builds and shows the window with stored geometry first, then fetches the note inside R.run
     * and fills the fields on the FX thread.
     */
    private NoteController(String id, Account account) throws IOException {
        this.stage = new Stage();
        this.account = account;
        this.id = id;
        this.settings = account.getAccountSetting().getNote(id);
        load();
        R.run(() -> {
            try {
                Note note = account.getNote(id);
                note.getContent();
                hash = note.getHash();
                Platform.runLater(() -> {
                    title.setText(note.getTitle());
                    if (note.getContent() != null) {
                        content.setText(note.getContent());
                    }
                    setShared(note.isShared());
                    // Cancels the save that setting the text just scheduled, as in
                    // noteChangeListener.
                    setDontNeedToBeSaved();
                });
            } catch (Exception ex) {
                // Fetch failures are only logged, and the window stays open with its fields
                // unfilled.
                Logger.getLogger(NoteController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    private void load() throws IOException {
        ALL_NOTES.add(this);
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("note.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setResources(R.getResourceBundle());
        Region root = fxmlLoader.load();
        Scene scene = new Scene(root);
        // Runs after stage.show below, when the TextArea's skin supplies the ScrollPane at child
        // index 0; it turns off caching on it and its children.
        Platform.runLater(() -> {
            content.setCache(false);
            ScrollPane scrollPane = (ScrollPane) content.getChildrenUnmodifiable().get(0);
            scrollPane.setCache(false);
            for (Node node : scrollPane.getChildrenUnmodifiable()) {
                node.setCache(false);
            }
        });
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);
        // initStyle and initOwner must be called before the stage is shown, which happens at the
        // end of this method.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.initOwner(StickyNoteSync.stage);
        // Stored values are cast to double, so one that is not a Double throws ClassCastException;
        // a missing key falls back to 200.
        stage.setX((double) settings.getOrDefault("x", X));
        stage.setY((double) settings.getOrDefault("y", Y));
        stage.setWidth((double) settings.getOrDefault("w", W));
        stage.setHeight((double) settings.getOrDefault("h", H));
        // Removing from ALL_NOTES comes first, so isLoaded(id) is already false when closeNote
        // runs. The content flush after hide still writes, because needToBeSaved looks only at the
        // future.
        close.addEventHandler(MouseEvent.MOUSE_CLICKED, (MouseEvent t) -> {
            ALL_NOTES.remove(this);
            account.getAccountSetting().removeNote(id);
            stage.hide();
            StickyNoteSync.mfc.closeNote(id, account);
            saveContent();
            account.removeNoteChangeListener(id);
        });
        // Press stores the window position relative to the pointer, and drag keeps that offset.
        // For example, a stage at x=300 with a press at screen x=350 gives xOffset=-50, so
        // dragging to 500 puts the stage at 450.
        bar.setOnMousePressed((MouseEvent event) -> {
            xOffset = stage.getX() - event.getScreenX();
            yOffset = stage.getY() - event.getScreenY();
        });
        bar.setOnMouseDragged((MouseEvent event) -> {
            stage.setX(event.getScreenX() + xOffset);
            stage.setY(event.getScreenY() + yOffset);
        });
        stage.widthProperty().addListener(needUpdateSettingsTrueListener);
        stage.heightProperty().addListener(needUpdateSettingsTrueListener);
        stage.xProperty().addListener(needUpdateSettingsTrueListener);
        stage.yProperty().addListener(needUpdateSettingsTrueListener);
        stage.setMinWidth(200);
        stage.setMinHeight(150);
        // Edge band of 10 pixels, installed on the scene next to the bar's move handlers.
        ResizeHelper.addResizeListener(stage, 10);
        account.addNoteChangeListener(id, noteChangeListener);
        content.textProperty().addListener(textChangeListener);
        stage.show();
    }

    /**
     * Stops new saves from being scheduled, then writes pending ones synchronously; by default,
     * saves already scheduled can still run after shutdown.
     */
    public static void saveAllAndShutdown() {
        EXECUTOR.shutdown();
        saveAllNotes();
    }

    /**
     * For each window, writes content if a save is pending; then, only for windows whose geometry
     * changed, writes settings and clears the flag. The stream is run only for these side effects,
     * and forEachOrdered pulls every element through the map stages.
     */
    public static void saveAllNotes() {
        ALL_NOTES.stream().map((noteGUI) -> {
            if (noteGUI.needToBeSaved()) {
                noteGUI.saveContent();
            }
            return noteGUI;
        }).filter((noteGUI) -> (noteGUI.needUpdateSettings)).map((noteGUI) -> {
            noteGUI.saveState();
            return noteGUI;
        }).forEachOrdered((noteGUI) -> {
            noteGUI.needUpdateSettings = false;
        });
    }

    /**
     * Returns null when the FXML cannot be loaded; the error is logged.
     */
    public static NoteController load(String id, Account account) {
        try {
            return new NoteController(id, account);
        } catch (IOException ex) {
            Logger.getLogger(NoteController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * A cancelled future also counts as done, so cancelling clears this flag.
     */
    public boolean needToBeSaved() {
        return nextUpdate != null && !nextUpdate.isDone();
    }

    /**
     * Edits at 0 s and 2 s give a single save near 5 s. The lock matches saveContent's check, so a
     * write that finishes during an edit cannot cancel the newer future.
     */
    public synchronized void setNeedToBeSaved() {
        setDontNeedToBeSaved();
        Platform.runLater(() -> {
            status.setImage(R.getImage("/com/ixdeza/stickynotesync2/circle.png"));
        });
        nextUpdate = EXECUTOR.schedule(() -> {
            saveContent();
            return null;
        }, DELAY_BEFORE_SAVE, TimeUnit.SECONDS);
    }

    /**
     * cancel(false) lets a save that is already running finish.
     */
    public void setDontNeedToBeSaved() {
        if (needToBeSaved()) {
            nextUpdate.cancel(false);
        }
        Platform.runLater(() -> {
            status.setImage(null);
        });
    }

    /**
     * Changes the share ImageView directly, so it must run on the FX thread; both callers shown
     * here call it inside Platform.runLater.
     */
    public void setShared(boolean isShared) {
        if (isShared) {
            share.setImage(R.getImage("/com/ixdeza/stickynotesync2/shared.png"));
        } else {
            share.setImage(null);
        }
    }

    /**
     * Writes only while a save is pending. The returned hash is kept so noteChangeListener ignores
     * the echo of this write. A save scheduled by an edit made during the write stays pending.
     */
    public void saveContent() {
        if (needToBeSaved()) {
            try {
                Log.d("Update " + id);
                ScheduledFuture<Object> update = nextUpdate;
                hash = account.updateNoteContent(id, content.getText());
                synchronized (this) {
                    // Identity check against the captured future, made under the same lock that
                    // setNeedToBeSaved takes.
                    if (nextUpdate == update) {
                        setDontNeedToBeSaved();
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(NoteController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Keys x, y, h and w match those read in load; the map is handed back to the account after
     * each change.
     */
    public void saveState() {
        settings.put("x", stage.getX());
        settings.put("y", stage.getY());
        settings.put("h", stage.getHeight());
        settings.put("w", stage.getWidth());
        account.getAccountSetting().setNote(id, settings);
    }

    /**
     * Stage.toFront and toBack must run on the FX thread, hence runLater.
     */
    public static void putToFront() {
        Platform.runLater(() -> {
            ALL_NOTES.forEach((noteGUI) -> {
                noteGUI.stage.toFront();
            });
        });
    }

    public static void putToBack() {
        Platform.runLater(() -> {
            ALL_NOTES.forEach((noteGUI) -> {
                noteGUI.stage.toBack();
            });
        });
    }

    /**
     * Same test as hasNote: true while a window with this id is registered.
     */
    public static boolean isLoaded(String id) {
        return ALL_NOTES.stream().anyMatch((noteGUI) -> (noteGUI.id.equals(id)));
    }

    public static boolean hasNote(String id) {
        return ALL_NOTES.stream().anyMatch((noteGUI) -> (noteGUI.id.equals(id)));
    }

    /**
     * Returns the first match in set iteration order, or null.
     */
    public static NoteController getNote(String id) {
        Iterator<NoteController> iterator = ALL_NOTES.iterator();
        while (iterator.hasNext()) {
            NoteController next = iterator.next();
            if (next.id.equals(id)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Puts the window back at 200×200 at (200, 200); the property listeners then mark settings
     * dirty, so the next saveAllNotes stores it.
     */
    public void resetPosition() {
        stage.setWidth(W);
        stage.setHeight(H);
        stage.setX(X);
        stage.setY(Y);
    }
}
