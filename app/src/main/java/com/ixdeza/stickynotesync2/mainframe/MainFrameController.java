/*
 * Controls the main window: it restores size and position from R.SETTINGS when shown, and while
 * shown it writes every move or resize back. It keeps one NoteAccountController panel per account
 * in a static map. build() loads the FXML, wires the refresh and add icons, and registers with
 * AccountManager: an added account triggers update() on the FX thread, and a removed one drops its
 * panel from the map and the content pane. update() creates panels only for accounts not yet in
 * the map, then refreshes every panel.
 */
package com.ixdeza.stickynotesync2.mainframe;

import com.ixdeza.stickynotesync2.Account;
import com.ixdeza.stickynotesync2.AccountManager;
import com.ixdeza.stickynotesync2.R;
import com.ixdeza.stickynotesync2.StickyNoteSync;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class MainFrameController implements Initializable {

    private static final double DEFAULT_WIDTH = 300;
    private static final double DEFAULT_HEIGHT = 300;
    /**
     * Read once, when the class loads, from the primary screen's visible area; it is used only to
     * build the centered fallback position in show().
     */
    private static final Rectangle2D SCREEN_BOUND = Screen.getPrimary().getVisualBounds();

    public final Stage stage = new Stage();
    /**
     * Kept as fields so hide() can remove the exact listener instances that show() added.
     */
    private ChangeListener<Number> xListener, yListener, widthListener, heightListener;

    @FXML
    private Pane content;

    @FXML
    private ImageView add, refresh;

    @FXML
    private AnchorPane menu, root;

    /**
     * Static and keyed by Account, so an account already present here never gets a second panel,
     * whichever instance calls update().
     */
    private static final Map<Account, NoteAccountController> ACCOUNT_CONTROLLERS = new HashMap<>();

    public static MainFrameController build() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(
                MainFrameController.class.getResource("MainFrame.fxml"));
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        MainFrameController controller = fxmlLoader.getController();
        controller.stage.setScene(scene);

        // Each listener stores the new value under the keys x, y, w and h, which show() reads
        // back.
        controller.xListener = (ov, o, n) -> R.SETTINGS.set("x", n);
        controller.yListener = (ov, o, n) -> R.SETTINGS.set("y", n);
        controller.widthListener = (ov, o, n) -> R.SETTINGS.set("w", n);
        controller.heightListener = (ov, o, n) -> R.SETTINGS.set("h", n);

        controller.refresh.addEventHandler(MouseEvent.MOUSE_CLICKED,
                (event) -> controller.update());

        controller.add.addEventHandler(MouseEvent.MOUSE_CLICKED,
                (event) -> R.run(() -> StickyNoteSync.accountFrameController.showHide()));

        AccountManager.addAccountChangeListener(new AccountManager.AccountChangeListener() {
            @Override
            public void onAccountAdded(Account account) {
                Platform.runLater(controller::update);
            }

            @Override
            public void onAccountRemoved(Account account) {
                // The map entry is removed immediately on the calling thread, but removing the
                // panel node is queued to the FX thread.
                NoteAccountController panel = ACCOUNT_CONTROLLERS.remove(account);
                Platform.runLater(() -> controller.content.getChildren().remove(panel));
            }
        });

        return controller;
    }

    public void showHide() {
        // Here the showing check runs inside runLater as well; show() and hide() touch the stage
        // directly, so any other caller must already be on the FX thread.
        Platform.runLater(() -> {
            if (stage.isShowing()) {
                hide();
            } else {
                show();
            }
        });
    }

    public void show() {
        stage.show();
        // Width and height are set before x and y because the centered fallback uses the stage's
        // new size; for example, a 1920-wide area and a width of 300 give x = (1920 - 300) / 2 =
        // 810.
        stage.setWidth(R.SETTINGS.getAs("w", DEFAULT_WIDTH, Double.class));
        stage.setHeight(R.SETTINGS.getAs("h", DEFAULT_HEIGHT, Double.class));
        stage.setX(R.SETTINGS.getAs("x", (SCREEN_BOUND.getWidth() - stage.getWidth()) / 2, Double.class));
        stage.setY(R.SETTINGS.getAs("y", (SCREEN_BOUND.getHeight() - stage.getHeight()) / 2, Double.class));

        // Listeners are attached only after the restore, so the restore's own setX, setY, setWidth
        // and setHeight calls are not written back to settings.
        stage.xProperty().addListener(xListener);
        stage.yProperty().addListener(yListener);
        stage.widthProperty().addListener(widthListener);
        stage.heightProperty().addListener(heightListener);

        update();
    }

    public void hide() {
        stage.xProperty().removeListener(xListener);
        stage.yProperty().removeListener(yListener);
        stage.widthProperty().removeListener(widthListener);
        stage.heightProperty().removeListener(heightListener);

        stage.hide();
    }

    public void update() {
        // Nodes are added to content directly here, so this runs on the FX thread through its
        // callers; each panel's own update is then handed to R.run.
        AccountManager.getACCOUNTS().forEach(account -> {
            if (!ACCOUNT_CONTROLLERS.containsKey(account)) {
                ACCOUNT_CONTROLLERS.put(account, NoteAccountController.build(account));
                content.getChildren().add(ACCOUNT_CONTROLLERS.get(account));
            }
            R.run(() -> ACCOUNT_CONTROLLERS.get(account).update());
        });
    }

    public void closeNote(String noteId, Account account) {
        // An account that has no panel yet is ignored.
        NoteAccountController con = ACCOUNT_CONTROLLERS.get(account);
        if (con != null) {
            con.closeNote(noteId);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        stage.getIcons().add(R.getImage("/com/ixdeza/stickynotesync2/icon.png"));
        stage.setTitle("StickyNoteSync");
    }
}
