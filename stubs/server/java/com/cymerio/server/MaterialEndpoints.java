/*
 * The stand-in server's endpoints for the home tab and what it embeds: the goods lists of the
 * recommendation tabs (cursor paged, over GoodsEndpoints' catalogue), share counts per goods,
 * banners, flash-sale sessions and their goods, the try-out seller's upgrade progress and mentor,
 * and the headline news.
 */
package com.cymerio.server;

import com.cymerio.server.GoodsEndpoints.Product;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MaterialEndpoints {

  /** One flash-sale session: type 1 = coming soon, 2 = on now; times in epoch seconds. */
  public static final class Session {
    public final int id;
    public final int type;
    public final long start;
    public final long end;
    /** Goods on sale in this session: spu id and sale price. */
    public final Map<Integer, Integer> prices = new LinkedHashMap<>();

    public Session(int id, int type, long start, long end) {
      this.id = id;
      this.type = type;
      this.start = start;
      this.end = end;
    }
  }

  /** One banner: btype 1 goods (target = spu id), 2 web page, 5 outside link. */
  public static final class Banner {
    public final int id;
    public final String title;
    public final int btype;
    public final String target;

    Banner(int id, String title, int btype, String target) {
      this.id = id;
      this.title = title;
      this.btype = btype;
      this.target = target;
    }
  }

  /** One headline: a seller earned mi (fen) selling goods. */
  public static final class Headline {
    public final long msgId;
    public final String nick;
    public final int mi;
    public final List<Integer> spuIds;

    Headline(long msgId, String nick, int mi, Integer... spuIds) {
      this.msgId = msgId;
      this.nick = nick;
      this.mi = mi;
      this.spuIds = List.of(spuIds);
    }
  }

  public static final class State {
    public final List<Session> sessions = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Headline> headlines = new ArrayList<>();
    /** Buyers each try-out seller brought (by seller uid), and each seller's mentor contact. */
    public final Map<Long, List<String>> buyers = new LinkedHashMap<>();
    public final Map<Long, String> mentors = new LinkedHashMap<>();

    State() {
      long now = System.currentTimeMillis() / 1000;
      Session on = new Session(31, 2, now - 600, now + 3600);
      on.prices.put(201, 3900);
      on.prices.put(202, 1900);
      Session soon = new Session(32, 1, now + 7200, now + 14400);
      soon.prices.put(204, 4900);
      sessions.add(on);
      sessions.add(soon);
      banners.add(new Banner(1, "保温杯特惠", 1, "201"));
      banners.add(new Banner(2, "新人指南", 2, "/webh5/#/guide"));
      headlines.add(new Headline(1001, "小美", 1250, 201));
      headlines.add(new Headline(1002, "阿强", 3600, 202, 204));
    }

    /** A new headline, after the others. */
    public void addHeadline(String nick, int mi, Integer... spuIds) {
      long last = headlines.isEmpty() ? 1000 : headlines.get(headlines.size() - 1).msgId;
      headlines.add(new Headline(last + 1, nick, mi, spuIds));
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    GoodsEndpoints.State catalogue = GoodsEndpoints.state(server);

    server.register("seller/tabdata", call -> {
      int tab = Integer.parseInt(orDefault(call.param("tabType"), "0"));
      List<Product> list = new ArrayList<>();
      for (Product s : catalogue.recommended()) if (s.tabs.contains(tab)) list.add(s);
      // 2 = best sellers, 3 = most shared: ranked lists.
      if (tab == 2) list.sort(Comparator.comparingInt((Product s) -> s.sales).reversed());
      if (tab == 3) list.sort(Comparator.comparingInt((Product s) -> s.sharers.size()).reversed());
      return page(server, list, call);
    });
    server.register("seller/todayrec", call -> page(server, catalogue.recommended(), call));
    server.register("seller/hotsale", call -> {
      List<Product> list = catalogue.recommended();
      list.sort(Comparator.comparingInt((Product s) -> s.sales).reversed());
      return page(server, list, call);
    });
    server.register("seller/trailrec", call -> {
      List<Product> list = new ArrayList<>();
      for (Product s : catalogue.recommended()) if (s.stock() > 0) list.add(s);
      return page(server, list, call);
    });

    server.register("seller/goodsshareextra", call -> {
      List<Map<String, Object>> extra = new ArrayList<>();
      for (JsonElement id : JsonParser.parseString(call.body).getAsJsonObject().getAsJsonArray("spu_list")) {
        Product s = catalogue.product(id.getAsInt());
        if (s != null) extra.add(GoodsEndpoints.extra(server, s));
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("extra", extra);
      return answer;
    });

    server.register("operation/querybannerlist", call -> {
      List<Map<String, Object>> list = new ArrayList<>();
      for (Banner b : state.banners) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", b.id);
        row.put("title", b.title);
        row.put("imgurl", server.url() + "/img/banner-" + b.id + ".png");
        row.put("state", 1);
        row.put("btype", b.btype);
        row.put("starttime", "");
        row.put("endtime", "");
        row.put("sort", b.id);
        row.put("spuinfo", b.btype == 2 ? server.url() + b.target : b.target);
        list.add(row);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("blist", list);
      return answer;
    });

    server.register("operation/queryFlashSellLatelySessions", call -> {
      long now = System.currentTimeMillis() / 1000;
      List<Map<String, Object>> list = new ArrayList<>();
      for (Session s : state.sessions) {
        if (s.end <= now) continue;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", s.id);
        row.put("type", s.start > now ? 1 : 2);
        row.put("timeUnix", s.start);
        // Seconds until the session starts (coming soon) or ends (on now).
        row.put("ttlUnix", s.start > now ? s.start - now : s.end - now);
        list.add(row);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("FlashSellLatelySessionsList", list);
      return answer;
    });

    server.register("operation/queryFlashSellSessionGoods", call -> {
      int id = Integer.parseInt(orDefault(call.param("id"), "0"));
      int index = Integer.parseInt(orDefault(call.param("page_index"), "1"));
      int size = Integer.parseInt(orDefault(call.param("page_size"), "15"));
      Session session = null;
      for (Session s : state.sessions) if (s.id == id) session = s;
      if (session == null) return StandInServer.error(404, "no session " + id);
      List<Map<String, Object>> goods = new ArrayList<>();
      List<Integer> ids = new ArrayList<>(session.prices.keySet());
      for (int i = (index - 1) * size; i < Math.min(ids.size(), index * size); i++) {
        Product s = catalogue.product(ids.get(i));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("spuid", s.spuId);
        row.put("name", s.name);
        row.put("turnurl", String.join(",", GoodsEndpoints.urls(server, s.pictures)));
        row.put("showPrice", s.lowPrice());
        row.put("sales", s.sales);
        row.put("stock", s.stock());
        row.put("activePrice", session.prices.get(s.spuId));
        row.put("saleRate", 0);
        row.put("status", 1);
        row.put("isCollect", 0);
        row.put("lowAward", s.award);
        row.put("platformLowAward", s.platformAward);
        goods.add(row);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("FlashSaleList", goods);
      answer.put("ttl_unix", session.end - System.currentTimeMillis() / 1000);
      return answer;
    });

    server.register("seller/getUpgradeProgress", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<String> buyers = state.buyers.getOrDefault(uid, List.of());
      List<Map<String, Object>> info = new ArrayList<>();
      for (int i = 0; i < buyers.size(); i++) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(i + 1));
        row.put("nickName", buyers.get(i));
        row.put("avatarUrl", server.url() + "/img/buyer-" + (i + 1) + ".png");
        info.add(row);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("buyers", buyers.size());
      answer.put("formalInvited", 0);
      answer.put("formalGroupSeller", 0);
      answer.put("commission", 0);
      // 30 = a try-out seller still short of the buyers the upgrade needs.
      answer.put("stage", buyers.size() < 10 ? 30 : 40);
      answer.put("buyerInfo", info);
      return answer;
    });

    server.register("seller/getMentorContact", call -> {
      long seller = Long.parseLong(orDefault(call.param("sellerId"), "0"));
      String contact = state.mentors.get(seller);
      if (contact == null) return StandInServer.error(404, "no mentor for seller " + seller);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("avatar", server.url() + "/img/mentor.png");
      answer.put("contact", contact);
      return answer;
    });

    server.register("seller/listCurrentHeadlineMessages", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      long after = Long.parseLong(orDefault(call.param("msgId"), "0"));
      List<Map<String, Object>> messages = new ArrayList<>();
      long last = 0;
      for (Headline h : state.headlines) {
        if (h.msgId <= after) continue;
        messages.add(headline(server, catalogue, h));
        last = h.msgId;
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("lastMsgId", last);
      answer.put("messages", messages);
      return answer;
    });

    server.register("seller/listHeadlineMessages", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> messages = new ArrayList<>();
      for (int i = state.headlines.size() - 1; i >= 0; i--) messages.add(headline(server, catalogue, state.headlines.get(i)));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("total", messages.size());
      answer.put("messages", messages);
      return answer;
    });
  }

  /** A page of the list after the cursor (the index of the last goods sent, 0 = from the start). */
  private static Map<String, Object> page(StandInServer server, List<Product> list, StandInServer.Call call) {
    int from = (int) Long.parseLong(orDefault(call.param("last_cursor"), "0"));
    int size = Integer.parseInt(orDefault(call.param("page_size"), "20"));
    int to = Math.min(list.size(), from + size);
    List<Map<String, Object>> spus = new ArrayList<>();
    List<Map<String, Object>> extra = new ArrayList<>();
    for (Product s : list.subList(Math.min(from, to), to)) {
      spus.add(GoodsEndpoints.sumInfo(server, s));
      extra.add(GoodsEndpoints.extra(server, s));
    }
    Map<String, Object> answer = StandInServer.ok();
    answer.put("hasMore", to < list.size() ? 1 : 0);
    answer.put("lastCursor", to);
    answer.put("scrollId", String.valueOf(to));
    answer.put("spus", spus);
    answer.put("extra", extra);
    answer.put("day", 1);
    return answer;
  }

  private static Map<String, Object> headline(StandInServer server, GoodsEndpoints.State catalogue, Headline h) {
    List<Map<String, Object>> goods = new ArrayList<>();
    for (int id : h.spuIds) {
      Product s = catalogue.product(id);
      Map<String, Object> g = new LinkedHashMap<>();
      g.put("spuId", s.spuId);
      g.put("skuId", s.skus.get(0).get("skuid"));
      g.put("name", s.name);
      g.put("image", server.url() + s.pictures.get(0));
      g.put("spec", "默认");
      g.put("orders", 1);
      goods.add(g);
    }
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("msgId", h.msgId);
    m.put("uid", "u" + h.msgId);
    m.put("nick", h.nick);
    m.put("avatar", server.url() + "/img/nick-" + h.msgId + ".png");
    m.put("title", "<b>" + h.nick + "</b>卖出了" + goods.size() + "件商品");
    m.put("mi", h.mi);
    m.put("goods", goods);
    return m;
  }

  private static String orDefault(String value, String fallback) {
    return value == null ? fallback : value;
  }
}
