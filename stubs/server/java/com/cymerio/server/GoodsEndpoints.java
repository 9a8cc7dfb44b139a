/*
 * The stand-in server's goods and seller-network endpoints: the invitation codes and their
 * notices (InvitationCodeApi), the fans and team statistics (TeamApi), the goods catalogue
 * that every goods endpoint of the stand-in reads (goods/queryspu here) and the share QR codes
 * (share/getselfshare).
 */
package com.cymerio.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class GoodsEndpoints {

  /** One invitation code of a seller; state 1 unused, 2 used (then usedBy and used are set). */
  public static final class Code {
    public String code;
    public String issued = "2026-12-01";
    public String expires = "2027-12-01";
    public boolean permanent;
    public int state = 1;
    public Seller usedBy;
    public String used = "";
  }

  /** A notice about codes; type 1 used, 2 own upgrade, 3 fan upgrade, 4 income, 5 system. */
  public static final class Notice {
    public long id;
    public int type;
    public String time = "2026-12-01 10:00";
    public String name = "";
    public String usedCode = "";
    public List<String> codes = new ArrayList<>();
    public boolean read;
  }

  /** A seller of the network: who invited them, their level (30/50/60) and their earnings in fen. */
  public static final class Seller {
    public long uid;
    public long inviter;
    public String name;
    public String avatar = "";
    public String created = "2026-11-01";
    public int stage = 30;
    public int qbs;
    public int buyQbs;
    public int todayOrderCount;
    public int todayEarn;
    public int currentMonthEarn;
    public int lastMonthEarn;
  }

  /**
   * A goods of the catalogue: its SPU fields, specs and SKUs in the shape goods/queryspu answers
   * with, its pictures (paths on this server), the seller's award and the platform's (fen), sales,
   * the home feed's tabs (1..5) that list it and the uids of the sellers who shared it.
   */
  public static final class Product {
    public final int spuId;
    public final String name;
    public final Map<String, Object> spu = new LinkedHashMap<>();
    public final List<Map<String, Object>> specs = new ArrayList<>();
    public final List<Map<String, Object>> skus = new ArrayList<>();
    public final List<String> pictures = new ArrayList<>();
    public int award;
    public int platformAward;
    public int sales;
    public final Set<Integer> tabs = new LinkedHashSet<>();
    public final List<Long> sharers = new ArrayList<>();

    Product(int spuId, String name) {
      this.spuId = spuId;
      this.name = name;
    }

    public int lowPrice() {
      return skus.stream().mapToInt(s -> (Integer) s.get("price")).min().orElse(0);
    }

    public int highPrice() {
      return skus.stream().mapToInt(s -> (Integer) s.get("price")).max().orElse(0);
    }

    public int stock() {
      return skus.stream().mapToInt(s -> (Integer) s.get("stock")).sum();
    }

    /** The goods' own values: award, platform award, sales, the home tabs and its pictures' paths. */
    Product sells(int award, int platformAward, int sales, List<Integer> tabs, String... pictures) {
      this.award = award;
      this.platformAward = platformAward;
      this.sales = sales;
      this.tabs.addAll(tabs);
      this.pictures.addAll(List.of(pictures));
      return this;
    }

    /** Adds a spec group; attrs are its attribute names, numbered specid*10+1, +2, ... */
    public Product spec(int specid, String name, String... attrs) {
      List<Map<String, Object>> list = new ArrayList<>();
      for (int i = 0; i < attrs.length; i++) {
        Map<String, Object> attr = new LinkedHashMap<>();
        attr.put("attrid", specid * 10 + i + 1);
        attr.put("name", attrs[i]);
        list.add(attr);
      }
      Map<String, Object> spec = new LinkedHashMap<>();
      spec.put("specid", specid);
      spec.put("name", name);
      spec.put("spuattrlist", list);
      specs.add(spec);
      return this;
    }

    /** Adds a SKU with price and stock in fen and pieces, made of the given attribute ids. */
    public Product sku(int skuid, int price, int stock, int... attrids) {
      int spuid = spuId;
      List<Map<String, Object>> attrs = new ArrayList<>();
      for (int attrid : attrids) {
        Map<String, Object> attr = new LinkedHashMap<>();
        attr.put("skuid", skuid);
        attr.put("spuid", spuid);
        attr.put("specid", attrid / 10);
        attr.put("attrid", attrid);
        attrs.add(attr);
      }
      Map<String, Object> sku = new LinkedHashMap<>();
      sku.put("skuid", skuid);
      sku.put("spuid", spuid);
      sku.put("price", price);
      sku.put("stock", stock);
      sku.put("sales", 0);
      sku.put("skucode", "SKU" + skuid);
      sku.put("imgurl", "");
      sku.put("updatetime", "2026-12-01 10:00:00");
      sku.put("skuattrlist", attrs);
      sku.put("spuname", name);
      sku.put("attr", "");
      sku.put("quant", 1);
      sku.put("showprice", price + 1000);
      sku.put("allyCommission", price / 10);
      sku.put("platformAward", price / 20);
      skus.add(sku);
      return this;
    }
  }

  /** One share the app asked a QR code for: who shared, the action id, the scene and the page. */
  public static final class Share {
    public long sharer;
    public String shareActionId;
    public String scene;
    public String page;
  }

  public static final class State {
    final Map<Integer, Product> products = new LinkedHashMap<>();
    public final List<Share> shares = new ArrayList<>();
    final Map<Long, List<Code>> codes = new LinkedHashMap<>();
    final Map<Long, List<Notice>> notices = new LinkedHashMap<>();
    final Map<Long, Seller> sellers = new LinkedHashMap<>();
    long nextNoticeId = 1;

    public List<Code> codes(long uid) {
      return codes.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    public List<Notice> notices(long uid) {
      return notices.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Gives a seller a new unused code. */
    public Code addCode(long uid, String code) {
      Code c = new Code();
      c.code = code;
      codes(uid).add(c);
      return c;
    }

    /** A seller invited by inviter joins with a code of the inviter's, which is then used. */
    public Seller addSeller(long inviter, long uid, String name, int stage) {
      Seller s = new Seller();
      s.uid = uid;
      s.inviter = inviter;
      s.name = name;
      s.stage = stage;
      sellers.put(uid, s);
      return s;
    }

    /** Marks a code used by a seller and tells the code's owner. */
    public void useCode(long owner, String code, Seller by, String time) {
      for (Code c : codes(owner)) {
        if (c.code.equals(code) && c.state == 1) {
          c.state = 2;
          c.usedBy = by;
          c.used = time;
          Notice n = addNotice(owner, 1);
          n.name = by.name;
          n.usedCode = code;
          n.time = time;
          return;
        }
      }
      throw new IllegalArgumentException("no unused code " + code);
    }

    public Notice addNotice(long uid, int type) {
      Notice n = new Notice();
      n.id = nextNoticeId++;
      n.type = type;
      notices(uid).add(n);
      return n;
    }

    /** Puts a product in the catalogue (replacing one with the same spuid). */
    public Product addProduct(int spuid, String name) {
      Product p = new Product(spuid, name);
      p.spu.put("spuid", spuid);
      p.spu.put("name", name);
      p.spu.put("videourl", "");
      p.spu.put("detailurl", "");
      p.spu.put("service1", 1);
      p.spu.put("service2", 1);
      p.spu.put("weight", 100);
      p.spu.put("mallid", 1);
      p.spu.put("mallimgurl", "");
      p.spu.put("mallcid", "1");
      p.spu.put("mallcwx", "shop_kefu");
      p.spu.put("status", 1);
      p.spu.put("mallname", "好物小店");
      p.spu.put("actInfo", null);
      p.spu.put("couponInfo", null);
      products.put(spuid, p);
      return p;
    }

    public Product product(int spuid) {
      return products.get(spuid);
    }

    /** The goods of the catalogue, by spu id. */
    public List<Product> products() {
      List<Product> all = new ArrayList<>(products.values());
      all.sort(java.util.Comparator.comparingInt(p -> p.spuId));
      return all;
    }

    /** The goods the home feed recommends: those on one of its tabs. */
    public List<Product> recommended() {
      List<Product> list = new ArrayList<>();
      for (Product p : products()) if (!p.tabs.isEmpty()) list.add(p);
      return list;
    }

    List<Seller> fansOf(long uid, Predicate<Seller> filter) {
      List<Seller> fans = new ArrayList<>();
      for (Seller s : sellers.values()) if (s.inviter == uid && filter.test(s)) fans.add(s);
      return fans;
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static final int GOLD = 60;

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    AccountEndpoints.State accounts = AccountEndpoints.state(server);
    String pictures = server.url() + "/webh5/pictures/";
    state.addProduct(101, "纯棉T恤").sku(1011, 3900, 50).sku(1012, 5900, 50)
        .sells(800, 0, 0, List.of(), "/img/101-1.png", "/img/101-2.png", "/img/101-3.png");
    state.addProduct(102, "棉麻衬衫").sku(1021, 6900, 100).sells(1200, 0, 0, List.of(), "/img/102-1.png");
    state.addProduct(103, "运动短裤").sku(1031, 2900, 50).sku(1032, 3900, 50)
        .sells(500, 0, 0, List.of(), "/img/103-1.png");
    state.addProduct(201, "保温杯").sku(2011, 5900, 40).sells(300, 500, 820, List.of(1, 2, 5), "/img/201.png");
    state.addProduct(202, "帆布包").sku(2021, 3900, 12).sells(200, 300, 1500, List.of(1, 2, 3), "/img/202.png");
    state.addProduct(203, "蓝牙耳机").sku(2031, 12900, 0).sells(900, 1500, 300, List.of(1, 3, 4), "/img/203.png");
    state.addProduct(204, "防晒霜").sku(2041, 7900, 88).sells(400, 900, 2400, List.of(2, 4, 5), "/img/204.png");
    Product sample = state.addProduct(23939, "纯棉短袖T恤")
        .spec(1, "颜色", "白色", "黑色")
        .spec(2, "尺码", "M", "L")
        .sku(1, 5900, 10, 11, 21)
        .sku(2, 5900, 0, 11, 22)
        .sku(3, 6900, 5, 12, 21)
        .sku(4, 6900, 3, 12, 22)
        .sells(0, 0, 0, List.of(), "/webh5/pictures/a.png", "/webh5/pictures/b.png");
    sample.spu.put("detailurl", pictures + "d1.png," + pictures + "d2.png");
    sample.spu.put("couponInfo", "[{\"type\":\"3\",\"coupon_id\":\"501\",\"name\":\"店铺券\",\"money\":\"1000\","
        + "\"full_money\":5000,\"start_time\":\"\",\"end_time\":\"\",\"create_time\":\"\",\"status\":1,"
        + "\"remarks\":\"\",\"effective_time\":0,\"expire_day\":7,\"goodsLimit\":0,\"fixed\":0}]");

    server.register("goods/queryspu", call -> {
      Product product = state.product(Integer.parseInt(orDefault(call.param("spuid"), "0")));
      if (product == null) return StandInServer.error(20001, "商品不存在");
      Map<String, Object> answer = StandInServer.ok();
      Map<String, Object> spu = new LinkedHashMap<>(product.spu);
      spu.put("turnurl", String.join(",", urls(server, product.pictures)));
      answer.put("spuinfo", spu);
      answer.put("speclist", product.specs);
      answer.put("skulist", product.skus);
      return answer;
    });
    server.register("share/getselfshare", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(call.body).getAsJsonObject();
      com.google.gson.JsonObject code = body.getAsJsonObject("code");
      Share share = new Share();
      share.sharer = uid;
      share.shareActionId = body.get("shareActionId").getAsString();
      share.scene = code.get("scene").getAsString();
      share.page = code.get("page").getAsString();
      state.shares.add(share);
      Map<String, Object> user = new LinkedHashMap<>();
      user.put("uid", String.valueOf(uid));
      user.put("name", accounts.profile(uid).getOrDefault("nick", "用户" + uid));
      user.put("avatar", accounts.profile(uid).getOrDefault("avatar", ""));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("qrcodeurl", server.url() + "/webh5/qrcode/" + state.shares.size() + ".png");
      answer.put("uinfo", user);
      answer.put("shareActionId", share.shareActionId);
      return answer;
    });

    server.register("seller/getInvCodeNumber", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      int available = 0;
      int invalid = 0;
      for (Code c : state.codes(uid)) {
        if (c.state == 1) available++; else invalid++;
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("available", available);
      answer.put("invalid", invalid);
      return answer;
    });
    server.register("seller/listInvCodes", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      int codeState = Integer.parseInt(orDefault(call.param("state"), "1"));
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Code c : state.codes(uid)) {
        if (c.state != codeState) continue;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("code", c.code);
        row.put("issued", c.issued);
        row.put("expires", c.expires);
        row.put("isPermanent", c.permanent ? "1" : "0");
        row.put("state", c.state);
        row.put("uid", c.usedBy == null ? "" : String.valueOf(c.usedBy.uid));
        row.put("name", c.usedBy == null ? "" : c.usedBy.name);
        row.put("avatar", c.usedBy == null ? "" : c.usedBy.avatar);
        row.put("used", c.used);
        rows.add(row);
      }
      return page(call, rows, "codes", true);
    });
    server.register("seller/checkUnreadInvCodeNotifications", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      int unread = 0;
      for (Notice n : state.notices(uid)) if (!n.read) unread++;
      Map<String, Object> answer = StandInServer.ok();
      answer.put("has", unread > 0 ? "1" : "0");
      answer.put("total", unread);
      return answer;
    });
    server.register("seller/listInvCodeNotifications", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Notice> newestFirst = new ArrayList<>(state.notices(uid));
      java.util.Collections.reverse(newestFirst);
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Notice n : newestFirst) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", n.id);
        row.put("type", n.type);
        row.put("time", n.time);
        row.put("name", n.name);
        row.put("usedCode", n.usedCode);
        row.put("codes", n.codes);
        row.put("issuedNumber", n.codes.size());
        rows.add(row);
      }
      Map<String, Object> answer = page(call, rows, "notifications", true);
      int from = Integer.parseInt(orDefault(call.param("last_cursor"), "0"));
      int to = ((Number) answer.get("lastCursor")).intValue();
      for (int i = from; i < to; i++) newestFirst.get(i).read = true;
      return answer;
    });
    server.register("seller/getInvitedSellerNumber", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("total", state.fansOf(uid, s -> true).size());
      answer.put("formal", state.fansOf(uid, s -> s.stage >= 50).size());
      return answer;
    });
    server.register("seller/listInvitedSellers", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Seller s : state.fansOf(uid, s -> true)) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", String.valueOf(s.uid));
        row.put("name", s.name);
        row.put("avatar", s.avatar);
        row.put("created", s.created);
        row.put("stage", s.stage);
        row.put("qbs", s.qbs);
        row.put("buyQbs", s.buyQbs);
        row.put("invitedSellers", state.fansOf(s.uid, f -> true).size());
        row.put("formalInvitedSellers", state.fansOf(s.uid, f -> f.stage >= 50).size());
        rows.add(row);
      }
      return page(call, rows, "invited", true);
    });

    server.register("seller/getSellerFansOrderSummary", call -> {
      Long uid = teamOwner(auth, call);
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Seller> fans = state.fansOf(uid, s -> true);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("todayOrderCount", fans.stream().mapToInt(s -> s.todayOrderCount).sum());
      answer.put("todayEarn", fans.stream().mapToInt(s -> s.todayEarn).sum());
      answer.put("currentMonthEarn", fans.stream().mapToInt(s -> s.currentMonthEarn).sum());
      answer.put("lastMonthEarn", fans.stream().mapToInt(s -> s.lastMonthEarn).sum());
      return answer;
    });
    server.register("seller/getSellerFansOrderDetails", call -> {
      Long uid = teamOwner(auth, call);
      if (uid == null) return StandInServer.error(-401, "token invalid");
      return page(call, orderRows(state.fansOf(uid, s -> true)), "details", false);
    });
    server.register("seller/getSellerGroupOrderDetails", call -> {
      Long uid = teamOwner(auth, call);
      if (uid == null) return StandInServer.error(-401, "token invalid");
      return page(call, orderRows(state.fansOf(uid, s -> s.stage != GOLD)), "details", false);
    });
    server.register("seller/getMyGoldenGroupDetails", call -> {
      Long uid = teamOwner(auth, call);
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Seller s : state.fansOf(uid, s -> s.stage == GOLD)) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(s.uid));
        row.put("nick", s.name);
        row.put("avatar", s.avatar);
        row.put("currentMonthEarn", s.currentMonthEarn);
        row.put("lastMonthEarn", s.lastMonthEarn);
        rows.add(row);
      }
      return page(call, rows, "details", false);
    });
    server.register("seller/getMyGroupStats", call -> {
      Long uid = teamOwner(auth, call);
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Seller> normal = state.fansOf(uid, s -> s.stage != GOLD);
      List<Seller> golden = state.fansOf(uid, s -> s.stage == GOLD);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("normalCount", normal.size());
      answer.put("goldenCount", golden.size());
      answer.put("todayOrderCount", normal.stream().mapToInt(s -> s.todayOrderCount).sum());
      answer.put("todayEarn", normal.stream().mapToInt(s -> s.todayEarn).sum());
      answer.put("currentMonthEarn", normal.stream().mapToInt(s -> s.currentMonthEarn).sum());
      answer.put("lastMonthEarn", normal.stream().mapToInt(s -> s.lastMonthEarn).sum());
      answer.put("goldenCurrentMonthEarn", golden.stream().mapToInt(s -> s.currentMonthEarn).sum());
      answer.put("goldenLastMonthEarn", golden.stream().mapToInt(s -> s.lastMonthEarn).sum());
      return answer;
    });
  }

  /** A goods as the goods lists with awards carry it (spuinfo, prices, sales, stock, awards). */
  static Map<String, Object> sumInfo(StandInServer server, Product p) {
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("spuid", p.spuId);
    info.put("name", p.name);
    info.put("turnurl", String.join(",", urls(server, p.pictures)));
    info.put("detailurl", "");
    info.put("couponAllow", "");
    info.put("status", 1);
    Map<String, Object> sum = new LinkedHashMap<>();
    sum.put("spuinfo", info);
    sum.put("lowprice", p.lowPrice());
    sum.put("highprice", p.highPrice());
    sum.put("showPrice", p.lowPrice());
    sum.put("sales", p.sales);
    sum.put("stock", p.stock());
    sum.put("lowAward", p.award);
    sum.put("award", p.award);
    sum.put("platformHighAward", p.platformAward);
    sum.put("platformLowAward", p.platformAward);
    return sum;
  }

  /** A goods' share figures as the goods lists' "extra" carries them: who shared it last, whether it is new. */
  static Map<String, Object> extra(StandInServer server, Product p) {
    List<String> heads = new ArrayList<>();
    for (int i = p.sharers.size() - 1; i >= 0 && heads.size() < 3; i--) heads.add(server.url() + "/img/head-" + p.sharers.get(i) + ".png");
    Map<String, Object> ex = new LinkedHashMap<>();
    ex.put("spuid", p.spuId);
    ex.put("agentid", 0);
    ex.put("count", p.sharers.size());
    ex.put("heads", heads);
    ex.put("newgoods", p.tabs.contains(4) ? 1 : 0);
    ex.put("rec", null);
    return ex;
  }

  static List<String> urls(StandInServer server, List<String> paths) {
    List<String> urls = new ArrayList<>();
    for (String p : paths) urls.add(server.url() + p);
    return urls;
  }

  /** The uid whose team is asked for: the query's uid, or the token's user when it is empty. */
  static Long teamOwner(AuthEndpoints.State auth, StandInServer.Call call) {
    Long self = auth.uidOf(call.header("X-Auth-Token"));
    if (self == null) return null;
    String uid = call.param("uid");
    return uid == null || uid.isEmpty() ? self : Long.valueOf(uid);
  }

  static List<Map<String, Object>> orderRows(List<Seller> sellers) {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Seller s : sellers) {
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("fansId", String.valueOf(s.uid));
      row.put("nick", s.name);
      row.put("avatar", s.avatar);
      row.put("stage", s.stage);
      row.put("todayOrderCount", s.todayOrderCount);
      row.put("todayEarn", s.todayEarn);
      rows.add(row);
    }
    return rows;
  }

  /**
   * One page of rows after last_cursor (the count already sent), page_size long; hasMore as
   * "1"/"0" for the code lists, as a boolean for the team lists.
   */
  static Map<String, Object> page(StandInServer.Call call, List<Map<String, Object>> rows, String key,
      boolean stringFlag) {
    int from = Math.min(rows.size(), Integer.parseInt(orDefault(call.param("last_cursor"), "0")));
    int size = Integer.parseInt(orDefault(call.param("page_size"), "50"));
    int to = Math.min(rows.size(), from + size);
    Map<String, Object> answer = StandInServer.ok();
    answer.put("total", rows.size());
    answer.put("lastCursor", to);
    answer.put("hasMore", stringFlag ? (to < rows.size() ? "1" : "0") : (Object) (to < rows.size()));
    answer.put(key, new ArrayList<>(rows.subList(from, to)));
    return answer;
  }

  static String orDefault(String value, String fallback) {
    return value == null || value.isEmpty() ? fallback : value;
  }
}
