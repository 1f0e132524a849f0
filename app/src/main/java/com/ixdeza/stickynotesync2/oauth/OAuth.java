/*
 * Opens a JavaFX window with a web view on an OAuth authorization URL, waits until the browser
 * navigates to the redirect URL, and returns that URL's "code" query parameter. auth builds and
 * shows the stage inside a task run on the FX thread while the calling thread blocks on the task's
 * result. The location listener hands the code back through an atomic reference shared by both
 * threads. splitQuery parses the redirect URI's query into a map.
 */
package com.ixdeza.stickynotesync2.oauth;

import com.ixdeza.stickynotesync2.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class OAuth implements Initializable {
	@FXML
	private WebView webView;
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
	}
	
	/**
	 * Must not be called on the JavaFX application thread: task.get() would block that thread, so
	 * the queued task could never run.
	 */
	public static String auth(String url,String redirectUrl) {
		AtomicReference<String> code=new AtomicReference<>();
		
		RunnableFuture<Void> task=R.prepareTask(()->{
			OAuth oAuth=new OAuth();
			Stage stage = new Stage();
			FXMLLoader loader=new FXMLLoader(OAuth.class.getResource("oAuth.fxml"));
			loader.setController(oAuth);
			Parent parent=loader.load();
			Scene scene = new Scene(parent);
			stage.getIcons().add(R.getImage("/com/ixdeza/stickynotesync2/icon.png"));
			stage.setTitle("StickyNoteSync");
			stage.setScene(scene);
			// Grab the "code" parameter once the browser lands on the redirect URL, then close the window
			oAuth.webView.getEngine().locationProperty().addListener((ObservableValue<? extends String> obs,String o,String n)->{
				if(n.startsWith(redirectUrl)) {
					try {
						code.set(splitQuery(new URI(n)).get("code"));
						// Closing the stage ends showAndWait, which completes the task and
						// releases the waiting task.get().
						Platform.runLater(()->stage.close());
					} catch (URISyntaxException ex) {
						Logger.getLogger(OAuth.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			});
			oAuth.webView.getEngine().load(url);
			stage.showAndWait();
			return null;
		});
		
		Platform.runLater(task);
		try {
			task.get();
		} catch (InterruptedException | ExecutionException ex) {
			Logger.getLogger(OAuth.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// Null if the window was closed before reaching the redirect URL, if the redirect carried
		// no code, or if building the window failed.
		return code.get();
	}
	
	/**
	 * Splits at the first "=", so "code=ab=c&x=1" gives code "ab=c". A repeated key keeps its last
	 * value; a pair without "=" is skipped.
	 */
	public static Map<String, String> splitQuery(URI uri){
		Map<String,String> map=new HashMap<>();
		// getQuery returns the already decoded query, or null when the URI has none.
		if (uri.getQuery() == null) {
			return map;
		}
		for (String pair : uri.getQuery().split("&")) {
			int separatorPosition = pair.indexOf("=");
			if (separatorPosition < 0) {
				continue;
			}
			String key = pair.substring(0, separatorPosition);
			String value = pair.substring(separatorPosition + 1);
			map.put(key, value);
		}
		return map;
	}
}
