/*
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that the tests and the start
 * command launch, and that the host setting (system property qassistant.host, see
 * com.cymerio.http.HostOverride) points the app at. It keeps its data in memory and computes
 * each answer from that state and the request, in the shape the app reads: a flat JSON object
 * with errcode (0 = success) and errmsg, plus the endpoint's own fields. Each area of the app
 * adds its endpoints as one class listed in AREAS.
 *
 * It speaks HTTP/1.1 itself (persistent connections, Content-Length or chunked request bodies,
 * Expect: 100-continue, HEAD): the JDK's com.sun.net.httpserver refuses a request target that
 * starts with "//", which is a valid origin-form path and what the OSS SDK sends to an IP
 * endpoint.
 */
package com.cymerio.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class StandInServer {

  /** One endpoint: the answer (serialized as JSON) to a call. */
  public interface Endpoint {
    Object answer(Call call) throws Exception;
  }

  /** An answer sent as it is (bytes, status, headers) instead of as JSON. */
  public static final class Raw {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Raw(int status, String contentType, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }

    public Raw header(String name, String value) {
      headers.put(name, value);
      return this;
    }
  }

  /** Each area's endpoints and state, installed anew by reset(). */
  private static final List<Consumer<StandInServer>> AREAS =
      List.of(AuthEndpoints::install, AccountEndpoints::install, ServicesEndpoints::install, FeedEndpoints::install,
          GoodsEndpoints::install, AssistantEndpoints::install,
          IncomeInviteEndpoints::install, MomentsEndpoints::install, MaterialShareEndpoints::install,
          MaterialEndpoints::install, AgentEndpoints::install, SeedingEndpoints::install);

  private static StandInServer shared;

  private final ServerSocket server;
  private final ExecutorService connections = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "stand-in-server");
    t.setDaemon(true);
    return t;
  });
  private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
  private final Map<String, Endpoint> prefixes = new ConcurrentHashMap<>();
  private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
  private final Gson gson = new GsonBuilder().serializeNulls().create();
  private final Map<Class<?>, Object> states = new ConcurrentHashMap<>();

  private StandInServer() throws IOException {
    server = new ServerSocket();
    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    connections.execute(this::accept);
    reset();
  }

  /** The server of this run, started on first use; the host setting then points at it. */
  public static synchronized StandInServer shared() {
    if (shared == null) {
      try {
        shared = new StandInServer();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      System.setProperty("qassistant.host", shared.url());
    }
    return shared;
  }

  public String url() {
    return "http://127.0.0.1:" + server.getLocalPort();
  }

  /** Forgets every call and all data: each area starts again from its initial state. */
  public void reset() {
    endpoints.clear();
    prefixes.clear();
    calls.clear();
    states.clear();
    for (Consumer<StandInServer> area : AREAS) area.accept(this);
  }

  /** Registers the endpoint for a path under /api/ (e.g. "auth/login"). */
  public void register(String path, Endpoint endpoint) {
    endpoints.put(path, endpoint);
  }

  /**
   * Registers the endpoint for every path that starts with prefix and has no endpoint of its own
   * (paths under /api/ without "/api/", others with their leading "/"); the longest prefix wins.
   */
  public void registerPrefix(String prefix, Endpoint endpoint) {
    prefixes.put(prefix, endpoint);
  }

  private Endpoint endpointFor(String path) {
    Endpoint endpoint = endpoints.get(path);
    if (endpoint != null) return endpoint;
    String best = null;
    for (String prefix : prefixes.keySet()) {
      if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
    }
    return best == null ? null : prefixes.get(best);
  }

  /** The state object of one area, made once per reset. */
  @SuppressWarnings("unchecked")
  public <T> T state(Class<T> type, java.util.function.Supplier<T> create) {
    return (T) states.computeIfAbsent(type, k -> create.get());
  }

  public List<Call> calls() {
    synchronized (calls) {
      return new ArrayList<>(calls);
    }
  }

  /** The last call made to a path, or null. */
  public Call lastCall(String path) {
    synchronized (calls) {
      for (int i = calls.size() - 1; i >= 0; i--) {
        if (calls.get(i).path.equals(path)) return calls.get(i);
      }
    }
    return null;
  }

  public static Map<String, Object> ok() {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("errcode", 0);
    answer.put("errmsg", "ok");
    return answer;
  }

  public static Map<String, Object> error(int code, String message) {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("errcode", code);
    answer.put("errmsg", message);
    return answer;
  }

  /**
   * A PNG drawn for a name (a path, a login code): dark squares on a light ground, 29 to the
   * shorter side, picked by the bits of the name's SHA-256, so each name has its own picture.
   */
  public static byte[] png(String name, int width, int height) {
    try {
      byte[] bits = java.security.MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
      java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
      int cell = Math.max(1, Math.min(width, height) / 29);
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          int bit = ((y / cell) * 29 + x / cell) % 256;
          image.setRGB(x, y, (bits[bit / 8] >> (bit % 8) & 1) == 1 ? 0x202020 : 0xF4F0E8);
        }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      javax.imageio.ImageIO.write(image, "png", out);
      return out.toByteArray();
    } catch (java.security.NoSuchAlgorithmException | IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private void accept() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        connections.execute(() -> serve(socket));
      } catch (IOException e) {
        return;
      }
    }
  }

  /** Answers the requests of one connection, one after another, until either side closes it. */
  private void serve(Socket socket) {
    try (socket) {
      socket.setTcpNoDelay(true);
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = new BufferedOutputStream(socket.getOutputStream(), 64 * 1024);
      while (true) {
        String requestLine = readLine(in);
        if (requestLine == null) return;
        if (requestLine.isEmpty()) continue;
        String[] parts = requestLine.split(" ");
        if (parts.length != 3) {
          respond(out, false, 400, "text/plain", "bad request line".getBytes(StandardCharsets.UTF_8), Map.of(), true);
          return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
          int colon = line.indexOf(':');
          if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
          out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          out.flush();
        }
        byte[] body = readBody(in, headers);
        String connection = headers.getOrDefault("connection", "");
        boolean close = parts[2].equals("HTTP/1.0") ? !connection.equalsIgnoreCase("keep-alive") : connection.equalsIgnoreCase("close");
        handle(new Call(parts[0], parts[1], headers, body), out, close);
        if (close) return;
      }
    } catch (IOException e) {
      // the client went away
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != -1 && b != '\n') {
      if (b != '\r') line.write(b);
    }
    if (b == -1 && line.size() == 0) return null;
    return line.toString(StandardCharsets.ISO_8859_1);
  }

  private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      while (true) {
        String sizeLine = readLine(in);
        if (sizeLine == null) throw new IOException("chunked body cut short");
        int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
        if (size == 0) {
          for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) { }
          return body.toByteArray();
        }
        body.write(in.readNBytes(size));
        readLine(in);
      }
    }
    String length = headers.get("content-length");
    if (length == null) return new byte[0];
    byte[] body = in.readNBytes(Integer.parseInt(length.trim()));
    if (body.length < Integer.parseInt(length.trim())) throw new IOException("body cut short");
    return body;
  }

  private void handle(Call call, OutputStream out, boolean close) throws IOException {
    calls.add(call);
    int status = 200;
    String contentType = "application/json; charset=UTF-8";
    String body;
    byte[] raw = null;
    Map<String, String> extraHeaders = Map.of();
    Endpoint endpoint = endpointFor(call.path);
    try {
      if (call.rawPath.startsWith("/webh5/") && call.path.endsWith(".png")) {
        // The web pages' pictures (posters, share codes, goods pictures): drawn for their path, at
        // the size the query asks (w, h), square by default.
        int width = Integer.parseInt(call.query.getOrDefault("w", "300"));
        contentType = "image/png";
        raw = png(call.path, width, Integer.parseInt(call.query.getOrDefault("h", String.valueOf(width))));
        body = null;
      } else if (call.rawPath.startsWith("/webh5/")) {
        contentType = "text/html; charset=UTF-8";
        body = "<html><body><h1>" + call.rawPath + "</h1></body></html>";
      } else if (endpoint == null) {
        status = 404;
        body = gson.toJson(error(404, "no endpoint " + call.path));
      } else {
        Object answer = endpoint.answer(call);
        if (answer instanceof Raw) {
          Raw r = (Raw) answer;
          status = r.status;
          contentType = r.contentType;
          raw = r.body;
          extraHeaders = r.headers;
          body = null;
        } else {
          if (answer instanceof Map && Integer.valueOf(-401).equals(((Map<?, ?>) answer).get("errcode"))) status = 401;
          body = gson.toJson(answer);
        }
      }
    } catch (Exception e) {
      status = 500;
      body = gson.toJson(error(500, String.valueOf(e)));
    }
    byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
    respond(out, call.method.equals("HEAD"), status, contentType, bytes, extraHeaders, close);
  }

  /** Writes one response; a HEAD request gets the headers a GET would, without the body. */
  private static void respond(OutputStream out, boolean head, int status, String contentType, byte[] bytes,
      Map<String, String> extraHeaders, boolean close) throws IOException {
    StringBuilder header = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put("Content-Type", contentType);
    headers.putAll(extraHeaders);
    headers.put("Content-Length", String.valueOf(bytes.length));
    if (close) headers.put("Connection", "close");
    headers.forEach((k, v) -> header.append(k).append(": ").append(v).append("\r\n"));
    header.append("\r\n");
    out.write(header.toString().getBytes(StandardCharsets.UTF_8));
    if (!head) out.write(bytes);
    out.flush();
  }

  private static String reason(int status) {
    switch (status) {
      case 200: return "OK";
      case 206: return "Partial Content";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 405: return "Method Not Allowed";
      case 416: return "Range Not Satisfiable";
      default: return status < 400 ? "OK" : "Error";
    }
  }

  /** One request as the server saw it. */
  public static final class Call {
    public final String method;
    /** The path as sent (percent-encoded), and decoded without the leading "/api/" for /api/ paths. */
    public final String rawPath;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final String body;
    public final byte[] bytes;

    Call(String method, String target, Map<String, String> headers, byte[] bytes) {
      this.method = method;
      int question = target.indexOf('?');
      this.rawPath = question < 0 ? target : target.substring(0, question);
      String decoded = percentDecode(rawPath);
      this.path = decoded.startsWith("/api/") ? decoded.substring(5) : decoded;
      this.headers.putAll(headers);
      this.bytes = bytes;
      this.body = new String(bytes, StandardCharsets.UTF_8);
      parse(question < 0 ? null : target.substring(question + 1));
      String type = header("Content-Type");
      if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
    }

    private void parse(String encoded) {
      if (encoded == null || encoded.isEmpty()) return;
      for (String pair : encoded.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }

    /** %XX escapes decoded as UTF-8; "+" stays "+" in a path. */
    private static String percentDecode(String raw) {
      byte[] in = raw.getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 0; i < in.length; i++) {
        if (in[i] == '%' && i + 2 < in.length) {
          out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.US_ASCII), 16));
          i += 2;
        } else {
          out.write(in[i]);
        }
      }
      return out.toString(StandardCharsets.UTF_8);
    }

    public String header(String name) {
      return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** A query or form parameter, or the member of a JSON body; null when absent. */
    public String param(String name) {
      if (query.containsKey(name)) return query.get(name);
      if (body.startsWith("{")) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (json.has(name) && !json.get(name).isJsonNull()) return json.get(name).getAsString();
      }
      return null;
    }
  }
}
