package com.tordetra;

import assetserver.AssetServer;
import java.io.IOException;

/** Starts the asset stand-in once per test JVM, on the port that the build reserved for it. */
public final class TestAssets {
    private static AssetServer server;

    private TestAssets() {
    }

    public static synchronized AssetServer server() throws IOException {
        if (server == null) {
            server = AssetServer.start(Integer.getInteger("poster.assetPort", 0));
        }
        return server;
    }
}
