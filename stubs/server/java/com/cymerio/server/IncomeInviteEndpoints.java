/*
 * The stand-in server's income and invitation endpoints: the seller's income log (finace/getmilog),
 * invite posters and codes (seller/listInvResources), looking up and using an invite code
 * (seller/getCodeInfo, seller/becomeSellerViaInvCode, on GoodsEndpoints' codes), the lucky bag
 * (seller/getOwnLuckyBagInfo) and its stage pop-up report, and the agent status of an invited
 * seller (seller/reportAndGetSellerAgentStatus, on AssistantEndpoints' seller state).
 */
package com.cymerio.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IncomeInviteEndpoints {

  /** A seller's lucky bag; status 1 collecting helpers, 2/4 ready to pick, 3 expired, 5 used. */
  public static final class LuckyBag {
    public int id;
    public int spuId;
    public String image = "";
    public long until;
    public int status = 1;
    public int left = 5;
    public String senderName = "";
    public final List<Map<String, Object>> received = new ArrayList<>();
  }

  /** An agent's WeChat as an invited seller is asked to add it. */
  public static final class AgentWx {
    public String wcId = "";
    public String nickName = "";
    public String headUrl = "";
    public String phone = "";
  }

  public static final class State {
    final Map<Long, List<Map<String, Object>>> incomes = new HashMap<>();
    public final List<Map<String, Object>> posters = new ArrayList<>();
    final Map<Long, LuckyBag> bags = new HashMap<>();
    public final List<String> stageReports = new ArrayList<>();
    public final Map<String, AgentWx> agentWx = new HashMap<>();
    public final Map<Long, Boolean> addedAgentWx = new HashMap<>();
    int nextBagId = 1;

    /** An income of the seller, newest first; mitype 2 retail, 4 own purchase; mi in fen. */
    public void addIncome(long seller, int mitype, String buyerNick, int mi, String orderId, int orderState) {
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("reason", mitype == 2 ? 2 : 0);
      row.put("buyer", 0);
      row.put("avatar", "");
      row.put("nick", buyerNick);
      row.put("time", String.valueOf(1_765_000_000L + incomes(seller).size()));
      row.put("mitype", mitype);
      row.put("mi", mi);
      row.put("orderid", orderId);
      row.put("orderstate", orderState);
      incomes(seller).add(0, row);
    }

    List<Map<String, Object>> incomes(long seller) {
      return incomes.computeIfAbsent(seller, k -> new ArrayList<>());
    }

    /** Opens a lucky bag for the seller, ending in so many seconds. */
    public LuckyBag openBag(long seller, int spuId, String senderName, long secondsLeft) {
      LuckyBag bag = new LuckyBag();
      bag.id = nextBagId++;
      bag.spuId = spuId;
      bag.senderName = senderName;
      bag.until = System.currentTimeMillis() / 1000 + secondsLeft;
      bags.put(seller, bag);
      return bag;
    }

    /** A friend helped open the bag; at five helpers it can be picked. */
    public void help(LuckyBag bag, String nickName) {
      Map<String, Object> user = new LinkedHashMap<>();
      user.put("id", String.valueOf(bag.received.size() + 1));
      user.put("nickName", nickName);
      user.put("avatarUrl", "");
      bag.received.add(user);
      bag.left = Math.max(0, bag.left - 1);
      if (bag.left == 0) bag.status = 2;
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    AccountEndpoints.State accounts = AccountEndpoints.state(server);
    GoodsEndpoints.State goods = GoodsEndpoints.state(server);
    AssistantEndpoints.State assistant = AssistantEndpoints.state(server);
    String pictures = server.url() + "/webh5/pictures/";
    for (int i = 1; i <= 2; i++) {
      Map<String, Object> poster = new LinkedHashMap<>();
      poster.put("url", pictures + "poster" + i + ".png?w=600&h=900");
      poster.put("left", 0.7f);
      poster.put("right", 0.95f);
      poster.put("top", 0.8f);
      poster.put("bottom", 0.95f);
      poster.put("radius", 8f);
      poster.put("qrCodeUrl", pictures + "qrcode" + i + ".png");
      poster.put("shareUrl", server.url() + "/webh5/invite/" + i);
      poster.put("shareTitle", "一起来做小千");
      poster.put("shareText", "邀请你加入");
      poster.put("shareImage", pictures + "share" + i + ".png");
      state.posters.add(poster);
    }

    server.register("finace/getmilog", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      int type = Integer.parseInt(GoodsEndpoints.orDefault(call.param("mitype"), "1"));
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> row : state.incomes(uid)) {
        if (type == 1 || row.get("mitype").equals(type)) rows.add(row);
      }
      int from = Math.min(rows.size(), Integer.parseInt(GoodsEndpoints.orDefault(call.param("lastCursor"), "0")));
      int to = Math.min(rows.size(), from + Integer.parseInt(GoodsEndpoints.orDefault(call.param("pageSize"), "20")));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", to < rows.size() ? 1 : 0);
      answer.put("lastCursor", to);
      answer.put("mlist", new ArrayList<>(rows.subList(from, to)));
      return answer;
    });

    server.register("seller/listInvResources", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<String> codes = new ArrayList<>();
      for (GoodsEndpoints.Code c : goods.codes(uid)) if (c.state == 1) codes.add(c.code);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("availableCodes", codes.size());
      answer.put("codes", codes);
      answer.put("posters", state.posters);
      return answer;
    });

    server.register("seller/getCodeInfo", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      Long owner = ownerOf(goods, call.param("code"));
      Map<String, Object> answer = StandInServer.ok();
      GoodsEndpoints.Code code = owner == null ? null : codeOf(goods, owner, call.param("code"));
      answer.put("valid", code != null && code.state == 1 ? "1" : "0");
      answer.put("invalidType", code == null ? 1 : code.state == 1 ? 0 : 2);
      answer.put("name", owner == null ? "" : nick(accounts, owner));
      answer.put("avatar", owner == null ? "" : accounts.profile(owner).getOrDefault("avatar", ""));
      return answer;
    });

    server.register("seller/becomeSellerViaInvCode", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Long owner = ownerOf(goods, call.param("code"));
      GoodsEndpoints.Code code = owner == null ? null : codeOf(goods, owner, call.param("code"));
      Map<String, Object> answer = StandInServer.ok();
      int invalidType = Boolean.TRUE.equals(auth.sellers.get(uid)) ? 3 : code == null ? 1 : code.state != 1 ? 2 : 0;
      answer.put("result", invalidType == 0 ? 1 : 0);
      answer.put("invalidType", invalidType);
      String agent = owner == null ? "" : assistant.seller(owner).bindAgentId;
      answer.put("agentId", agent.isEmpty() ? 0 : Integer.parseInt(agent));
      if (invalidType == 0) {
        auth.setSeller(uid, true);
        GoodsEndpoints.Seller seller = goods.addSeller(owner, uid, nick(accounts, uid), 30);
        goods.useCode(owner, code.code, seller, "2026-12-12 10:00");
      }
      return answer;
    });

    server.register("seller/getOwnLuckyBagInfo", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      LuckyBag bag = state.bags.get(uid);
      if (bag != null && bag.status == 1 && bag.until <= System.currentTimeMillis() / 1000) bag.status = 3;
      Map<String, Object> sender = new LinkedHashMap<>();
      sender.put("id", "0");
      sender.put("nickName", bag == null ? "" : bag.senderName);
      sender.put("avatarUrl", "");
      Map<String, Object> info = new LinkedHashMap<>();
      info.put("id", bag == null ? 0 : bag.id);
      info.put("spuId", bag == null ? 0 : bag.spuId);
      info.put("image", bag == null ? "" : bag.image);
      info.put("until", bag == null ? 0 : bag.until);
      info.put("status", bag == null ? 0 : bag.status);
      info.put("left", bag == null ? 0 : bag.left);
      info.put("self", 0);
      info.put("received", bag == null ? List.of() : bag.received);
      info.put("sender", sender);
      info.put("totalDays", 5);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("info", info);
      return answer;
    });

    server.register("seller/reportStagePopupStatus", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      synchronized (state.stageReports) {
        state.stageReports.add(uid + ":" + call.param("code") + ":" + call.param("type"));
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("result", "1");
      return answer;
    });

    server.register("seller/reportAndGetSellerAgentStatus", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      AssistantEndpoints.Seller seller = assistant.seller(uid);
      if (seller.bindAgentId.isEmpty()) return StandInServer.error(20015, "未绑定代理");
      AgentWx wx = state.agentWx.getOrDefault(seller.bindAgentId, new AgentWx());
      Map<String, Object> answer = StandInServer.ok();
      answer.put("sellerid", String.valueOf(uid));
      answer.put("invited", goods.sellers.containsKey(uid));
      answer.put("signedAgent", true);
      answer.put("addedAgentWx", state.addedAgentWx.getOrDefault(uid, false));
      answer.put("wxWcId", wx.wcId);
      answer.put("wxNickName", wx.nickName);
      answer.put("wxHeadUrl", wx.headUrl);
      answer.put("agentName", seller.bindAgentName);
      answer.put("phone", wx.phone);
      return answer;
    });
  }

  static Long ownerOf(GoodsEndpoints.State goods, String code) {
    for (Map.Entry<Long, List<GoodsEndpoints.Code>> e : goods.codes.entrySet()) {
      for (GoodsEndpoints.Code c : e.getValue()) if (c.code.equals(code)) return e.getKey();
    }
    return null;
  }

  static GoodsEndpoints.Code codeOf(GoodsEndpoints.State goods, long owner, String code) {
    for (GoodsEndpoints.Code c : goods.codes(owner)) if (c.code.equals(code)) return c;
    return null;
  }

  static String nick(AccountEndpoints.State accounts, long uid) {
    return accounts.profile(uid).getOrDefault("nick", "用户" + uid);
  }
}
