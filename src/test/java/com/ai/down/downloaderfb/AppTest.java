package com.ai.down.downloaderfb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.ai.down.downloaderfb.activities.HomeActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Starts the app as a user does, and serves pages and videos over HTTPS on 127.0.0.1:443. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** What the server answers, by path and query; any other path gets 404. */
    protected static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
    /** The server sends the first half of HELD, then waits for RELEASE before the rest. */
    protected static final String HELD = "/held.mp4";
    /**
     * Completed at most once and never reset, so only the first full request for HELD in a run is
     * held.
     */
    protected static final CompletableFuture<Void> RELEASE = new CompletableFuture<>();
    private static HttpsServer server;
    protected static ActivityController<HomeActivity> controller;

    protected static HomeActivity launch(Intent intent, boolean granted) {
        if (granted) {
            // Granted before setup so the permission is in place at start. With false, the app
            // launches Dexter's permission request instead, as DownloadsTest checks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected static File videoDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Videos");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the background work has answered. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, before the assertion fails. Each round
        // runs posted main-thread work such as a Response callback.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A page that links its video the way the site does. */
    protected static byte[] pageLinking(String videoPath) {
        return ("<a href=\"/video_redirect/?src=https%3A%2F%2F127.0.0.1" + videoPath.replace("/", "%2F")
                + "&amp;source=mis\">video</a>").getBytes();
    }

    protected static synchronized void startServer() throws Exception {
        // Later calls, made from each test's setup, reuse the running server and the SSL default
        // set below.
        if (server != null) {
            return;
        }
        File store = new File(System.getProperty("java.io.tmpdir"), "test-" + System.nanoTime() + ".p12");
        char[] password = "password".toCharArray();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                store.getPath(), "-storepass", "password", "-alias", "test", "-keyalg", "RSA", "-dname",
                "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // The raw request URI, query included, is the key, so "/v.mp4?x=1" and "/v.mp4" are
            // different entries.
            String path = exchange.getRequestURI().toString();
            byte[] body = SERVED.get(path);
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped from the Range header, so "bytes=100000-" gives from =
            // 100000 and a 206 reply carrying the remaining length.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A length of -1 tells the server there is no body, which is used for the 404.
            exchange.sendResponseHeaders(body == null ? 404 : from > 0 ? 206 : 200, body == null ? -1 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null && from == 0 && path.equals(HELD)) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // Blocks this server thread until a test completes RELEASE; the cached thread
                    // pool keeps other requests served meanwhile.
                    RELEASE.join();
                    from = body.length / 2;
                }
                if (body != null) {
                    out.write(body, from, body.length - from);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
