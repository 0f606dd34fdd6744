// Stand-in for the two servers the app talks to, for the tests and the start only (not packaged
// with the app): the image search site (GET /images?q=&start=, and the image files it hands out)
// and the update server (hprose getVersion over HTTP POST, answered from a catalog).
// It listens on a loopback port; route() points the device's HTTP at it, whatever the host.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hprose.server.HproseService;
import hprose.server.ServiceContext;
import hprose.util.concurrent.Action;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class StubServer extends HproseService {
    private static final int PAGE_SIZE = 20;
    private final File images;
    /** Keys &lt;package&gt;.versionCode, .versionName and .downloadUrl, read by getVersion. */
    public final Properties catalog;
    /** Each request line served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public StubServer(File images, Properties catalog) throws Exception {
        this.images = images;
        this.catalog = catalog;
        add("getVersion", this, new Class<?>[] { String.class });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends every http request of this process, whatever its host, to this server. */
    public void route() {
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Arrays.asList(proxy);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public HashMap<String, Object> getVersion(String packageName) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("versionCode", Integer.valueOf(catalog.getProperty(packageName + ".versionCode")));
        info.put("versionName", catalog.getProperty(packageName + ".versionName"));
        info.put("downloadUrl", catalog.getProperty(packageName + ".downloadUrl"));
        return info;
    }

    private void serve(final HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String line = exchange.getRequestMethod() + " " + uri;
        System.out.println("stub server: " + line);
        requests.add(line);
        if (exchange.getRequestMethod().equals("POST")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            handle(ByteBuffer.wrap(body), new ServiceContext(this) {}).then(new Action<ByteBuffer>() {
                public void call(ByteBuffer answer) throws IOException {
                    byte[] bytes = new byte[answer.remaining()];
                    answer.get(bytes);
                    send(exchange, 200, "application/hprose", bytes);
                }
            });
        } else if (uri.getPath().equals("/images")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            send(exchange, 200, "text/html", search(host, uri.getRawQuery()).getBytes("UTF-8"));
        } else {
            File file = new File(images, uri.getPath().replaceFirst("^/files/", ""));
            if (uri.getPath().startsWith("/files/") && file.isFile()) {
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()),
                        Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /**
     * The image files whose names hold every word of q, sorted by name, at most 20 from start, in
     * the markup of the search site's result page.
     */
    private String search(String host, String query) throws IOException {
        String q = "";
        int start = 0;
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals("q"))
                q = URLDecoder.decode(parts[1], "UTF-8").toLowerCase();
            else if (parts[0].equals("start"))
                start = Integer.parseInt(parts[1]);
        }
        List<String> names = new ArrayList<String>();
        for (String name : images.list()) {
            boolean matches = name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)");
            for (String word : q.split("\\s+"))
                matches &= name.toLowerCase().contains(word);
            if (matches)
                names.add(name);
        }
        Collections.sort(names);
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String name : names.subList(Math.min(start, names.size()),
                Math.min(start + PAGE_SIZE, names.size()))) {
            String url = "http://" + host + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            page.append("<a href=\"/imgres?imgurl=").append(url).append("&amp;imgrefurl=")
                    .append(url).append("\"><img src=\"").append(url).append("\"></a>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
