package com.ixdeza.stickynotesync2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which must be set on all types of Accounts.
 *
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface AccountData {

    /**
     * @return The type name of the account
     */
    String type();

    /**
     * @return The icon of the account type
     */
    String icon();
}
