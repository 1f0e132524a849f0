module com.ixdeza.log {
    requires transitive java.logging;

    exports com.ixdeza.log;
}
