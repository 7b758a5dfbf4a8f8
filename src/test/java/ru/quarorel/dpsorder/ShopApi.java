package ru.quarorel.dpsorder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import shopapi.ShopApiServer;

/**
 * The shop API stand-in shared by the whole run. RequestManager's Retrofit reads dpsorder.host
 * once, so the first call here must come before anything calls RequestManager.getInstance(); a
 * restart comes back on the same port so that Retrofit keeps working.
 */
public final class ShopApi {
    private static ShopApiServer server;
    private static int port;

    private ShopApi() {
    }

    public static synchronized ShopApiServer server() {
        if (server == null) {
            server = ShopApiServer.start();
            port = URI.create(server.getBaseUrl()).getPort();
            System.setProperty("dpsorder.host", server.getBaseUrl());
        }
        return server;
    }

    public static synchronized void stop() {
        server().stop();
    }

    /** A fresh stand-in on the same port: the data file again, nothing the app sent before. */
    public static synchronized void restart() {
        server = ShopApiServer.start(port);
    }

    /** The data file the stand-in serves. */
    public static JsonObject data() {
        try (InputStream in = ShopApiServer.class.getResourceAsStream("/shopapi/shop-data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
