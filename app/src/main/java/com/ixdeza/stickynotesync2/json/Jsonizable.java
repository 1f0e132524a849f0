/*
 * Interface for objects that supply their own JSON representation.
 */
package com.ixdeza.stickynotesync2.json;

public interface Jsonizable {
    Object toJsonObject();
}
