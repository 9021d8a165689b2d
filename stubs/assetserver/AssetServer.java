/*
 * Stand-in for the app's remote asset server (AppUtils.baseUrl, poster-assets.example/appres/),
 * which cannot be had here. It serves the sample tree in stubs/assetserver/appres/ under
 * http://127.0.0.1:PORT/appres/ :
 * - a folder URL (ending in "/") answers {"dir":[{"file":"name"}, ...]} listing the folder's files;
 * - a file URL answers the file's bytes with a correct Content-Length;
 * Both answer GET requests.
 * Repeated slashes in a path count as one ("frames//name" is "frames/name").
 */
package assetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AssetServer {
    /** The sample tree, relative to the project root (the working directory of runs and tests). */
    public static final File ROOT = new File("stubs/assetserver/appres");
    private static final String CONTEXT = "/appres/";

    private final HttpServer server;
    private final ExecutorService executor;

    private AssetServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts serving on 127.0.0.1; port 0 picks a free port. */
    public static AssetServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.createContext(CONTEXT, AssetServer::handle);
        server.setExecutor(executor);
        server.start();
        return new AssetServer(server, executor);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for -Dposter.baseUrl, e.g. http://127.0.0.1:8080/appres/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (InputStream requestBody = exchange.getRequestBody()) {
            requestBody.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        if (!method.equals("GET")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        File root = ROOT.getCanonicalFile();
        File file = new File(root, path.substring(CONTEXT.length())).getCanonicalFile();
        boolean inside = file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body;
        String type;
        if (inside && path.endsWith("/") && file.isDirectory()) {
            body = listing(file).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (inside && !path.endsWith("/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            type = contentType(file.getName());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // a length of 0 would mean chunked to HttpServer, -1 means no body
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String listing(File folder) {
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        StringBuilder json = new StringBuilder("{\"dir\":[");
        for (int i = 0; i < files.length; i++) {
            if (i > 0) json.append(',');
            json.append("{\"file\":\"")
                    .append(files[i].getName().replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\"}");
        }
        return json.append("]}").toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".ttf")) return "font/ttf";
        if (name.endsWith(".otf")) return "font/otf";
        return "application/octet-stream";
    }

    /** Serves until the process is stopped: java assetserver.AssetServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        AssetServer assetServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(assetServer.getBaseUrl());
    }
}
