/*
 * Lazily created, process-wide holder of the address book list; getInstance is synchronized, so
 * racing first calls share one object.
 */
package com.quatenor.app.core;

import com.quatenor.app.ui.contact.ECContacts;

/**
 * The phone's address book once it has been read; null before that.
 */
public class ContactsCache {

    private static ContactsCache instance;
    private ECArrayLists<ECContacts> contacts;

    public static synchronized ContactsCache getInstance() {
        if (instance == null) {
            instance = new ContactsCache();
        }
        return instance;
    }

    public ECArrayLists<ECContacts> getContacts() {
        return contacts;
    }
}
