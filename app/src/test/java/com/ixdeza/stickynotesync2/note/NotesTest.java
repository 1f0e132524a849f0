package com.ixdeza.stickynotesync2.note;

import static com.ixdeza.stickynotesync2.TestSupport.call;
import static com.ixdeza.stickynotesync2.TestSupport.fx;
import static com.ixdeza.stickynotesync2.TestSupport.geometry;
import static com.ixdeza.stickynotesync2.TestSupport.place;
import static com.ixdeza.stickynotesync2.TestSupport.server;
import static com.ixdeza.stickynotesync2.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeza.stickynotesync2.Account;
import com.ixdeza.stickynotesync2.AccountManager;
import com.ixdeza.stickynotesync2.AccountSetting;
import com.ixdeza.stickynotesync2.R;
import com.ixdeza.stickynotesync2.Settings;
import com.ixdeza.stickynotesync2.StickyNoteSync;
import com.ixdeza.stickynotesync2.TestSupport;
import com.ixdeza.stickynotesync2.mainframe.NoteItemController;
import com.ixdeza.stickynotesync2.server.ServerAccount;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program started with no settings: an account is added and its notes are used as a user
 * does, against the notes-server stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NotesTest {

    private static Path dir;

    @BeforeAll
    static void startWithoutSettings() throws Exception {
        TestSupport.start();
        dir = Files.createTempDirectory("notes").resolve("new folder");
        R.setPath(dir);
        fx(() -> {
            new StickyNoteSync().start(new Stage());
            return null;
        });
        assertTrue(Files.isDirectory(dir));
    }

    private static void mouse(EventTarget target, EventType<MouseEvent> type, double x, double y, int clicks) {
        Event.fireEvent(target, new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, clicks,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    private static void click(Node node, int clicks) throws Exception {
        fx(() -> mouse(node, MouseEvent.MOUSE_CLICKED, 1, 1, clicks));
    }

    private static Pane panel() {
        return (Pane) ((Pane) StickyNoteSync.mfc.stage.getScene().lookup("#content")).getChildren().get(0);
    }

    private static List<NoteItemController> items() {
        return ((Pane) panel().lookup("#content")).getChildren().stream()
                .filter(NoteItemController.class::isInstance).map(NoteItemController.class::cast).collect(Collectors.toList());
    }

    private static List<String> titles() {
        return items().stream().map(item -> ((Label) item.lookup(".label")).getText()).collect(Collectors.toList());
    }

    private static Window window(Class<?> root) throws Exception {
        waitUntil(() -> Window.getWindows().stream().anyMatch(w -> root.isInstance(w.getScene().getRoot())));
        return Window.getWindows().stream().filter(w -> root.isInstance(w.getScene().getRoot())).findFirst().get();
    }

    private static Account account() {
        return AccountManager.getACCOUNTS().iterator().next();
    }

    private static Map<String, Object> serverNote(String id) throws Exception {
        return (Map<String, Object>) call("GET", "/notes/" + id, account().getAccountSetting().getString("token"), null);
    }

    private static String id(String title) {
        return account().listNotes().stream().filter(n -> n.getTitle().equals(title)).findFirst().get().getId();
    }

    @Test
    @Order(1)
    void signInClosedFirstRegistersNothing() throws Exception {
        R.SETTINGS.set("server", server + "/nowhere");
        Future<Account> signIn = R.run(() -> AccountManager.newAccount("Notes server"));
        Window login = window(WebView.class);
        fx(((Stage) login)::close);
        assertThrows(ExecutionException.class, signIn::get);
        assertTrue(AccountManager.getACCOUNTS().isEmpty());
        assertTrue(new Settings(dir.resolve("settings")).getAccounts().isEmpty());
    }

    @Test
    @Order(2)
    void addAccountSignsInThroughTheTile() throws Exception {
        R.SETTINGS.set("server", server);
        click(StickyNoteSync.mfc.stage.getScene().lookup("#add"), 1);
        waitUntil(() -> StickyNoteSync.accountFrameController.stage.isShowing());
        Pane tiles = (Pane) StickyNoteSync.accountFrameController.stage.getScene().getRoot();
        assertEquals("Notes server", ((Label) tiles.lookup(".label")).getText());
        click(tiles.getChildren().get(0), 1);
        waitUntil(() -> AccountManager.getACCOUNTS().size() == 1);
        waitUntil(() -> ((Pane) StickyNoteSync.mfc.stage.getScene().lookup("#content")).getChildren().size() == 1);
        assertEquals("demo", ((Label) panel().lookup(".label")).getText());
        AccountSetting stored = new Settings(dir.resolve("settings")).getAccounts().get(0);
        assertEquals(account().getAccountSetting().getString("token"), stored.getString("token"));
        assertEquals(server, stored.getString("server"));
    }

    @Test
    @Order(3)
    void wrongTokenIsRefused() throws Exception {
        ServerAccount stranger = new ServerAccount();
        stranger.load(AccountSetting.load("Notes server", Map.of("server", server, "token", "wrong"), null));
        assertTrue(stranger.listNotes().isEmpty());
        assertThrows(Exception.class, () -> stranger.createNote("intruder"));
    }

    @Test
    @Order(4)
    void createNoteAsksForTitleOpensItAndListsByTitle() throws Exception {
        for (String title : List.of("beta", "Alpha", "beta")) {
            Platform.runLater(() -> mouse(panel().lookup("#add"), MouseEvent.MOUSE_CLICKED, 1, 1, 1));
            Window window = window(DialogPane.class);
            DialogPane dialog = (DialogPane) window.getScene().getRoot();
            fx(() -> {
                ((TextField) dialog.lookup(".text-field")).setText(title);
                ((Button) dialog.lookupButton(ButtonType.OK)).fire();
            });
            waitUntil(() -> !window.isShowing());
        }
        waitUntil(() -> titles().equals(List.of("Alpha", "beta", "beta")));
        assertEquals(3, account().listNotes().size());
        assertTrue(NoteController.isLoaded(id("Alpha")));
        assertSame(R.getImage("/com/ixdeza/stickynotesync2/icon.png"), ((ImageView) items().get(0).lookup(".image-view")).getImage());
    }

    @Test
    @Order(5)
    void editIsWrittenThreeSecondsAfterTheLastKey() throws Exception {
        String id = id("Alpha");
        NoteController alpha = NoteController.getNote(id);
        fx(() -> alpha.content.setText("hello"));
        waitUntil(() -> alpha.status.getImage() != null);
        Thread.sleep(1500);
        assertEquals("", serverNote(id).get("content"));
        waitUntil(() -> "hello".equals(serverNote(id).get("content")));
        waitUntil(() -> alpha.status.getImage() == null);
        assertEquals(200.0, account().getAccountSetting().getNote(id).get("x"));
    }

    @Test
    @Order(6)
    void remoteChangeShowsUnlessALocalEditIsPending() throws Exception {
        String id = id("Alpha");
        NoteController alpha = NoteController.getNote(id);
        call("PUT", "/remote/" + id, null, Map.of("content", "from elsewhere", "shared", true));
        waitUntil(() -> "from elsewhere".equals(alpha.content.getText()) && alpha.share.getImage() != null);

        fx(() -> alpha.content.setText("local"));
        call("PUT", "/remote/" + id, null, Map.of("content", "lost"));
        Thread.sleep(2500);
        assertEquals("local", alpha.content.getText());
        waitUntil(() -> "local".equals(serverNote(id).get("content")));
    }

    @Test
    @Order(7)
    void closeWritesPendingTextDropsPlaceAndGreysIcon() throws Exception {
        String id = id("Alpha");
        NoteController alpha = NoteController.getNote(id);
        fx(() -> alpha.content.setText("last words"));
        click(alpha.close, 1);
        assertEquals("last words", serverNote(id).get("content"));
        assertFalse(alpha.content.getScene().getWindow().isShowing());
        assertFalse(NoteController.hasNote(id));
        assertNull(account().getAccountSetting().getNotes().get(id));
        assertSame(R.getImage("/com/ixdeza/stickynotesync2/icon-grey.png"),
                ((ImageView) items().get(0).lookup(".image-view")).getImage());
    }

    @Test
    @Order(8)
    void doubleClickOpensNoteOrPutsItBack() throws Exception {
        click(items().get(0), 2);
        String id = id("Alpha");
        NoteController alpha = NoteController.getNote(id);
        waitUntil(() -> "last words".equals(alpha.content.getText()) && "Alpha".equals(alpha.title.getText()));
        assertNotNull(alpha.share.getImage());
        Window window = alpha.content.getScene().getWindow();
        place(window, 500, 200, 300, 200);
        click(items().get(0), 2);
        waitUntil(() -> geometry(window).equals(List.of(200.0, 200.0, 200.0, 200.0)));
    }

    @Test
    @Order(9)
    void barDragMovesAndEdgeDragResizesNotBelowMinimum() throws Exception {
        String id = id("Alpha");
        NoteController alpha = NoteController.getNote(id);
        Stage stage = (Stage) alpha.content.getScene().getWindow();
        place(stage, 200, 200, 200, 200);
        fx(() -> {
            mouse(stage.getScene(), MouseEvent.MOUSE_MOVED, 100, 10, 0);
            mouse(alpha.bar, MouseEvent.MOUSE_PRESSED, 300, 210, 1);
            mouse(alpha.bar, MouseEvent.MOUSE_DRAGGED, 330, 250, 1);
        });
        waitUntil(() -> geometry(stage).equals(List.of(230.0, 240.0, 200.0, 200.0)));

        fx(() -> {
            mouse(stage.getScene(), MouseEvent.MOUSE_MOVED, 195, 195, 0);
            mouse(stage.getScene(), MouseEvent.MOUSE_PRESSED, 195, 195, 1);
            mouse(stage.getScene(), MouseEvent.MOUSE_DRAGGED, 255, 225, 1);
        });
        waitUntil(() -> geometry(stage).equals(List.of(230.0, 240.0, 260.0, 230.0)));
        fx(() -> mouse(stage.getScene(), MouseEvent.MOUSE_DRAGGED, 20, 20, 1));
        waitUntil(() -> geometry(stage).equals(List.of(230.0, 240.0, 200.0, 150.0)));
    }

    @Test
    @Order(10)
    void refreshIconReloadsThePanel() throws Exception {
        call("POST", "/notes", account().getAccountSetting().getString("token"), Map.of("title", "gamma"));
        click(StickyNoteSync.mfc.stage.getScene().lookup("#refresh"), 1);
        waitUntil(() -> titles().equals(List.of("Alpha", "beta", "beta", "gamma")));
        assertSame(R.getImage("/com/ixdeza/stickynotesync2/icon-shared.png"), ((ImageView) items().get(0).lookup(".image-view")).getImage());
    }

    @Test
    @Order(11)
    void editDuringAWriteIsWrittenToo() throws Exception {
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ServerAccount slow = new ServerAccount() {
            @Override
            public Object updateNoteContent(String id, String newContent) throws Exception {
                writing.countDown();
                release.await();
                return super.updateNoteContent(id, newContent);
            }
        };
        slow.load(account().getAccountSetting());
        String id = id("gamma");
        NoteController gamma = fx(() -> NoteController.load(id, slow));
        waitUntil(() -> "gamma".equals(gamma.title.getText()));
        fx(() -> gamma.content.setText("first"));
        assertTrue(writing.await(10, TimeUnit.SECONDS));
        fx(() -> gamma.content.setText("second"));
        release.countDown();
        waitUntil(() -> "second".equals(serverNote(id).get("content")));
    }

    @Test
    @Order(12)
    void removedAccountLosesItsPanel() throws Exception {
        Account removed = account();
        AccountManager.getACCOUNTS().remove(removed);
        AccountManager.ACCOUNT_CHANGE_LISTENERS.forEach(listener -> listener.onAccountRemoved(removed));
        waitUntil(() -> ((Pane) StickyNoteSync.mfc.stage.getScene().lookup("#content")).getChildren().isEmpty());
    }
}
