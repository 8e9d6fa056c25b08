/*
 * Stand-in backend for runs and tests. It replaces the app's three API hosts (api.primary.example,
 * api.secondary.example, api.tertiary.example), ip-api.com and www.countryflags.io: an in-process HTTP server
 * on a loopback port that the app reaches as its HTTP proxy (see proxyThisJvm). The API answers only over https:
 * the HTTPS proxy setting points at a CONNECT tunnel whose TLS ends here, with a key made by keytool that this JVM
 * trusts. Other https addresses this JVM opens as plain http. Every reply is computed from the
 * request and the data file (stubs/backend.json). The data's VPN servers are loopback ports: reachable
 * ones run a line echo service (which a test can silence), unreachable ones are ports where nothing listens.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The constructor sorts the servers by id and binds each one to a free loopback port; a reachable
 * server gets an echo thread, and an unreachable one has its socket closed so that connections to
 * it fail. It then starts the plain HTTP server, the tunnel-end server, the keystore and the
 * CONNECT listener. Requests from both servers pass through handle, which records each call in
 * calls. It builds API replies only for requests that arrived through a tunnel. Tests change
 * refused, silent and feedbackAccepted while handler threads read them, so these use concurrent
 * sets or a volatile field.
 */
public final class Backend {
    private static final Set<String> API_HOSTS = new HashSet<String>(Arrays.asList(
            "api.primary.example", "api.secondary.example", "api.tertiary.example"));
    private static final Gson GSON = new Gson();

    /** One server of the data file. */
    static final class Server {
        int id;
        String name;
        String country;
        String flag;
        int priority;
        List<String> types;
        boolean reachable;
        String username;
        String password;
        transient int port;

        boolean hasType(String type) {
            return types != null && types.contains(type);
        }
    }

    /** The data file. */
    static final class Data {
        String clientCountry;
        List<Server> servers;
    }

    private final Data data;
    private final HttpServer http;
    /** Where the tunnels carry the requests that came over https: the API answers only those. */
    private final HttpServer tunnelEnd;
    private final ServerSocket tunnels;
    private final File keyStore;
    private final List<String> calls = new ArrayList<String>();
    private final Set<String> refused = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** The ports of the VPN servers that take connections but never answer. */
    private final Set<Integer> silent = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private volatile boolean feedbackAccepted = true;

    private Backend(Data data) throws IOException {
        this.data = data;
        Collections.sort(data.servers, (a, b) -> Integer.compare(a.id, b.id));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (Server s : data.servers) {
            ServerSocket socket = new ServerSocket(0, 50, loopback);
            s.port = socket.getLocalPort();
            if (s.reachable) serve(socket, this::echo);
            else socket.close();
        }
        http = httpServer(loopback, ex -> handle(ex, false));
        tunnelEnd = httpServer(loopback, ex -> handle(ex, true));
        keyStore = makeKeyStore();
        tunnels = new ServerSocket(0, 50, loopback);
        serve(tunnels, this::tunnel);
    }

