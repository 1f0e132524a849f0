package com.ixdeza.stickynotesync2;

import com.ixdeza.log.Log;
import com.ixdeza.stickynotesync2.mainframe.AddAccountFrameController;
import com.ixdeza.stickynotesync2.mainframe.MainFrameController;
import com.ixdeza.stickynotesync2.note.NoteController;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The application: loads the settings and the accounts, opens the main window and the saved notes
 * and puts an icon in the system tray.
 *
 */
public class StickyNoteSync extends Application {

    /**
     * Owner of every note window.
     */
    public static Stage stage;
    public static MainFrameController mfc;
    public static AddAccountFrameController accountFrameController;

    /**
     * Option -path DIR: the folder of the settings.
     */
    public static void main(String[] args) {
        Args argv = new Args(args);
        if (argv.get("path") != null) {
            R.setPath(Paths.get(argv.get("path")));
        }
        launch(args);
        System.exit(0);
    }

    @Override
    public void start(Stage primaryStage) throws IOException, AWTException {
        R.load();
        for (AccountSetting accountSetting : R.SETTINGS.getAccounts()) {
            try {
                AccountManager.loadAccount(accountSetting);
            } catch (Exception ex) {
                Log.e("Could not load an account of type " + accountSetting.getType(), ex);
            }
        }
        stage = primaryStage;
        mfc = MainFrameController.build();
        accountFrameController = AddAccountFrameController.build();
        for (Account account : AccountManager.getACCOUNTS()) {
            for (String id : List.copyOf(account.getAccountSetting().getNotes().keySet())) {
                NoteController.load(id, account);
            }
        }
        mfc.show();
        if (SystemTray.isSupported()) {
            addTrayIcon();
        } else {
            Log.w("No tray icon: closing the main window ends the program");
            mfc.stage.setOnCloseRequest(event -> Platform.exit());
        }
    }

    private void addTrayIcon() throws AWTException {
        PopupMenu menu = new PopupMenu();
        MenuItem front = new MenuItem(R.getString("To_front"));
        front.addActionListener(event -> NoteController.putToFront());
        menu.add(front);
        MenuItem back = new MenuItem(R.getString("To_back"));
        back.addActionListener(event -> NoteController.putToBack());
        menu.add(back);
        MenuItem exit = new MenuItem(R.getString("Exit"));
        exit.addActionListener(event -> Platform.exit());
        menu.add(exit);
        TrayIcon trayIcon = new TrayIcon(R.APP_ICON, R.APP_NAME, menu);
        trayIcon.setImageAutoSize(true);
        trayIcon.addActionListener(event -> mfc.showHide());
        SystemTray.getSystemTray().add(trayIcon);
        Platform.setImplicitExit(false);
    }

    /**
     * Every way out passes here: pending note text goes to the server and moved notes to the
     * settings.
     */
    @Override
    public void stop() {
        NoteController.saveAllAndShutdown();
    }
}
