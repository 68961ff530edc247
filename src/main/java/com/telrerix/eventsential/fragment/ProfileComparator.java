/*
 * Raw Comparator that orders directory profiles by casting both arguments to Session and
 * delegating to compareProfiles.
 */
package com.telrerix.eventsential.fragment;

import java.util.Comparator;

import com.telrerix.eventsential.Session;

class ProfileComparator implements Comparator {

    final DirectoryFragment directoryFragment;

    ProfileComparator(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }

    @Override
    public int compare(Object left, Object right) {
        Session lhs = (Session) left;
        Session rhs = (Session) right;

        return compareProfiles(lhs, rhs);
    }

    /**
     * Keys in order: membership in directoryFragment.profiles, then getFamilyName, getGivenName and
     * getType ignoring case, then getUpdatedOn.
     */
    public int compareProfiles(Session lhs, Session rhs) {
        // Entries contained in the fragment's profile collection sort first.
        if (directoryFragment.profiles.contains(lhs) && !directoryFragment.profiles.contains(rhs)) {
            return -1;
        } else if (directoryFragment.profiles.contains(rhs) && !directoryFragment.profiles.contains(lhs)) {
            return 1;
        }

        // When both or neither profile is contained, ordering falls through to the names; each
        // name key returns its first non-zero case-insensitive result, so "smith" and "Smith" fall
        // through to given names.
        if (lhs.getFamilyName().compareToIgnoreCase(rhs.getFamilyName()) != 0) {
            return lhs.getFamilyName().compareToIgnoreCase(rhs.getFamilyName());
        }

        if (lhs.getGivenName().compareToIgnoreCase(rhs.getGivenName()) != 0) {
            return lhs.getGivenName().compareToIgnoreCase(rhs.getGivenName());
        }

        if (lhs.getType().compareToIgnoreCase(rhs.getType()) != 0) {
            return lhs.getType().compareToIgnoreCase(rhs.getType());
        }

        // The last key compares getUpdatedOn with its own compareTo, so profiles equal on every
        // key compare as 0.
        return lhs.getUpdatedOn().compareTo(rhs.getUpdatedOn());
    }
}
