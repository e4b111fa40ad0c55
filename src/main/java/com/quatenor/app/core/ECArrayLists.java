/*
 * An ArrayList that adds a linear lookup of a contact by mobile number; elements that are not
 * ECContacts are skipped.
 */
package com.quatenor.app.core;

import com.quatenor.app.ui.contact.ECContacts;

import java.util.ArrayList;

/**
 * A list of contacts or contact groups.
 */
public class ECArrayLists<T> extends ArrayList<T> {

    /**
     * @return the contact with this mobile phone, or null
     */
    public ECContacts getValueByPhone(String phone) {
        // A null phone matches nothing; when several contacts share a number, the first in list
        // order is returned.
        for (T item : this) {
            if (item instanceof ECContacts && phone != null
                    && phone.equals(((ECContacts) item).getMoilePhone())) {
                return (ECContacts) item;
            }
        }
        return null;
    }
}
