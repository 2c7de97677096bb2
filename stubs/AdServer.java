/*
 * A stand-in for the ad server, not the real service: a small HTTP server on loopback for tries and
 * tests. It answers an ad request with the ad kept in stubs/ads for that unit, native format and
 * placement, serves the files in stubs/files that the ads name, and takes event and error reports.
 * It prints every request it receives. Start it alone from the project's root:
 *     java stubs/AdServer.java [port]
 */
package rm.com.android.sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdServer implements HttpHandler {

    /** The port that the example app's manifest points the SDK at. */
    public static final int PORT = 18765;

    /** Every request received: its parameters, with its path under "path". */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final File root;

    public AdServer(File root, int port) throws IOException {
        this.root = root;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new AdServer(new File("stubs"), port);
        System.out.println("Stand-in ad server on http://127.0.0.1:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = decode(query != null ? query : new String(read(exchange.getRequestBody()), "UTF-8"));
        params.put("path", path);
        received.add(params);
        System.out.println(exchange.getRequestMethod() + " " + params);

        byte[] answer = null;
        if (path.equals("/ad")) {
            answer = ad(params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else if (path.startsWith("/files/") && path.substring(7).matches("[\\w.]+")) {
            File file = new File(root, path);
            answer = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } else if (path.equals("/event") || path.equals("/error")) {
            answer = new byte[0];
        }
        if (answer == null) {
            // No ad for the placement: an empty answer.
            exchange.sendResponseHeaders(path.equals("/ad") ? 204 : 404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    /**
     * The ad kept in ads/UNIT[-FORMAT][-PLACEMENT].json, with ${base} made this server's address,
     * or null when there is none.
     */
    private byte[] ad(Map<String, String> params, String base) throws IOException {
        String name = params.get("unit");
        for (String part : new String[]{params.get("format"), params.get("placementId")}) {
            name += part == null ? "" : "-" + part;
        }
        File file = new File(root, "ads/" + name + ".json");
        if (!name.matches("[\\w-]+") || !file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("${base}", base).getBytes("UTF-8");
    }

    private static Map<String, String> decode(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int length; (length = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toByteArray();
    }
}
