/*
 * Raw Comparator that casts both arguments to Tenant and compares their names ignoring case. A
 * non-Tenant argument throws ClassCastException, and a null name throws NullPointerException.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.Tenant;

import java.util.Comparator;

/**
 * Orders tenants by name, ignoring case.
 */
class EventNameComparator implements Comparator {


    final EventSearchActivity activity;


    EventNameComparator(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public int compare(Object o1, Object o2) {
        return compareByName((Tenant)o1, (Tenant)o2);
    }


    public int compareByName(Tenant t1, Tenant t2) {
        // For example, "alpha" sorts before "Beta", and "ABC" equals "abc".
        return t1.getName().compareToIgnoreCase(t2.getName());
    }


}
