// Stand-in for the LinkedIn Mobile SDK (utils.Scope): the member permissions a session asks for.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Scope {
    /**
     * This stub defines only this one permission, while the LinkedIn SDK's Scope also offers
     * others, such as w_share and r_emailaddress.
     */
    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");

    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions));
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public List<LIPermission> getPermissions() {
        return permissions;
    }
}
