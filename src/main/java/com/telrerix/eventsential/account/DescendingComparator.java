/*
 * Orders Exhibitor3 objects newest first by comparing their getSentOn values with the arguments
 * swapped; passing any other type throws ClassCastException.
 */
package com.telrerix.eventsential.account;

import com.telrerix.eventsential.Exhibitor3;

import java.util.Comparator;

class DescendingComparator implements Comparator {

    final AccountManager accountManager;

    DescendingComparator(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareUpdated((Exhibitor3)obj, (Exhibitor3)obj1);
    }

    public int compareUpdated(Exhibitor3 exhibitor3, Exhibitor3 exhibitor3_1) {
        return exhibitor3_1.getSentOn().compareTo(exhibitor3.getSentOn());
    }
}
