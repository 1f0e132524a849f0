package com.ixdeza.stickynotesync2;

import com.ixdeza.stickynotesync2.json.JSON;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Window;

/**
 * Starts the notes-server stand-in of stubs/ on a free port of this machine and the JavaFX
 * toolkit, and runs code on the JavaFX thread.
 */
public class TestSupport {

    public static String server;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    public static void start() throws Exception {
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                Paths.get("..", "stubs", "NotesServer.java").toString(), "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = output.readLine();
        server = line.substring(line.indexOf("http"));
        Thread drain = new Thread(() -> output.lines().forEach(request -> { }));
        drain.setDaemon(true);
        drain.start();
        Platform.setImplicitExit(false);
        Platform.startup(() -> { });
    }

    /**
     * Signs in as another client does, without the web view.
     */
    public static String token() throws Exception {
        String location = HTTP.send(HttpRequest.newBuilder(URI.create(server + "/authorize?redirect_uri=x")).build(),
                HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElseThrow();
        return (String) ((Map) call("POST", "/token", null, Map.of("code", location.substring(location.indexOf("code=") + 5)))).get("token");
    }

    public static Object call(String method, String path, String token, Object body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server + path))
                .method(method, HttpRequest.BodyPublishers.ofString(JSON.encode(body)));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return JSON.decode(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    public static <T> T fx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    public static void fx(Runnable runnable) throws Exception {
        fx(() -> {
            runnable.run();
            return null;
        });
    }

    public static List<Double> geometry(Window window) throws Exception {
        return fx(() -> List.of(window.getX(), window.getY(), window.getWidth(), window.getHeight()));
    }

    /**
     * Sets the window's place and size until they hold: under load X answers late and may undo a
     * move made just after the window showed.
     */
    public static void place(Window window, double x, double y, double width, double height) throws Exception {
        List<Double> target = List.of(x, y, width, height);
        waitUntil(() -> {
            if (!geometry(window).equals(target)) {
                fx(() -> {
                    window.setX(x);
                    window.setY(y);
                    window.setWidth(width);
                    window.setHeight(height);
                });
            }
            Thread.sleep(300);
            return geometry(window).equals(target);
        });
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not met within 10 s");
        }
    }
}
