/*
 * The stand-in server's assistant endpoints: the seller's figures and level (profile tab), the
 * conversations, user chats, system notices, the agent's centre and the gold groups (message
 * tab), each kept per seller.
 */
package com.cymerio.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AssistantEndpoints {

  /** A seller's figures; amounts in fen. */
  public static final class Seller {
    public int grade = 1;
    public int stage = 30;
    public int totalmi;
    public int premi;
    public int ownmi;
    public int todaymi;
    public int ordercount;
    public int orders;
    public int todayorders;
    public int point;
    public String bindAgentId = "";
    public String bindAgentName = "";
    public String consultWx = "";
    public boolean agentOwner;
    /** False for a Xiaoqian (no seller); frozen, until frozenUntil, after a failed appraisal. */
    public boolean seller = true;
    public boolean frozen;
    public String frozenUntil = "";
    public int invitedSellers;
    public int formalInvitedSellers;
    public int codes;
    public int groupMembers;
  }

  /** A user chat of a seller; the last message's time in seconds. */
  public static final class Chat {
    public final String uid;
    public final String nick;
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public int unread;

    Chat(String uid, String nick) {
      this.uid = uid;
      this.nick = nick;
    }
  }

  /** A gold group: its messages in the order they were sent and its members. */
  public static final class Group {
    public final long id;
    public final String name;
    public final long agentId;
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public final List<Map<String, Object>> members = new ArrayList<>();
    public int unread;

    Group(long id, String name, long agentId) {
      this.id = id;
      this.name = name;
      this.agentId = agentId;
    }
  }

  public static final class State {
    final Map<Long, Seller> sellers = new HashMap<>();
    final Map<Long, List<Chat>> chats = new HashMap<>();
    final Map<Long, List<Map<String, Object>>> notices = new HashMap<>();
    final Map<Long, Integer> readNotices = new HashMap<>();
    final Map<Long, Integer> filterTypes = new HashMap<>();
    final Map<Long, String> agentNames = new HashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Long> groupOfSeller = new HashMap<>();
    final Map<Long, List<Map<String, Object>>> agentMessages = new HashMap<>();
    long nextId = 1;
    long clock = 1_700_000_000L;

    public Seller seller(long uid) {
      return sellers.computeIfAbsent(uid, k -> new Seller());
    }

    /** A message from a user to the seller, as the newest of their chat. */
    public Chat receiveMessage(long seller, String uid, String nick, String text) {
      List<Chat> list = chats.computeIfAbsent(seller, k -> new ArrayList<>());
      Chat chat = list.stream().filter(c -> c.uid.equals(uid)).findFirst().orElse(null);
      if (chat == null) {
        chat = new Chat(uid, nick);
      } else {
        list.remove(chat);
      }
      list.add(0, chat);
      Map<String, Object> msg = new LinkedHashMap<>();
      msg.put("id", nextId++);
      msg.put("type", 0);
      msg.put("uid", uid);
      msg.put("nick", nick);
      msg.put("avatar", "");
      msg.put("title", text);
      msg.put("createtime", String.valueOf(++clock));
      msg.put("content", text);
      msg.put("allycommission", 0);
      chat.messages.add(msg);
      chat.unread++;
      return chat;
    }

    public Chat chat(long seller, String uid) {
      return chats.getOrDefault(seller, List.of()).stream().filter(c -> c.uid.equals(uid)).findFirst().orElse(null);
    }

    public void addNotice(long seller, String title, String text) {
      Map<String, Object> notice = new LinkedHashMap<>();
      notice.put("id", nextId++);
      notice.put("userid", String.valueOf(seller));
      notice.put("title", title);
      notice.put("text", text);
      notice.put("imgurl", "");
      notice.put("createtime", ++clock);
      notice.put("imglink", "");
      notice.put("type", 3);
      notices.computeIfAbsent(seller, k -> new ArrayList<>()).add(0, notice);
    }

    /** Binds the seller to an agent; the agent's conversation appears first in the list. */
    public void bindAgent(long seller, long agentId, String agentName) {
      Seller s = seller(seller);
      s.bindAgentId = String.valueOf(agentId);
      s.bindAgentName = agentName;
      agentNames.put(agentId, agentName);
    }

    public Group addGroup(long agentId, String name) {
      Group group = new Group(nextId++, name, agentId);
      groups.put(group.id, group);
      return group;
    }

    public void joinGroup(long seller, Group group, String nick) {
      groupOfSeller.put(seller, group.id);
      Map<String, Object> member = new LinkedHashMap<>();
      member.put("id", seller);
      member.put("nickName", nick);
      member.put("avatarUrl", "");
      group.members.add(member);
    }

    public void postToGroup(Group group, String nick, String title) {
      Map<String, Object> msg = new LinkedHashMap<>();
      msg.put("msgId", nextId++);
      msg.put("msgType", 1);
      msg.put("groupId", group.id);
      msg.put("uid", "0");
      msg.put("nick", nick);
      msg.put("avatar", "");
      msg.put("title", title);
      msg.put("detail", title);
      msg.put("timestamp", ++clock);
      msg.put("groupName", group.name);
      group.messages.add(msg);
      group.unread++;
    }

    public void postFromAgent(long agentId, String title) {
      Map<String, Object> msg = new LinkedHashMap<>();
      msg.put("msgId", nextId++);
      msg.put("msgType", 1);
      msg.put("groupId", 0);
      msg.put("uid", "0");
      msg.put("nick", agentNames.getOrDefault(agentId, ""));
      msg.put("avatar", "");
      msg.put("title", title);
      msg.put("detail", title);
      msg.put("timestamp", ++clock);
      msg.put("groupName", "");
      agentMessages.computeIfAbsent(agentId, k -> new ArrayList<>()).add(msg);
    }

    public int filterType(long seller) {
      return filterTypes.getOrDefault(seller, 0);
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);

    server.register("seller/getsellerinfo", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Seller s = state.seller(uid);
      Map<String, Object> seller = new LinkedHashMap<>();
      seller.put("sellerid", String.valueOf(uid));
      seller.put("grade", s.grade);
      seller.put("stage", s.stage);
      seller.put("totalmi2", s.totalmi);
      seller.put("premi", s.premi);
      seller.put("ownmi", s.ownmi);
      seller.put("agentid", s.bindAgentId);
      seller.put("point", s.point);
      seller.put("ordercount", s.ordercount);
      seller.put("todaymi", s.todaymi);
      seller.put("orders", s.orders);
      seller.put("todayorders", s.todayorders);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("seller", seller);
      return answer;
    });
    server.register("agent/v2CheckSellerStatus", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Seller s = state.seller(uid);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("isAgentOwner", s.agentOwner ? "1" : "0");
      answer.put("isSeller", s.seller ? "1" : "0");
      answer.put("bindTime", 0);
      answer.put("stage", s.stage);
      answer.put("isFrozen", s.frozen ? "1" : "0");
      answer.put("frozenUntil", s.frozenUntil);
      answer.put("managedAgentName", s.agentOwner ? s.bindAgentName : "");
      answer.put("bindAgentName", s.bindAgentName);
      answer.put("consultWx", s.consultWx);
      answer.put("bindAgentId", s.bindAgentId);
      return answer;
    });
    server.register("seller/getOperationCenterData", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Seller s = state.seller(uid);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("invitedSellers", s.invitedSellers);
      answer.put("formalInvitedSellers", s.formalInvitedSellers);
      answer.put("codes", s.codes);
      answer.put("zc", 0);
      answer.put("groupMembers", s.groupMembers);
      answer.put("agentSellers", 0);
      return answer;
    });
    server.register("seller/checkseller", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      String buyer = call.param("uid");
      boolean chatted = state.chats.getOrDefault(uid, List.of()).stream().anyMatch(c -> c.uid.equals(buyer));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("mybuyer", chatted ? 1 : 0);
      return answer;
    });

    server.register("msg/querysummsg", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Chat chat : state.chats.getOrDefault(uid, List.of())) {
        Map<String, Object> last = chat.messages.get(chat.messages.size() - 1);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", chat.uid);
        row.put("nick", chat.nick);
        row.put("avatar", "");
        row.put("msgtips", last.get("content"));
        row.put("createtime", last.get("createtime"));
        row.put("needread", chat.unread);
        row.put("redmsg", chat.unread > 0 ? 1 : 0);
        rows.add(row);
      }
      return page(rows, call, "data", 1, 0);
    });
    server.register("msg/queryusermsg", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      String other = call.param("uid");
      Chat chat = state.chats.getOrDefault(uid, List.of()).stream().filter(c -> c.uid.equals(other)).findFirst().orElse(null);
      if (chat == null) return StandInServer.error(404, "no such chat");
      chat.unread = 0;
      List<Map<String, Object>> newestFirst = new ArrayList<>(chat.messages);
      Collections.reverse(newestFirst);
      Map<String, Object> answer = page(newestFirst, call, "data", 1, 0);
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> data = (List<Map<String, Object>>) answer.get("data");
      Collections.reverse(data);
      return answer;
    });
    server.register("msg/querysystemmsg", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> all = state.notices.getOrDefault(uid, List.of());
      int unread = all.size() - state.readNotices.getOrDefault(uid, 0);
      Map<String, Object> answer = page(all, call, "msglist", 1, 0);
      answer.put("total", unread);
      if (Integer.parseInt(orDefault(call.param("pageSize"), "20")) > 1) state.readNotices.put(uid, all.size());
      return answer;
    });
    server.register("agent/getAgentConversation", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Seller s = state.seller(uid);
      if (s.bindAgentId.isEmpty()) return StandInServer.error(20015, "no agent");
      List<Map<String, Object>> msgs = state.agentMessages.getOrDefault(Long.parseLong(s.bindAgentId), List.of());
      Map<String, Object> last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("msgId", last == null ? 0 : last.get("msgId"));
      answer.put("agentId", s.bindAgentId);
      answer.put("uptime", last == null ? 0 : last.get("timestamp"));
      answer.put("agentName", s.bindAgentName);
      answer.put("agentAvatar", "");
      answer.put("msgtips", last == null ? "" : last.get("title"));
      Long groupId = state.groupOfSeller.get(uid);
      answer.put("groupId", groupId == null ? "" : String.valueOf(groupId));
      answer.put("groupName", groupId == null ? "" : state.groups.get(groupId).name);
      answer.put("needread", 0);
      answer.put("title", s.bindAgentName);
      return answer;
    });
    server.register("agent/getMsgFilterType", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Seller s = state.seller(uid);
      Long groupId = state.groupOfSeller.get(uid);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("type", state.filterType(uid));
      answer.put("groupId", groupId);
      answer.put("groupName", groupId == null ? null : state.groups.get(groupId).name);
      answer.put("groupAvatar", null);
      answer.put("agentId", s.bindAgentId.isEmpty() ? 0 : Long.parseLong(s.bindAgentId));
      answer.put("agentName", s.bindAgentName);
      answer.put("agentAvatar", null);
      answer.put("isOwner", s.agentOwner);
      return answer;
    });
    server.register("agent/updateMsgFilterType", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      int type = Integer.parseInt(call.param("type"));
      if (type < 0 || type > 2 || (type == 2 && !state.seller(uid).agentOwner)) return StandInServer.error(400, "bad type");
      state.filterTypes.put(uid, type);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("result", 1);
      return answer;
    });
    server.register("agent/listGroupConversations", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      long agentId = Long.parseLong(call.param("agentId"));
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Group group : state.groups.values()) {
        if (group.agentId != agentId) continue;
        Map<String, Object> last = group.messages.isEmpty() ? null : group.messages.get(group.messages.size() - 1);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("groupId", group.id);
        row.put("groupName", group.name);
        row.put("groupAvatar", "");
        row.put("msgtips", last == null ? "" : last.get("title"));
        row.put("uptime", last == null ? 0 : last.get("timestamp"));
        row.put("needread", group.unread);
        row.put("redmsg", group.unread > 0 ? 1 : 0);
        rows.add(row);
      }
      return page(rows, call, "msgs", "1", "0");
    });
    server.register("seller/querygroupmsgV1", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> all;
      if (call.param("groupId") != null) {
        Group group = state.groups.get(Long.parseLong(call.param("groupId")));
        if (group == null) return StandInServer.error(404, "no such group");
        group.unread = 0;
        all = group.messages;
      } else {
        all = state.agentMessages.getOrDefault(Long.parseLong(call.param("agentId")), List.of());
      }
      List<Map<String, Object>> newestFirst = new ArrayList<>(all);
      Collections.reverse(newestFirst);
      return page(newestFirst, call, "msgs", "1", "0");
    });
    server.register("seller/listGroupMembers", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Group group = state.groups.get(Long.parseLong(call.param("groupId")));
      if (group == null) return StandInServer.error(404, "no such group");
      return page(group.members, call, "members", "1", "0");
    });
    server.register("seller/getGroupsAndMembersCount", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Group group = state.groups.get(Long.parseLong(call.param("groupId")));
      if (group == null) return StandInServer.error(404, "no such group");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("groups", 1);
      answer.put("members", group.members.size());
      return answer;
    });
  }

  /** One page of rows from offset lastCursor; lastCursor of the answer is the next offset. */
  static Map<String, Object> page(List<Map<String, Object>> rows, StandInServer.Call call, String field, Object more, Object none) {
    int from = (int) Long.parseLong(orDefault(call.param("lastCursor"), "0"));
    int size = Integer.parseInt(orDefault(call.param("pageSize"), "20"));
    int to = Math.min(rows.size(), from + size);
    Map<String, Object> answer = StandInServer.ok();
    answer.put(field, from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, to)));
    answer.put("hasMore", to < rows.size() ? more : none);
    answer.put("lastCursor", to);
    return answer;
  }

  static String orDefault(String value, String fallback) {
    return value == null || value.isEmpty() ? fallback : value;
  }
}
