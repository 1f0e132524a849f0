package com.ixdeza.stickynotesync2;

import com.ixdeza.stickynotesync2.json.JSON;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

/**
 * Resources Provider.
 *
 */
public class R {

    /**
     * Thread pool for background tasks.
     */
    private static final ExecutorService EXECUTOR = Executors.newWorkStealingPool();

    /**
     * Name of the application.
     */
    private static final String APP_NAME_SETTINGS = "StickyNoteSync";

    private static final String SETTINGS_PATH = "settings";
    /**
     * Language specific Strings
     */
    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("com.ixdeza.stickynotesync2.strings.strings");
    public static final String APP_NAME = "StickyNoteSync";
    /**
     * The application directory.
     */
    private static Path APP_DIR = Paths.get(System.getProperty("user.home"), "." + APP_NAME_SETTINGS);
    /**
     * The app icon.
     */
    public static BufferedImage APP_ICON, APP_ICON_GREY;

    static {
        // Load all the icons
        try {
            APP_ICON = ImageIO.read(R.class.getResource("/com/ixdeza/stickynotesync2/icon.png"));
            APP_ICON_GREY = ImageIO.read(R.class.getResource("/com/ixdeza/stickynotesync2/icon-grey.png"));
        } catch (IOException ex) {
            Logger.getLogger(R.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(2);
        }

        // Setup the settings directories
        // In Windows in AppData, on Mac in Application Support, otherwise in home
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win") && System.getenv("APPDATA") != null) {
            APP_DIR = Paths.get(System.getenv("APPDATA"), APP_NAME_SETTINGS);
        } else if (os.contains("mac")) {
            APP_DIR = Paths.get(System.getProperty("user.home"), "Library", "Application Support", APP_NAME_SETTINGS);
        }
    }
    public static Settings SETTINGS;

    public static void setPath(Path path) {
        APP_DIR = path;
    }

    public static void load() {
        // Create the directory of the application
        try {
            Files.createDirectories(APP_DIR);
        } catch (IOException ex) {
            Logger.getLogger(R.class.getName()).log(Level.SEVERE, "Could not create application directory", ex);
            System.exit(1);
        }
        try {
            SETTINGS = new Settings(APP_DIR.resolve(SETTINGS_PATH));
        } catch (IOException | JSON.JSONException ex) {
            Logger.getLogger(R.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(2);
        }
    }

    /**
     * Storage of images to only load once the asset.
     */
    private static final Map<String, Image> IMAGES = new HashMap<>();

    /**
     * Gets an image from the given resource path.<br/>
     * If the image is not already loaded it is loaded.
     *
     * @param resource Path to the resource
     * @return The loaded image
     */
    public static Image getImage(String resource) {
        if (!IMAGES.containsKey(resource)) {
            IMAGES.put(resource, new Image(R.class.getResourceAsStream(resource)));
        }
        return IMAGES.get(resource);
    }

    /**
     * Runs a runnable ASAP in an separate thread.
     *
     * @param runnable The Runnable that should be run next to other Runnables.
     * @return Future of the runnable. Use it to check whether the Runnable is
     * already run, or to kill it.
     */
    public static Future run(Runnable runnable) {
        return EXECUTOR.submit(runnable);
    }

    /**
     * Runs a callable ASAP in an separate thread.
     *
     * @param callable The Callable that should be run next to other Runnables.
     * @return Future of the Callable. Use it to check whether the Callable is
     * already run, or to kill it.
     */
    public static <T> Future<T> run(Callable<T> callable) {
        return EXECUTOR.submit(callable);
    }

    /**
     * Get internationalized strings of the application.
     *
     * @param key Key
     * @return The string in the currently chosen language, or the key if it is missing
     */
    public static String getString(String key) {
        try {
            return STRINGS.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    public static ResourceBundle getResourceBundle() {
        return STRINGS;
    }

    public static FutureTask prepareTask(Callable callable) {
        return new FutureTask(callable);
    }
}
