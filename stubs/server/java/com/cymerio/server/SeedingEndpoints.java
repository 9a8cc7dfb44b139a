/*
 * The stand-in server's endpoints for the seeding area: the seeding account, articles ("zc") with
 * their goods and topics, topic search, goods with awards (from GoodsEndpoints' catalogue), share
 * qrcode pictures, share reports and article counters.
 */
package com.cymerio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SeedingEndpoints {

  /** One article as stored: the request of udb/sendzcarticle plus its id, author and counters. */
  public static final class Article {
    public long id;
    public long uid;
    public String desc = "";
    public String topics = "";
    public String content = "";
    public String spuId = "";
    public String label = "";
    public String videourl = "";
    public long createTime;
    public int copyCount;
    public int saveCount;
    public int shareCount;

    /** Whether the article is listed under a material label; "全部" or none means every label. */
    boolean underLabel(String label) {
      return label.isEmpty() || "全部".equals(label) || Arrays.asList(this.label.split(",")).contains(label);
    }
  }

  public static final class State {
    /** Seeding-account status by uid: 1 ok, 0 in review, 2 banned; absent is -1 (none). */
    public final Map<Long, Integer> status = new LinkedHashMap<>();
    public final List<Article> articles = new ArrayList<>();
    /** Topic name to its article count. */
    public final Map<String, Integer> topics = new LinkedHashMap<>();
    /** Bodies of seller/reportgoodsshare and the data of stats/report, in order. */
    public final List<JsonObject> shareReports = new ArrayList<>();
    public final List<JsonObject> traces = new ArrayList<>();
    long nextId = 1;

    State() {
      topics.put("穿搭", 12);
      topics.put("穿搭分享", 3);
      topics.put("好物推荐", 8);
    }

    public Article add(long uid, String desc, String spuId, String... goods) {
      Article a = new Article();
      a.id = nextId++;
      a.uid = uid;
      a.desc = desc;
      a.spuId = spuId;
      a.label = spuId;
      JsonArray list = new JsonArray();
      for (String g : goods) {
        String[] parts = g.split("@", 2);
        JsonObject item = new JsonObject();
        item.addProperty("spuId", parts[0]);
        item.addProperty("imageUrl", parts[1]);
        list.add(item);
      }
      JsonObject content = new JsonObject();
      content.add("goods", list);
      a.content = content.toString();
      a.createTime = System.currentTimeMillis() / 1000 + a.id;
      articles.add(a);
      return a;
    }

    public Article article(String id) {
      for (Article a : articles) if (String.valueOf(a.id).equals(id)) return a;
      return null;
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    GoodsEndpoints.State catalogue = GoodsEndpoints.state(server);
    // The catalogue's pictures under /img/ and the share code are stored pictures the app downloads.
    Map<String, byte[]> objects = ServicesEndpoints.state(server).objects;
    objects.put("img/qrcode.png", StandInServer.png("img/qrcode.png", 8, 8));
    for (GoodsEndpoints.Product g : catalogue.products()) {
      for (String p : g.pictures) if (p.startsWith("/img/")) objects.put(p.substring(1), StandInServer.png(p, 8, 8));
    }

    server.register("udb/becomezcaccount", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Integer now = state.status.get(uid);
      if (now == null || now == -1) state.status.put(uid, 0);
      return commonResult(0, "");
    });

    server.register("udb/zcaccountstatus", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("status", state.status.getOrDefault(uid, -1));
      return answer;
    });

    server.register("udb/sendzcarticle", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      String desc = string(body, "desc");
      if (desc.isEmpty() && !body.has("content")) return commonResult(-1, "内容为空");
      Article a = new Article();
      a.id = state.nextId++;
      a.uid = uid;
      a.desc = desc;
      a.topics = string(body, "topics");
      a.spuId = string(body, "spuId");
      a.label = string(body, "label").isEmpty() ? a.spuId : string(body, "label");
      a.videourl = string(body, "videourl");
      a.content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").toString() : "";
      a.createTime = System.currentTimeMillis() / 1000;
      state.articles.add(a);
      for (String t : a.topics.split(",")) if (!t.isEmpty()) state.topics.merge(t, 1, Integer::sum);
      return commonResult(0, "");
    });

    List<String> materialLabels = MaterialShareEndpoints.state(server).labels;
    server.register("udb/zcarticlelist", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      String label = "POST".equals(call.method) ? orDefault(call.param("label"), "") : "";
      long cursor = Long.parseLong(orDefault(call.param("lastCursor"), "0"));
      int size = Integer.parseInt(orDefault(call.param("pageSize"), "10"));
      List<Map<String, Object>> list = new ArrayList<>();
      boolean more = false;
      long last = cursor;
      for (int i = state.articles.size() - 1; i >= 0; i--) {
        Article a = state.articles.get(i);
        // A material label (or "全部", all of them) lists the caller's own materials; a spuId, that goods' articles.
        boolean own = label.isEmpty() || "全部".equals(label) || materialLabels.contains(label);
        boolean mine = own ? a.uid == uid && a.underLabel(label)
            : label.equals(a.label) || label.equals(a.spuId);
        if (!mine || (cursor != 0 && a.id >= cursor)) continue;
        if (list.size() == size) {
          more = true;
          break;
        }
        list.add(proto(a, auth));
        last = a.id;
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", more ? 1 : 0);
      answer.put("lastCursor", last);
      answer.put("articleList", list);
      return answer;
    });

    server.register("search/zcquery", call -> {
      String query = orDefault(call.param("query"), "");
      int from = orDefault(call.param("scroll_id"), "").isEmpty() ? 0 : Integer.parseInt(call.param("scroll_id"));
      List<Map<String, Object>> found = new ArrayList<>();
      for (int i = state.articles.size() - 1; i >= 0; i--) {
        Article a = state.articles.get(i);
        if (query.equals(a.spuId) || a.content.contains("\"spuId\":\"" + query + "\"")) found.add(proto(a, auth));
      }
      int to = Math.min(found.size(), from + 10);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", to < found.size() ? 1 : 0);
      answer.put("scrollId", String.valueOf(to));
      answer.put("zc", found.subList(Math.min(from, to), to));
      return answer;
    });

    server.register("udb/topicsearch", call -> {
      String key = orDefault(call.param("key"), "");
      long cursor = Long.parseLong(orDefault(call.param("lastCursor"), "0"));
      int size = Integer.parseInt(orDefault(call.param("pageSize"), "20"));
      List<Map<String, Object>> list = new ArrayList<>();
      int index = 0;
      boolean more = false;
      for (Map.Entry<String, Integer> t : state.topics.entrySet()) {
        if (!t.getKey().contains(key)) continue;
        index++;
        if (index <= cursor) continue;
        if (list.size() == size) {
          more = true;
          break;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("topic", t.getKey());
        row.put("count", t.getValue());
        list.add(row);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", more ? 1 : 0);
      answer.put("lastCursor", cursor + list.size());
      answer.put("topicList", list);
      return answer;
    });

    server.register("udb/zcaddtopic", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      String topic = orDefault(call.param("topic"), "").trim();
      if (topic.isEmpty()) return commonResult(-1, "话题为空");
      state.topics.putIfAbsent(topic, 0);
      return commonResult(0, "");
    });

    server.register("goods/queryspuwithaward", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      List<Map<String, Object>> list = new ArrayList<>();
      for (JsonElement id : body.getAsJsonArray("spuidlist")) {
        GoodsEndpoints.Product g = catalogue.product(id.getAsInt());
        if (g != null) list.add(GoodsEndpoints.sumInfo(server, g));
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("spuinfolist", list);
      return answer;
    });

    server.register("udb/downzcimage", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      Article a = state.article(orDefault(call.param("zcid"), ""));
      if (a == null) return StandInServer.error(30001, "文章不存在");
      List<String> imgs = new ArrayList<>();
      JsonObject content = a.content.isEmpty() ? new JsonObject() : JsonParser.parseString(a.content).getAsJsonObject();
      if (content.has("goods")) {
        for (JsonElement g : content.getAsJsonArray("goods")) {
          String name = "zc-" + a.id + "-" + (imgs.size() + 1) + ".png";
          ServicesEndpoints.state(server).files.put(name, StandInServer.png(name, 8, 8));
          imgs.add(server.url() + "/api/files/" + name);
        }
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("imgs", imgs);
      return answer;
    });

    server.register("seller/reportgoodsshare", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      state.shareReports.add(JsonParser.parseString(call.body).getAsJsonObject());
      return report(state.shareReports.size());
    });

    server.register("stats/report", call -> {
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      for (JsonElement p : body.getAsJsonArray("payload")) state.traces.add(p.getAsJsonObject().getAsJsonObject("data"));
      return report(body.getAsJsonArray("payload").size());
    });

    server.register("udb/reportzcstat", call -> {
      Article a = state.article(orDefault(call.param("id"), ""));
      if (a == null) return StandInServer.error(30001, "文章不存在");
      switch (orDefault(call.param("type"), "")) {
        case "copy": a.copyCount++; break;
        case "save": a.saveCount++; break;
        case "share": a.shareCount++; break;
        default: return StandInServer.error(400, "unknown type");
      }
      return report(1);
    });
  }

  static Map<String, Object> proto(Article a, AuthEndpoints.State auth) {
    Map<String, Object> p = new LinkedHashMap<>();
    p.put("id", String.valueOf(a.id));
    p.put("uid", String.valueOf(a.uid));
    p.put("nick", "用户" + a.uid);
    p.put("headurl", "");
    p.put("desc", a.desc);
    p.put("topics", a.topics);
    p.put("content", a.content);
    p.put("createTime", String.valueOf(a.createTime));
    p.put("status", 1);
    p.put("spuId", a.spuId);
    p.put("videourl", a.videourl);
    p.put("videoSnapshot", "");
    p.put("label", a.label);
    p.put("priority", 0);
    p.put("copyCount", a.copyCount);
    p.put("saveCount", a.saveCount);
    p.put("shareCount", a.shareCount);
    p.put("hotValue", a.copyCount + a.saveCount + a.shareCount);
    return p;
  }

  private static Map<String, Object> commonResult(int code, String msg) {
    Map<String, Object> answer = StandInServer.ok();
    answer.put("code", code);
    answer.put("msg", msg);
    return answer;
  }

  private static Map<String, Object> report(int received) {
    Map<String, Object> answer = StandInServer.ok();
    answer.put("result", 0);
    answer.put("received", received);
    return answer;
  }

  private static String string(JsonObject body, String name) {
    return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
  }

  private static String orDefault(String value, String fallback) {
    return value == null ? fallback : value;
  }
}
