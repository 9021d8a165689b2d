package com.tordetra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import assetserver.AssetServer;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests share: the asset stand-in and an editor started as the launcher starts it. */
public final class TestApp {
    private static AssetServer server;

    private TestApp() {
    }

    /** The asset stand-in, started once per test JVM on the port the build reserved for it. */
    public static synchronized AssetServer server() throws IOException {
        if (server == null) {
            server = AssetServer.start(Integer.getInteger("poster.assetPort", 0));
        }
        return server;
    }

    /** MainScreen on screen, with the media permission granted as a user who allowed it. */
    public static MainScreen startEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainScreen editor = Robolectric.buildActivity(MainScreen.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }
}
