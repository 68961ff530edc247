// Stand-in for the Fabric SDK (Fabric): keeps the kits of the first start-up call, starts no
// service and talks to no server.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(kits)));
    }

    /** The first call sets up Fabric with its kits; later calls return that same Fabric. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
