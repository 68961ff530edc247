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
     * Keys in order: membership in directoryFragment.profiles, then getStartTime, getDate and
     * getTrack ignoring case, then getStartDate.
     */
    public int compareProfiles(Session lhs, Session rhs) {
        // Entries contained in the fragment's profile collection sort first.
        if (directoryFragment.profiles.contains(lhs) && !directoryFragment.profiles.contains(rhs)) {
            return -1;
        } else if (directoryFragment.profiles.contains(rhs) && !directoryFragment.profiles.contains(lhs)) {
            return 1;
        }

        // Null values for any of these keys throw rather than sort.
        if (lhs.getStartTime().compareToIgnoreCase(rhs.getStartTime()) != 0) {
            return lhs.getStartTime().compareToIgnoreCase(rhs.getStartTime());
        }

        if (lhs.getDate().compareToIgnoreCase(rhs.getDate()) != 0) {
            return lhs.getDate().compareToIgnoreCase(rhs.getDate());
        }

        if (lhs.getTrack().compareToIgnoreCase(rhs.getTrack()) != 0) {
            return lhs.getTrack().compareToIgnoreCase(rhs.getTrack());
        }

        return lhs.getStartDate().compareTo(rhs.getStartDate());
    }
}
