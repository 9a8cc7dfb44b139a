/*
 * The stand-in server's endpoints for moments: the moments scheduled per WeChat account and send
 * slot with their recipients, approval and the visible-user count, those the app creates and its
 * text edits; the female moments and their publish task; the sample texts and their post to WeChat
 * moments; authors and following. Goods come from GoodsEndpoints' catalogue, contacts from
 * FeedEndpoints.
 */
package com.cymerio.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class MomentsEndpoints {

  private static final Gson GSON = new Gson();
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  /** One moment scheduled for a WeChat account at a send slot; recipients as the app stores them. */
  public static final class Moment {
    public final String id;
    public final String zcId;
    public final String wxId;
    public final String sendTime;
    public final String author;
    public String desc;
    public final List<Integer> spuIds;
    /** The pictures as the app sent them; null gives the first picture of each goods. */
    public JsonElement goods;
    public int confirm;
    public String touser = "";
    public String tolabel = "";
    public String tousertitle = "";

    Moment(String id, String wxId, String sendTime, String author, String desc, Integer... spuIds) {
      this.id = id;
      this.zcId = "zc-" + id;
      this.wxId = wxId;
      this.sendTime = sendTime;
      this.author = author;
      this.desc = desc;
      this.spuIds = List.of(spuIds);
    }
  }

  public static final class State {
    public final Map<String, String[]> authors = new LinkedHashMap<>();
    public final List<Moment> moments = new ArrayList<>();
    public final List<Moment> femaleMoments = new ArrayList<>();
    public final List<Moment> samples = new ArrayList<>();
    /** Followees per follower uid. */
    public final Map<Long, Set<String>> follows = new LinkedHashMap<>();
    /** The bodies of recommend/femaletask and wx/bindwx, in order. */
    public final List<JsonObject> femaleTasks = new ArrayList<>();
    public final List<JsonObject> snsPosts = new ArrayList<>();

    State(FeedEndpoints.State feed) {
      authors.put("a1", new String[] {"美美", "/img/a1.png"});
      authors.put("a2", new String[] {"阿强", "/img/a2.png"});
      String first = LocalDateTime.now().plusDays(1).withHour(10).withMinute(0).withSecond(0).withNano(0).format(TIME);
      String second = LocalDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0).format(TIME);
      moments.add(recipients(feed, new Moment("m1", "wx_seller", first, "a1", "早安，今天上新纯棉T恤", 101), "u1", "u2"));
      moments.add(recipients(feed, new Moment("m2", "wx_seller", first, "a2", "夏天就穿运动短裤", 103), "u3"));
      moments.add(recipients(feed, new Moment("m3", "wx_seller", second, "a1", "午后来件棉麻衬衫", 102), "u1"));
      femaleMoments.add(new Moment("f1", "", "", "a1", "女神的周末穿搭", 101, 102));
      femaleMoments.add(new Moment("f2", "", "", "a2", "约会就穿这一套", 103));
      samples.add(new Moment("s1", "", "", "", "早安文案：新的一天从一件好T恤开始", 101));
      samples.add(new Moment("s2", "", "", "", "晚安文案：短裤清凉一夏", 103));
    }

    public String first() {
      return moments.get(0).sendTime;
    }

    public Moment moment(String id) {
      for (Moment m : moments) if (m.id.equals(id)) return m;
      return null;
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, () -> new State(FeedEndpoints.state(server)));
  }

  /** Gives a moment recipients from the contacts, stored as the app writes them. */
  static Moment recipients(FeedEndpoints.State feed, Moment moment, String... ids) {
    List<Map<String, Object>> source = new ArrayList<>();
    Map<String, List<String>> tagMap = new LinkedHashMap<>();
    List<String> names = new ArrayList<>();
    for (FeedEndpoints.Contact c : feed.contacts) {
      if (!List.of(ids).contains(c.id)) continue;
      Map<String, Object> user = new LinkedHashMap<>();
      user.put("id", c.id);
      user.put("name", c.name);
      user.put("tags", String.join(",", c.tags));
      source.add(user);
      names.add(c.name);
      for (String tag : c.tags) tagMap.computeIfAbsent(tag, k -> new ArrayList<>()).add(c.id);
    }
    Map<String, Object> label = new LinkedHashMap<>();
    label.put("source", source);
    label.put("tagMap", tagMap);
    moment.touser = String.join(";", ids);
    moment.tolabel = GSON.toJson(label);
    moment.tousertitle = String.join(",", names);
    return moment;
  }

  static void install(StandInServer server) {
    State state = state(server);
    GoodsEndpoints.State catalogue = GoodsEndpoints.state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);

    server.register("recommend/recommendlist", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      String wxId = orEmpty(call.param("wxid"));
      String sendTime = orEmpty(call.param("sendtime"));
      List<Map<String, Object>> contents = new ArrayList<>();
      Set<String> authorIds = new LinkedHashSet<>();
      int confirmed = 0;
      for (Moment m : state.moments) {
        if (!m.wxId.equals(wxId) || !m.sendTime.equals(sendTime)) continue;
        contents.add(content(server, catalogue, m));
        authorIds.add(m.author);
        if (m.confirm != 0) confirmed++;
      }
      List<Map<String, Object>> timeline = new ArrayList<>();
      if (!contents.isEmpty()) {
        Map<String, Object> slot = new LinkedHashMap<>();
        slot.put("contents", contents);
        slot.put("period", sendTime);
        slot.put("totalConfirm", confirmed);
        slot.put("totalSend", contents.size());
        LocalDateTime at = LocalDateTime.parse(sendTime, TIME);
        slot.put("recently", at.isAfter(LocalDateTime.now()) && at.isBefore(LocalDateTime.now().plusMinutes(30)) ? 1 : 0);
        timeline.add(slot);
      }
      List<Map<String, Object>> authors = new ArrayList<>();
      for (String uid : authorIds) {
        String[] a = state.authors.get(uid);
        if (a == null) continue;
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("uid", uid);
        author.put("nick", a[0]);
        author.put("avatar", server.url() + a[1]);
        authors.add(author);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("timeline", timeline);
      answer.put("authors", GSON.toJson(authors));
      return answer;
    });

    // Without recId a new moment for the WeChat id and send time, with recId a moment's new text and
    // pictures; zcContent is {"content":{"goods":[...]},"desc":...} packed into a string.
    server.register("recommend/newrecommend", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      String wxId = body.has("id") ? body.get("id").getAsString() : "";
      if (wxId.isEmpty()) return StandInServer.error(400, "no wx id");
      JsonObject content = JsonParser.parseString(body.get("zcContent").getAsString()).getAsJsonObject();
      Moment m;
      if (body.has("recId")) {
        m = state.moment(body.get("recId").getAsString());
        if (m == null) return commonResult(1, "no such moment");
      } else {
        m = new Moment("m" + (state.moments.size() + 1), wxId, body.get("sendtime").getAsString(), "", "");
        m.touser = body.get("toUser").getAsString();
        m.tolabel = body.get("toLabel").getAsString();
        m.tousertitle = body.get("toUserTitle").getAsString();
        state.moments.add(m);
      }
      m.desc = content.get("desc").getAsString();
      m.goods = content.getAsJsonObject("content").get("goods");
      return commonResult(0, "ok");
    });

    server.register("recommend/recommendop", call -> {
      Moment m = state.moment(orEmpty(call.param("rec_id")));
      int op = Integer.parseInt(orEmpty(call.param("op_type")).isEmpty() ? "0" : call.param("op_type"));
      if (m == null || (op != 1 && op != 2)) return commonResult(1, "no such moment");
      m.confirm = op;
      return commonResult(0, "ok");
    });

    server.register("recommend/recusercount", call -> {
      String wxId = orEmpty(call.param("id"));
      String sendTime = orEmpty(call.param("sendtime"));
      Set<String> users = new LinkedHashSet<>();
      TreeSet<String> later = new TreeSet<>();
      for (Moment m : state.moments) {
        if (!m.wxId.equals(wxId)) continue;
        if (m.sendTime.equals(sendTime)) {
          for (String u : m.touser.split(";")) if (!u.isEmpty()) users.add(u);
        } else if (m.sendTime.compareTo(sendTime) > 0) {
          later.add(m.sendTime);
        }
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("count", users.size());
      answer.put("next", later.isEmpty() ? "" : later.first());
      return answer;
    });

    server.register("recommend/recommendtouser", call -> {
      Moment m = state.moment(orEmpty(call.param("rec_id")));
      if (m == null) return StandInServer.error(404, "no such moment");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("touser", m.touser);
      answer.put("tolabel", m.tolabel);
      answer.put("tousertitle", m.tousertitle);
      return answer;
    });

    server.register("recommend/updaterecommendtouser", call -> {
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      Moment m = state.moment(body.get("rec_id").getAsString());
      if (m == null) return commonResult(1, "no such moment");
      m.touser = body.get("touser").getAsString();
      m.tolabel = body.get("tolabel").getAsString();
      m.tousertitle = body.get("tousertitle").getAsString();
      return commonResult(0, "ok");
    });

    server.register("recommend/getRecommendSample", call -> {
      List<Map<String, Object>> contents = new ArrayList<>();
      for (Moment m : state.femaleMoments) contents.add(content(server, catalogue, m));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("contents", contents);
      return answer;
    });

    server.register("recommend/femaletask", call -> {
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      String zcId = body.get("zcid").getAsString();
      boolean known = state.femaleMoments.stream().anyMatch(m -> m.zcId.equals(zcId));
      Map<String, Object> answer = StandInServer.ok();
      if (known && !body.get("groupUser").getAsString().isEmpty()) {
        state.femaleTasks.add(body);
        answer.put("result", 0);
      } else {
        answer.put("result", 1);
      }
      return answer;
    });

    server.register("udb/getzcsample", call -> {
      List<Map<String, Object>> samples = new ArrayList<>();
      for (Moment m : state.samples) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("goods", pictures(server, catalogue, m));
        Map<String, Object> sample = new LinkedHashMap<>();
        sample.put("desc", m.desc);
        sample.put("content", content);
        samples.add(sample);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("samples", samples);
      return answer;
    });

    server.register("wx/bindwx", call -> {
      JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
      if (body.get("id").getAsString().isEmpty()) return StandInServer.error(400, "no wx id");
      state.snsPosts.add(body);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("id", "sns-" + state.snsPosts.size());
      answer.put("userName", body.get("id").getAsString());
      answer.put("createTime", LocalDateTime.now().format(TIME));
      answer.put("objectDesc", body.get("content").getAsString());
      return answer;
    });

    server.register("udb/addfollow", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      String followee = orEmpty(call.param("followee"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      if (!state.authors.containsKey(followee)) return commonResult(1, "no such user");
      state.follows.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(followee);
      return commonResult(0, "ok");
    });

    server.register("udb/followstatus", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("status", state.follows.getOrDefault(uid, Set.of()).contains(orEmpty(call.param("followee"))) ? 1 : 0);
      return answer;
    });
  }

  private static Map<String, Object> content(StandInServer server, GoodsEndpoints.State catalogue, Moment m) {
    Map<String, Object> goods = new LinkedHashMap<>();
    goods.put("goods", m.goods != null ? m.goods : pictures(server, catalogue, m));
    Map<String, Object> c = new LinkedHashMap<>();
    c.put("id", m.id);
    c.put("zcId", m.zcId);
    c.put("author", m.author);
    c.put("desc", m.desc);
    c.put("goods", GSON.toJson(goods));
    c.put("fromuser", "");
    c.put("touserTitle", m.tousertitle);
    c.put("createTime", m.sendTime);
    c.put("confirm", m.confirm);
    c.put("status", 0);
    return c;
  }

  /** The first picture of each goods of a moment, tagged with its spu id. */
  private static List<Map<String, Object>> pictures(StandInServer server, GoodsEndpoints.State catalogue, Moment m) {
    List<Map<String, Object>> list = new ArrayList<>();
    for (int spuId : m.spuIds) {
      GoodsEndpoints.Product g = catalogue.product(spuId);
      if (g == null) continue;
      Map<String, Object> p = new LinkedHashMap<>();
      p.put("imageUrl", server.url() + g.pictures.get(0));
      p.put("spuId", String.valueOf(spuId));
      list.add(p);
    }
    return list;
  }

  private static Map<String, Object> commonResult(int code, String msg) {
    Map<String, Object> answer = StandInServer.ok();
    answer.put("code", code);
    answer.put("msg", msg);
    return answer;
  }

  private static List<String> urls(StandInServer server, List<String> paths) {
    List<String> urls = new ArrayList<>();
    for (String p : paths) urls.add(server.url() + p);
    return urls;
  }

  private static String orEmpty(String value) {
    return value == null ? "" : value;
  }
}
