/*
 * Orders Tag objects case-insensitively by sort label, or by name when the sort label is empty.
 * The raw compare casts both arguments, so only Tags may be sorted with it.
 */
package com.telrerix.eventsential.activity;

import android.text.TextUtils;

import com.telrerix.eventsential.Tag;

import java.util.Comparator;

/*
 * Compares tags by description, falling back to name, for sorting.
 */
class SessionNameComparator implements Comparator {

    final SessionPickerActivity activity;

    SessionNameComparator(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(final Object object1, final Object object2) {
        return compareSessionNames((Tag) object1, (Tag) object2);
    }


    public int compareSessionNames(final Tag session1, final Tag session2) {
        // A null or empty sort label falls back to the name. Example: sort label "b" against name
        // "A" with no label puts the "A" tag first. The chosen strings must be non-null.
        String name1 = (!TextUtils.isEmpty(session1.getSortLabel()))
                ? session1.getSortLabel() : session1.getName(),
               name2 = (!TextUtils.isEmpty(session2.getSortLabel()))
                ? session2.getSortLabel() : session2.getName();
        return name1.compareToIgnoreCase(name2);
    }
}
