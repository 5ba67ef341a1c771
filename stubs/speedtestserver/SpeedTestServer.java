/*
 * Stand-in for the speed test servers and the address echo that the app names
 * (speedtest-host.example, speedtest-server.example, checkip.amazonaws.com), reached through
 * stubs/hosts. GET of a test file returns a generated 1 MiB body, POST /speedtest/ reads the whole
 * upload, keeps its size in lastUploadBytes and answers 200, any other GET answers the caller's
 * address as plain text.
 */
package speedtestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class SpeedTestServer {

    private static final int TEST_FILE_SIZE = 1024 * 1024;
    private static HttpServer server;
    /** Bytes of the last upload received. */
    public static volatile long lastUploadBytes;

    /**
     * Starts the server on 127.0.0.1:80 once; a server already listening there is taken as this one.
     */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", SpeedTestServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "speed-test-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            long received = drain(exchange.getRequestBody());
            lastUploadBytes = received;
            body = ("received " + received + " bytes").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/speedtest/assets/speedtest/")) {
            body = new byte[TEST_FILE_SIZE];
            for (int i = 0; i < body.length; i++)
                body[i] = (byte) ('a' + i % 26);
        } else {
            body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException closedEarly) {
            // a ping opens the file and closes it without reading it all
        }
        exchange.close();
    }

    private static long drain(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int read; (read = in.read(buffer)) != -1; )
            total += read;
        return total;
    }
}