    private static HttpServer httpServer(InetAddress loopback, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static Backend start(String dataFile) throws IOException {
        Data data;
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        if (data == null || data.servers == null) throw new IOException("no servers in " + dataFile);
        return new Backend(data);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // A mark for the whole JVM: each Robolectric sandbox loads this class anew, and the factory is set once.
        if (System.getProperty("backend.httpsAsHttp") == null) {
            System.setProperty("backend.httpsAsHttp", "true");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        }
    }

    public void refuseHost(String host) {
        refused.add(host);
    }

    public void acceptHost(String host) {
        refused.remove(host);
    }

    /** That VPN server takes connections but never answers, until answerServers. */
    public void silenceServer(int id) {
        silent.add(server(id).port);
    }

    public void answerServers() {
        silent.clear();
    }

    public void setFeedbackAccepted(boolean accepted) {
        feedbackAccepted = accepted;
    }

    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** The 2-letter code of the country the data places the caller in. */
    public String clientCountry() {
        return data.clientCountry;
    }

    // ---- VPN echo service ----

    /** Hands each connection the socket accepts to the handler, on its own thread. */
    private static void serve(final ServerSocket socket, final java.util.function.Consumer<Socket> handler) {
        daemon(() -> {
            while (!socket.isClosed()) {
                final Socket c;
                try {
                    c = socket.accept();
                } catch (IOException e) {
                    return;
                }
                daemon(() -> handler.accept(c));
            }
        });
    }

    private void echo(Socket c) {
        try (Socket s = c;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (silent.contains(s.getLocalPort())) continue;
                out.write(line + "\n");
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-vpn");
        t.setDaemon(true);
        t.start();
    }

    // ---- https: a CONNECT tunnel whose TLS ends here, carrying the requests on to tunnelEnd ----

    private static final String KEY_PASSWORD = "backend";

    /** A key and a certificate for the API hosts, made by the JDK's keytool. */
    private static File makeKeyStore() throws IOException {
        File file = File.createTempFile("backend", ".p12");
        file.delete();
        file.deleteOnExit();
        String san = "SAN=dns:" + String.join(",dns:", API_HOSTS);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=backend",
                "-ext", san, "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD).redirectErrorStream(true).start();
        readAll(p.getInputStream());
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return file;
    }

    private SSLContext tls;

    /** Made at the first tunnel, once the app's providers are in place. */
    private synchronized SSLContext tlsContext() throws IOException {
        if (tls != null) return tls;
        try (InputStream in = new FileInputStream(keyStore)) {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASSWORD.toCharArray());
            // Robolectric puts Conscrypt first among the providers, and the JDK's own TLS can't start beside it
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            SSLContext context = conscrypt == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", conscrypt);
            context.init(kmf.getKeyManagers(), null, null);
            return tls = context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void tunnel(Socket c) {
        try {
            InputStream in = c.getInputStream();
            // the CONNECT request's head ends with an empty line; the TLS handshake follows the reply
            int last = 0, b;
            while ((b = in.read()) >= 0 && !(b == '\n' && last == '\n'))
                if (b != '\r') last = b;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tlsContext().getSocketFactory().createSocket(c, null, c.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), tunnelEnd.getAddress().getPort());
            daemon(() -> pipe(secure, plain));
            pipe(plain, secure);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex, boolean overHttps) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = uri.getHost();
            if (host == null) host = "";
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            Map<String, String> params = parse(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            boolean api = overHttps && API_HOSTS.contains(host) && path.equalsIgnoreCase("/Default.aspx");
            String what = api ? (params.containsKey("metod") ? params.get("metod") : "") : path;
            Map<String, String> shown = new TreeMap<String, String>(params);
            if (api) shown.remove("metod");
            StringBuilder kv = new StringBuilder();
            for (Map.Entry<String, String> e : shown.entrySet()) {
                if (kv.length() > 0) kv.append('&');
                kv.append(e.getKey()).append('=').append(e.getValue());
            }
            synchronized (calls) {
                calls.add(ex.getRequestMethod() + " " + host + " " + what + " " + kv);
            }
            if (refused.contains(host)) {
                send(ex, 503, null, new byte[0]);
            } else if (path.startsWith("/flags/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", flag(path.substring(7, path.length() - 4)));
            } else if (host.equals("www.countryflags.io") && path.endsWith("/flat/64.png")) {
                send(ex, 200, "image/png", flag(path.substring(1, path.indexOf('/', 1)).toLowerCase()));
            } else if (api) {
                Object reply = api(host, what, params, ex.getRequestMethod());
                if (reply == null) send(ex, 404, null, new byte[0]);
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("ip-api.com") && path.equals("/json")) {
                JsonObject o = new JsonObject();
                o.addProperty("status", "success");
                o.addProperty("countryCode", data.clientCountry);
                o.addProperty("query", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, null, new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    /** The reply of one API call: a Gson-serialisable object, or null for 404. */
    private Object api(String host, String metod, Map<String, String> p, String method) {
        switch (metod) {
            case "server_list": {
                JsonArray a = new JsonArray();
                for (Server s : data.servers) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.id);
                    o.addProperty("priority", s.priority);
                    o.addProperty("flagName", flagUrl(host, s));
                    o.addProperty("name", s.name);
                    a.add(o);
                }
                return a;
            }
            case "smart_config": {
                String country = p.containsKey("country") ? p.get("country") : "";
                List<Server> list = new ArrayList<Server>();
                for (Server s : data.servers) if (s.country.equalsIgnoreCase(country)) list.add(s);
                if (list.isEmpty()) list.addAll(data.servers);
                return smartConfigs(host, list);
            }
            case "account": {
                Server s;
                try {
                    s = server(Integer.parseInt(p.get("server_id")));
                } catch (NumberFormatException e) {
                    s = null;
                }
                return s == null ? null : info(host, s);
            }
            case "server_config": {
                Server best = null;
                for (Server s : data.servers) {
                    if (s.hasType(p.get("type")) && (best == null || s.priority > best.priority)) best = s;
                }
                return best == null ? null : info(host, best);
            }
            case "server_configs":
                return smartConfigs(host, data.servers);
            case "event":
            case "connection_report":
                return "ok";
            case "failure_report":
                return 1;
            case "feedback":
                if (!"POST".equals(method)) return null;
                return feedbackAccepted ? 1 : 0;
            default:
                return null;
        }
    }

    private JsonArray smartConfigs(String host, List<Server> servers) {
        JsonArray a = new JsonArray();
        for (Server s : servers) {
            JsonObject o = info(host, s);
            o.addProperty("id", s.id);
            o.addProperty("openConnect", s.hasType("cisco") && !s.hasType("OpenVpn"));
            a.add(o);
        }
        return a;
    }

    private JsonObject info(String host, Server s) {
        JsonObject o = new JsonObject();
        o.addProperty("ip", ip(s));
        o.addProperty("config", "client\ndev tun\nproto tcp\nremote 127.0.0.1 " + s.port + "\n");
        o.addProperty("username", s.username);
        o.addProperty("password", s.password);
        o.addProperty("flagName", flagUrl(host, s));
        o.addProperty("name", s.name);
        return o;
    }

    private static String ip(Server s) {
        return "127.0.0.1:" + s.port;
    }

    private static String flagUrl(String host, Server s) {
        return "http://" + host + "/flags/" + s.flag + ".png";
    }

    private Server server(int id) {
        for (Server s : data.servers) if (s.id == id) return s;
        return null;
    }

    /** A 16x16 PNG of one colour derived from the name. */
    private static byte[] flag(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() * 0x9E3779B1 & 0xFFFFFF;
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> m = new TreeMap<String, String>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
