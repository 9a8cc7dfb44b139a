/*
 * The stand-in server's endpoints for sharing materials: goods lookup and seller search over the
 * goods catalogue (GoodsEndpoints; narrowed by a filter to the goods of a coupon or activity), search
 * suggestions, material labels, and the materials users publish for a goods (the seeding area's
 * articles), listed per label with their authors' profiles.
 */
package com.cymerio.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MaterialShareEndpoints {

  public static final class State {
    public final List<String> labels = new ArrayList<>(List.of("种草", "开箱", "买家秀", "教程"));
    /**
     * The goods (spu ids) a coupon or an activity applies to, by the filter seller/query gets for
     * it ("coupon_id='501'", "activity_id='7'"); coupon 501 is the sample product's shop coupon.
     */
    public final Map<String, List<Integer>> scopes = new LinkedHashMap<>(Map.of("coupon_id='501'", List.of(101, 103)));
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    GoodsEndpoints.State catalogue = GoodsEndpoints.state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);

    server.register("search/suggestion", call -> {
      String query = string(json(call.body), "query");
      List<String> words = new ArrayList<>();
      for (GoodsEndpoints.Product g : catalogue.products()) if (!query.isEmpty() && g.name.contains(query)) words.add(g.name);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("words", words);
      return answer;
    });

    server.register("seller/query", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      JsonObject body = json(call.body);
      String query = string(body, "query");
      String sort = string(body, "sort_field");
      int from = string(body, "scrollId").isEmpty() ? 0 : Integer.parseInt(string(body, "scrollId"));
      int hit = body.has("hit") ? body.get("hit").getAsInt() : 20;
      String filter = string(body, "filter");
      List<Integer> scope = filter.isEmpty() ? null : state.scopes.getOrDefault(filter, List.of());
      List<GoodsEndpoints.Product> found = new ArrayList<>();
      for (GoodsEndpoints.Product g : catalogue.products()) {
        if (g.name.contains(query) && (scope == null || scope.contains(g.spuId))) found.add(g);
      }
      if (sort.endsWith("price")) {
        Comparator<GoodsEndpoints.Product> byPrice = Comparator.comparingInt(GoodsEndpoints.Product::lowPrice);
        found.sort(sort.startsWith("-") ? byPrice.reversed() : byPrice);
      }
      int to = Math.min(found.size(), from + hit);
      List<Map<String, Object>> spus = new ArrayList<>();
      List<Map<String, Object>> extra = new ArrayList<>();
      for (GoodsEndpoints.Product g : found.subList(Math.min(from, to), to)) {
        spus.add(GoodsEndpoints.sumInfo(server, g));
        extra.add(GoodsEndpoints.extra(server, g));
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", to < found.size() ? 1 : 0);
      answer.put("lastCursor", to);
      answer.put("scrollId", String.valueOf(to));
      answer.put("spus", spus);
      answer.put("extra", extra);
      answer.put("day", 0);
      return answer;
    });

    server.register("udb/queryzclabel", call -> {
      Map<String, Object> answer = StandInServer.ok();
      answer.put("labels", state.labels);
      return answer;
    });

    server.register("udb/spuzclist", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      JsonObject body = json(call.body);
      String spuId = string(body, "spuId");
      String label = string(body, "label");
      int from = string(body, "lastCursor").isEmpty() ? 0 : Integer.parseInt(string(body, "lastCursor"));
      int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
      SeedingEndpoints.State seeding = SeedingEndpoints.state(server);
      AccountEndpoints.State accounts = AccountEndpoints.state(server);
      // The articles users published for the goods (newest first), "全部" or no label meaning all.
      List<SeedingEndpoints.Article> found = new ArrayList<>();
      for (int i = seeding.articles.size() - 1; i >= 0; i--) {
        SeedingEndpoints.Article a = seeding.articles.get(i);
        boolean forGoods = spuId.equals(a.spuId) || a.content.contains("\"spuId\":\"" + spuId + "\"");
        if (forGoods && a.underLabel(label)) found.add(a);
      }
      int to = Math.min(found.size(), from + size);
      List<Map<String, Object>> details = new ArrayList<>();
      Map<Long, Map<String, Object>> profiles = new LinkedHashMap<>();
      for (SeedingEndpoints.Article a : found.subList(Math.min(from, to), to)) {
        details.add(SeedingEndpoints.proto(a, auth));
        Map<String, String> stored = accounts.profile(a.uid);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("uid", String.valueOf(a.uid));
        profile.put("nick", stored.getOrDefault("nick", "用户" + a.uid));
        profile.put("avatar", stored.getOrDefault("avatar", ""));
        profiles.put(a.uid, profile);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", to < found.size() ? 1 : 0);
      answer.put("lastCursor", String.valueOf(to));
      answer.put("detailList", details);
      answer.put("baseList", new ArrayList<>(profiles.values()));
      answer.put("selfMore", 0);
      return answer;
    });

  }

  private static JsonObject json(String body) {
    return body == null || body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
  }

  private static String string(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
  }

  private static String orDefault(String value, String fallback) {
    return value == null || value.isEmpty() ? fallback : value;
  }
}
