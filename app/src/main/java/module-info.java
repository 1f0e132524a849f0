/**
 * Depends on JavaFX, desktop, logging, the HTTP client and the separate log module. Opens the
 * main, mainframe, note and oauth packages to javafx.fxml for reflective FXML access.
 */
module com.ixdeza.stickynotesync2 {
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.web;
    requires com.ixdeza.log;
    requires java.desktop;
    requires java.logging;
    requires java.net.http;
    requires java.base;

    exports com.ixdeza.stickynotesync2;
    exports com.ixdeza.stickynotesync2.mainframe to javafx.fxml;
    opens com.ixdeza.stickynotesync2 to javafx.fxml;
    opens com.ixdeza.stickynotesync2.mainframe to javafx.fxml;
    opens com.ixdeza.stickynotesync2.note to javafx.fxml;
    opens com.ixdeza.stickynotesync2.oauth to javafx.fxml;
}
