package com.tordetra;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import androidx.core.content.FileProvider;
import assetserver.AssetServer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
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

    /**
     * MainScreen on screen, on a device with its storage mounted and the media permission granted
     * as a user who allowed it. Each test
     * has its own storage folders, so the FileProvider's roots that an earlier test cached are
     * dropped first.
     */
    public static MainScreen startEditor() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainScreen editor = Robolectric.buildActivity(MainScreen.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Serves the stand-in's files at http://127.0.0.1:PORT/, but drops the connection halfway through each. */
    public static HttpServer dropping() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(new File(AssetServer.ROOT, exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        server.start();
        return server;
    }

    /** A chat app that takes shared images, so the share chooser has a target. */
    public static void installShareTarget(MainScreen editor) throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(chat, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
    }

    /** Polls the main looper until the condition holds, for work on the app's own threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
