package com.ixdeza.stickynotesync2.note;

import static com.ixdeza.stickynotesync2.TestSupport.call;
import static com.ixdeza.stickynotesync2.TestSupport.fx;
import static com.ixdeza.stickynotesync2.TestSupport.geometry;
import static com.ixdeza.stickynotesync2.TestSupport.place;
import static com.ixdeza.stickynotesync2.TestSupport.server;
import static com.ixdeza.stickynotesync2.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeza.stickynotesync2.AccountManager;
import com.ixdeza.stickynotesync2.R;
import com.ixdeza.stickynotesync2.Settings;
import com.ixdeza.stickynotesync2.StickyNoteSync;
import com.ixdeza.stickynotesync2.TestSupport;
import com.ixdeza.stickynotesync2.json.JSON;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program started on a settings file that an earlier run left: a signed-in account, the main
 * window's place and a note that was open at exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    private static final StickyNoteSync APP = new StickyNoteSync();
    private static Path settings;
    private static String token;
    private static String id;

    @BeforeAll
    static void startOnSavedSettings() throws Exception {
        TestSupport.start();
        token = TestSupport.token();
        id = (String) ((Map) call("POST", "/notes", token, Map.of("title", "kept"))).get("id");
        call("PUT", "/notes/" + id, token, Map.of("content", "from the server"));
        Path dir = Files.createTempDirectory("start");
        settings = dir.resolve("settings");
        Files.writeString(settings, JSON.encode(Map.of("x", 50.0, "y", 60.0, "w", 320.0, "h", 280.0,
                "accounts", List.of(Map.of("type", "Notes server",
                        "settings", Map.of("server", server, "token", token, "name", "demo"),
                        "notes", Map.of(id, Map.of("x", 400.0, "y", 300.0, "w", 220.0, "h", 180.0)))))));
        R.setPath(dir);
        fx(() -> {
            APP.start(new Stage());
            return null;
        });
    }

    @Test
    @Order(1)
    void loadsSavedAccountMainWindowAndOpenNotes() throws Exception {
        assertEquals("demo", AccountManager.getACCOUNTS().iterator().next().getName());
        assertEquals(1, ((Pane) StickyNoteSync.mfc.stage.getScene().lookup("#content")).getChildren().size());
        waitUntil(() -> geometry(StickyNoteSync.mfc.stage).equals(List.of(50.0, 60.0, 320.0, 280.0)));
        NoteController note = NoteController.getNote(id);
        waitUntil(() -> "from the server".equals(note.content.getText()));
        waitUntil(() -> geometry(note.content.getScene().getWindow()).equals(List.of(400.0, 300.0, 220.0, 180.0)));
    }

    @Test
    @Order(2)
    void mainWindowPlaceIsSavedAndRestored() throws Exception {
        Stage main = StickyNoteSync.mfc.stage;
        place(main, 120, 60, 320, 310);
        assertEquals(120.0, new Settings(settings).getNumber("x"));
        StickyNoteSync.mfc.showHide();
        waitUntil(() -> !main.isShowing());
        StickyNoteSync.mfc.showHide();
        waitUntil(main::isShowing);
        waitUntil(() -> geometry(main).equals(List.of(120.0, 60.0, 320.0, 310.0)));
    }

    @Test
    @Order(3)
    void exitWritesPendingTextAndOpenNotes() throws Exception {
        NoteController note = NoteController.getNote(id);
        String untouched = (String) ((Map) call("POST", "/notes", token, Map.of("title", "untouched"))).get("id");
        fx(() -> NoteController.load(untouched, AccountManager.getACCOUNTS().iterator().next()));
        place(note.content.getScene().getWindow(), 420, 300, 220, 180);
        fx(() -> note.content.setText("typed before exit"));
        fx(APP::stop);
        assertEquals("typed before exit", ((Map) call("GET", "/notes/" + id, token, null)).get("content"));
        assertEquals(420.0, new Settings(settings).getAccounts().get(0).getNote(id).get("x"));
        assertEquals(200.0, new Settings(settings).getAccounts().get(0).getNote(untouched).get("x"));
    }
}
