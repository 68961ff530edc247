/*
 * Orders Tag objects by their sort label, ignoring case, and uses the name in place of the label
 * when the label is null or empty.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;

import com.telrerix.eventsential.Tag;

import java.util.Comparator;

class NameComparator implements Comparator {
    final ExhibitorsFragment fragment;

    NameComparator(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public int compare(Object object1, Object object2) {
        return compareExhibitors((Tag) object1, (Tag) object2);
    }

    public int compareExhibitors(Tag tag1, Tag tag2) {
        String name1;
        String name2;
        if (TextUtils.isEmpty(tag1.getSortLabel())) {
            name1 = tag1.getName();
        } else {
            name1 = tag1.getSortLabel();
        }
        if (TextUtils.isEmpty(tag2.getSortLabel())) {
            name2 = tag2.getName();
        } else {
            name2 = tag2.getSortLabel();
        }
        // Example: a tag labelled Zeta against a tag with no sort label named alpha compares Zeta
        // with alpha, which gives a positive result, so alpha sorts first.
        return name1.compareToIgnoreCase(name2);
    }
}
