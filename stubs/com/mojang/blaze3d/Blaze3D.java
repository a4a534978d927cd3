// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Blaze3D {
    /** No desktop: every URI asked to be opened is recorded here. */
    public static final List<URI> OPENED_URIS = new CopyOnWriteArrayList<>();

    private Blaze3D() {}

    public static void openUri(URI uri) { OPENED_URIS.add(uri); }
}
