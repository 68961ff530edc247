/*
 * Orders Tag objects case-insensitively by sort label, using the name when the sort label is null
 * or empty.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;

import com.telrerix.eventsential.Tag;

import java.util.Comparator;

/**
 * Sorts tags alphabetically by description,
 * falling back to the name when there is none.
 */
class SessionNameComparator implements Comparator {
    SessionNameComparator(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public int compare(final Object one, final Object two) {
        // As a raw Comparator, it throws ClassCastException for any argument that is not a Tag.
        return compareSessions((Tag) one, (Tag) two);
    }

    public int compareSessions(final Tag sess1, final Tag sess2) {
        final String one, two;
        one = !TextUtils.isEmpty(sess1.getSortLabel()) ? sess1.getSortLabel() : sess1.getName();
        two = !TextUtils.isEmpty(sess2.getSortLabel()) ? sess2.getSortLabel() : sess2.getName();
        // Example: labels beta and Alpha give a positive result, so Alpha sorts first. A null name
        // with no sort label throws NullPointerException.
        return one.compareToIgnoreCase(two);
    }

    final ScheduleFragment owner;
}
