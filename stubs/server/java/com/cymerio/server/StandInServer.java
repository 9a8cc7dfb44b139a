/*
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that the tests and the start
 * command launch, and that the host setting (system property qassistant.host, see
 * com.cymerio.http.HostOverride) points the app at. It keeps its data in memory and computes
 * each answer from that state and the request, in the shape the app reads: a flat JSON object
 * with errcode (0 = success) and errmsg, plus the endpoint's own fields. Each area of the app
 * adds its endpoints as one class listed in AREAS.
 */
package com.cymerio.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
          GoodsEndpoints::install, AssistantEndpoints::install);

  private static StandInServer shared;

  private final HttpServer server;
  private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
  private final Map<String, Endpoint> prefixes = new ConcurrentHashMap<>();
  private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
  private final Gson gson = new GsonBuilder().serializeNulls().create();
  private final Map<Class<?>, Object> states = new ConcurrentHashMap<>();

  private StandInServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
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
    return "http://127.0.0.1:" + server.getAddress().getPort();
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

  private void handle(HttpExchange exchange) throws IOException {
    String rawPath = exchange.getRequestURI().getPath();
    Call call = new Call(exchange, rawPath.startsWith("/api/") ? rawPath.substring(5) : rawPath);
    calls.add(call);
    int status = 200;
    String contentType = "application/json; charset=UTF-8";
    String body;
    byte[] raw = null;
    Map<String, String> extraHeaders = Map.of();
    Endpoint endpoint = endpointFor(call.path);
    try {
      if (rawPath.startsWith("/webh5/")) {
        contentType = "text/html; charset=UTF-8";
        body = "<html><body><h1>" + rawPath + "</h1></body></html>";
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
    exchange.getResponseHeaders().set("Content-Type", contentType);
    extraHeaders.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
    if (call.method.equals("HEAD")) {
      exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
      return;
    }
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** One request as the server saw it. */
  public static final class Call {
    public final String method;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final String body;
    public final byte[] bytes;

    Call(HttpExchange exchange, String path) throws IOException {
      this.method = exchange.getRequestMethod();
      this.path = path;
      exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
      this.bytes = exchange.getRequestBody().readAllBytes();
      this.body = new String(bytes, StandardCharsets.UTF_8);
      parse(exchange.getRequestURI().getRawQuery());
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
