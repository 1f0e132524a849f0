/*
 * Builds a modal utility window that lists one clickable item per account type from
 * AccountManager's type map; clicking an item hides the window and asks AccountManager to create
 * an account of that type. build() loads the FXML, and the loader calls initialize() to set up the
 * stage and fill the pane before build() attaches the scene. The stage therefore exists but stays
 * hidden until show() or showHide() is called.
 */
package com.ixdeza.stickynotesync2.mainframe;

import com.ixdeza.stickynotesync2.AccountData;
import com.ixdeza.stickynotesync2.AccountManager;
import com.ixdeza.stickynotesync2.R;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AddAccountFrameController implements Initializable {

    public final Stage stage = new Stage();

    @FXML
    private Pane accounts;

    public static AddAccountFrameController build() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(
                AddAccountFrameController.class.getResource("AddAccountFrame.fxml"));
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        AddAccountFrameController controller = fxmlLoader.getController();
        controller.stage.setScene(scene);

        return controller;
    }

    public void show() {
        // Both show() and hide() queue the stage change with Platform.runLater, so they can be
        // called from any thread and the change happens later on the FX thread.
        Platform.runLater(() -> stage.show());
    }

    public void hide() {
        Platform.runLater(() -> stage.hide());
    }

    public void showHide() {
        // The showing state is read at call time, before any show or hide that is already queued
        // has run.
        if (stage.isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Modality and style can only be set before a stage is first shown; that holds here
        // because initialize() runs during FXML loading inside build().
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UTILITY);
        stage.getIcons().add(R.getImage("/com/ixdeza/stickynotesync2/icon.png"));
        stage.setTitle(R.getString("Add_account"));

        // Each key is the type name shown on the item and later passed to newAccount; the value is
        // a class whose AccountData annotation supplies the icon path.
        AccountManager.getACCOUNT_TYPE().entrySet().forEach((entry) -> {
            try {
                AddAccountItemController addAccountItemController = AddAccountItemController.
                        build(entry.getKey(), R.getImage(entry.getValue().getAnnotation(
                                                AccountData.class).icon()));
                addAccountItemController.addEventHandler(MouseEvent.MOUSE_CLICKED,
                        (event) -> R.run(() -> {
                            try {
                                // The window is hidden before account creation starts, so it
                                // closes even if newAccount throws; the failure is only logged.
                                hide();
                                AccountManager.newAccount(entry.getKey());
                            } catch (Exception ex) {
                                Logger.getLogger(AddAccountFrameController.class.getName()).log(
                                        Level.SEVERE,
                                        null, ex);
                            }
                        }));
                accounts.getChildren().add(addAccountItemController);
            } catch (IOException ex) {
                // If one item's FXML fails to load, the error is logged and that type is skipped,
                // while the remaining types are still added.
                Logger.getLogger(AddAccountFrameController.class.getName()).log(Level.SEVERE,
                        null, ex);
            }
        });
    }
}
