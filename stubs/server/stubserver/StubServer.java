package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stub server: the replacement of the app's backend and of Firebase's servers, on 127.0.0.1.
 * One JSON tree ({@link Tree}), seeded from stubs/server/seed.json, holds everything. Paths
 * starting with /__ are its own services (/__db, /__storage, /__auth, /__places, /__graph); any
 * other path is one of the app's API calls, routed by path alone (the host the app names is
 * ignored) to the areas listed in {@link Registry}.
 * <p>
 * Run: {@code mvn -q compile exec:java@stub-server}; port from the system property pulse.port
 * (default 8089), seed file from pulse.seed (default stubs/server/seed.json).
 */
public class StubServer {

    private final Tree tree;
    private final Accounts accounts;
    private final Routes routes = new Routes();
    private final DbService db = new DbService();
    private final StorageService storage = new StorageService();
    private final LookupService lookups = new LookupService();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer(JsonObject seed) {
        tree = new Tree(seed);
        accounts = new Accounts(tree);
        Registry.registerAll(routes);
    }

    /** Reads a seed file. */
    public static JsonObject readSeed(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public Tree tree() {
        return tree;
    }

    public Accounts accounts() {
        return accounts;
    }

    /** Starts serving on 127.0.0.1 at the port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(new Call(exchange, StubServer.this));
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    private void serve(Call call) throws IOException {
        String path = call.path();
        try {
            if (path.startsWith("/__db/")) {
                db.handle(call, path.substring("/__db/".length()));
            } else if (path.startsWith("/__storage/")) {
                storage.handle(call, path.substring("/__storage/".length()));
            } else if (path.startsWith("/__auth/")) {
                lookups.auth(call, path.substring("/__auth/".length()));
            } else if (path.startsWith("/__places/")) {
                lookups.places(call, path.substring("/__places/".length()));
            } else if (path.startsWith("/__graph/")) {
                lookups.graph(call, path.substring("/__graph/".length()));
            } else {
                Routes.Route route = routes.match(call);
                if (route == null) {
                    call.sendError(404, "no route for " + call.method() + " " + path);
                } else {
                    call.sendJson(200, route.handle(call));
                }
            }
        } catch (Call.Failure failure) {
            call.sendError(failure.status, failure.getMessage());
        } catch (InterruptedException e) {
            // The server is stopping while a change feed request waits.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
            call.sendError(500, String.valueOf(e));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("pulse.port", "8089"));
        File seed = new File(System.getProperty("pulse.seed", "stubs/server/seed.json"));
        StubServer server = new StubServer(readSeed(seed));
        port = server.start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + " with " + seed);
    }
}
