/*
 * Loads a single tile showing an account type's icon and name. build() stores both values first,
 * then makes the new instance both the FXML root and its controller. initialize() can then copy
 * the values into the image view and label once loading has injected them.
 */
package com.ixdeza.stickynotesync2.mainframe;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class AddAccountItemController extends VBox implements Initializable {

    private final String name;
    private final Image icon;

    @FXML
    private ImageView logo;

    @FXML
    private Label title;

    /**
     * The constructor only stores the values and loads nothing, so logo and title stay unset
     * unless the instance comes from build().
     */
    public AddAccountItemController(String name, Image icon) {
        this.name = name;
        this.icon = icon;
    }

    public static AddAccountItemController build(String name, Image icon) throws IOException {
        AddAccountItemController item = new AddAccountItemController(name, icon);

        FXMLLoader fxmlLoader = new FXMLLoader(
                AddAccountItemController.class.getResource("AddAccountItem.fxml"));
        fxmlLoader.setRoot(item);
        fxmlLoader.setController(item);
        fxmlLoader.load();

        return item;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        logo.setImage(icon);
        title.setText(name);
    }
}
