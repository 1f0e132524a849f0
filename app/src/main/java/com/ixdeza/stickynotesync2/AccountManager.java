package com.ixdeza.stickynotesync2;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This Manager provides an overview on all Accounts of the application. For account changes {@link AccountChangeListener} can be added.
 *
 *
 */
public class AccountManager {

    /**
     * Storage of all accounts.
     */
    public static final Collection<Account> ACCOUNTS = new HashSet<>();

    /**
     * This is a HashSet: notification order is unspecified, and adding the same listener twice has
     * no effect.
     */
    public static final Collection<AccountChangeListener> ACCOUNT_CHANGE_LISTENERS = new HashSet<>();

    /**
     * Mapping of account type to account class.
     */
    private static final Map<String, Class<Account>> ACCOUNT_TYPE = new HashMap<>();

    static {
        // Search for all account classes
        Java9Scanner.getClasses("com.ixdeza.stickynotesync2").stream()
                // Only classes implementing Account
                .filter(c -> Account.class.isAssignableFrom(c))
                // Only classes annotated with AccountData
                .filter(c -> c.isAnnotationPresent(AccountData.class))
                // Save the mapping between type and class
                .forEachOrdered(c -> {
                    // This unchecked cast holds because the first filter keeps only classes
                    // implementing Account.
                    Class<Account> accountClass = (Class<Account>) c;
                    // If two classes declare the same type, the later one replaces the earlier.
                    ACCOUNT_TYPE.put(accountClass.getAnnotation(AccountData.class).type(), accountClass);
                });
    }

    /**
     * Create a new Account.
     *
     * @param type Type Identifier
     * @return New account
     * @throws java.lang.Exception
     */
    public static Account newAccount(String type) throws Exception {
        // An unknown type yields null here and a NullPointerException. The class needs an
        // accessible no-argument constructor.
        Account account = getClassFromName(type).newInstance();
        AccountSetting accountSetting = new AccountSetting(type);
        // Loading comes before registering, so a failing load adds nothing to ACCOUNTS or the
        // settings. R.SETTINGS must already be set by R.load().
        account.load(accountSetting);
        ACCOUNTS.add(account);
        R.SETTINGS.addAccount(accountSetting);
        for (AccountChangeListener acl : ACCOUNT_CHANGE_LISTENERS) {
            acl.onAccountAdded(account);
        }
        return account;
    }
    /**
     * Loads an account from saved settings.
     * 
     * @param accountSetting
     * @return Loaded account
     * @throws Exception 
     */
    public static Account loadAccount(AccountSetting accountSetting) throws Exception {
        // The setting is already stored, and listeners are not notified. Only the in-memory
        // collection grows.
        Account account = getClassFromName(accountSetting.getType()).newInstance();
        account.load(accountSetting);
        ACCOUNTS.add(account);
        return account;
    }
    private static Class<? extends Account> getClassFromName(String name) {
        return ACCOUNT_TYPE.get(name);
    }

    /**
     * Returns the live set, not a copy.
     */
    public static Collection<Account> getACCOUNTS() {
        return ACCOUNTS;
    }

    public static void addAccountChangeListener(AccountChangeListener acl) {
        ACCOUNT_CHANGE_LISTENERS.add(acl);
    }

    public static void removeAccountChangeListener(AccountChangeListener acl) {
        ACCOUNT_CHANGE_LISTENERS.remove(acl);
    }

    public static interface AccountChangeListener {

        void onAccountAdded(Account account);

        void onAccountRemoved(Account account);
    }

    public static Map<String, Class<Account>> getACCOUNT_TYPE() {
        return ACCOUNT_TYPE;
    }

}
