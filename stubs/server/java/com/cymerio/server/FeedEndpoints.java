/*
 * The stand-in server's endpoints for the goods feed: goods search and the material pictures of a
 * goods (over GoodsEndpoints' catalogue) and the user's WeChat contacts grouped by tag. Articles
 * created for a WeChat account become moments in MomentsEndpoints.
 */
package com.cymerio.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers that read GoodsEndpoints' catalogue and three contacts seeded in State; goods
 * search needs a token known to AuthEndpoints and pages by spuId cursor, while picture and contact
 * listings continue from scroll_id or last_id.
 */
public final class FeedEndpoints {

  /** One WeChat contact and the tags it carries. */
  public static final class Contact {
    public final String id;
    public final String name;
    public final List<String> tags;

    Contact(String id, String name, String... tags) {
      this.id = id;
      this.name = name;
      this.tags = List.of(tags);
    }
  }

  public static final class State {
    public final List<Contact> contacts = new ArrayList<>();
    public int pageSize = 2;

    State() {
      contacts.add(new Contact("u1", "小王", "同事", "客户"));
      contacts.add(new Contact("u2", "小李", "客户"));
      contacts.add(new Contact("u3", "小张", "同事"));
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    GoodsEndpoints.State catalogue = GoodsEndpoints.state(server);

    server.register("goods/goodssearch", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      String keyword = orDefault(call.param("keyword"), "");
      long cursor = Long.parseLong(orDefault(call.param("lastCursor"), "0"));
      int size = Integer.parseInt(orDefault(call.param("pageSize"), "20"));
      List<Map<String, Object>> result = new ArrayList<>();
      List<Map<String, Object>> extra = new ArrayList<>();
      boolean more = false;
      long last = cursor;
      for (GoodsEndpoints.Product g : catalogue.products()) {
        if (g.spuId <= cursor || !g.name.contains(keyword)) continue;
        if (result.size() == size) {
          more = true;
          break;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("spuid", String.valueOf(g.spuId));
        row.put("name", g.name);
        row.put("turnurl", String.join(",", GoodsEndpoints.urls(server, g.pictures)));
        result.add(row);
        Map<String, Object> ex = new LinkedHashMap<>();
        ex.put("spuId", g.spuId);
        ex.put("lowPrice", g.lowPrice());
        ex.put("highPrice", g.highPrice());
        ex.put("stock", g.stock());
        ex.put("award", g.award);
        extra.add(ex);
        last = g.spuId;
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", more ? 1 : 0);
      answer.put("lastCursor", last);
      answer.put("result", result);
      answer.put("extra", extra);
      return answer;
    });

    server.register("search/zcquerypic", call -> {
      int spuId = Integer.parseInt(orDefault(call.param("query"), "0"));
      int from = orDefault(call.param("scroll_id"), "").isEmpty() ? 0 : Integer.parseInt(call.param("scroll_id"));
      List<String> pics = new ArrayList<>();
      GoodsEndpoints.Product goods = catalogue.product(spuId);
      if (goods != null) pics.addAll(GoodsEndpoints.urls(server, goods.pictures));
      int to = Math.min(pics.size(), from + state.pageSize);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", to < pics.size() ? 1 : 0);
      answer.put("scrollId", String.valueOf(to));
      answer.put("pics", new ArrayList<>(pics.subList(Math.min(from, to), to)));
      return answer;
    });

    server.register("wx/taggroup", call -> {
      Map<String, List<Map<String, Object>>> byTag = new LinkedHashMap<>();
      byTag.put("全部", new ArrayList<>());
      for (Contact c : state.contacts) {
        byTag.get("全部").add(user(c));
        for (String tag : c.tags) byTag.computeIfAbsent(tag, k -> new ArrayList<>()).add(user(c));
      }
      List<Map<String, Object>> groups = new ArrayList<>();
      byTag.forEach((tag, users) -> {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("tagName", tag);
        group.put("users", users);
        group.put("count", users.size());
        groups.add(group);
      });
      Map<String, Object> answer = StandInServer.ok();
      answer.put("groups", groups);
      return answer;
    });

    server.register("wx/taggroupuser", call -> {
      String tag = orDefault(call.param("name"), "");
      String lastId = orDefault(call.param("last_id"), "");
      int size = Integer.parseInt(orDefault(call.param("batch_size"), "2500"));
      List<Map<String, Object>> users = new ArrayList<>();
      boolean passed = lastId.isEmpty();
      boolean more = false;
      String last = lastId;
      for (Contact c : state.contacts) {
        if (!tag.equals("全部") && !c.tags.contains(tag)) continue;
        if (!passed) {
          passed = c.id.equals(lastId);
          continue;
        }
        if (users.size() == size) {
          more = true;
          break;
        }
        users.add(user(c));
        last = c.id;
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", more ? 1 : 0);
      answer.put("lastId", last);
      answer.put("users", users);
      return answer;
    });

    server.register("wx/searchuser", call -> {
      String keyword = orDefault(call.param("keyword"), "");
      List<Map<String, Object>> users = new ArrayList<>();
      for (Contact c : state.contacts) if (!keyword.isEmpty() && c.name.contains(keyword)) users.add(user(c));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("users", users);
      answer.put("tagGroup", new ArrayList<>());
      return answer;
    });

    server.register("recommend/recommenduser", call -> {
      Map<String, Object> answer = StandInServer.ok();
      answer.put("tagGroup", null);
      return answer;
    });

    server.register("share/getzcshare", call -> {
      Map<String, Object> answer = StandInServer.ok();
      answer.put("qrcodeurl", server.url() + "/img/qrcode.png");
      return answer;
    });
  }

  private static Map<String, Object> user(Contact c) {
    Map<String, Object> user = new LinkedHashMap<>();
    user.put("id", c.id);
    user.put("name", c.name);
    user.put("tags", String.join(",", c.tags));
    return user;
  }

  private static String orDefault(String value, String fallback) {
    return value == null ? fallback : value;
  }
}
