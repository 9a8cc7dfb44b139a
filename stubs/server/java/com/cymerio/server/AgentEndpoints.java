/*
 * The stand-in server's assistant-robot endpoints: the seller's cloud-WeChat accounts and their QR
 * login (with the QR code's picture, /qrcode/<session>.png), the growth and daily tasks with the
 * recommendation figures they read, and joining an agent (the catalogue, binding, the visitor
 * count and the stage pop-ups), each kept per seller.
 */
package com.cymerio.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AgentEndpoints {

  /** A cloud-WeChat account of a seller; flags as the app reads them (1 = yes). */
  public static final class Account {
    public final String id;
    public String nickName;
    public String headUrl = "";
    public int online;
    public int authorized;
    public int binded;

    Account(String id, String nickName) {
      this.id = id;
      this.nickName = nickName;
    }
  }

  /** A task of a seller; finishtime 0 = open. */
  public static final class Task {
    public final int taskid;
    public int finishtime;
    public int num;
    public int point;
    public final List<Map<String, Object>> ulist = new ArrayList<>();

    Task(int taskid) {
      this.taskid = taskid;
    }
  }

  /** An agent ("千盟") a seller can join. */
  public static final class Agent {
    public final long id;
    public final String name;
    public final String consultWx;
    public int sellers;

    Agent(long id, String name, String consultWx, int sellers) {
      this.id = id;
      this.name = name;
      this.consultWx = consultWx;
      this.sellers = sellers;
    }
  }

  /** A QR login waiting to be scanned; the account it logs in once scanned. */
  static final class QrLogin {
    final long uid;
    final String wxId;
    Account scanned;

    QrLogin(long uid, String wxId) {
      this.uid = uid;
      this.wxId = wxId;
    }
  }

  public static final class State {
    final Map<Long, List<Account>> accounts = new HashMap<>();
    final Map<String, QrLogin> qrLogins = new HashMap<>();
    final Map<Long, Map<Integer, Task>> tasks = new HashMap<>();
    /** Recommendation figures per cloud-WeChat id: confirm, success, total, recsuccess. */
    final Map<String, int[]> recStats = new HashMap<>();
    final Map<Long, Integer> visitors = new HashMap<>();
    final Map<Long, int[]> stagePopups = new HashMap<>();
    final List<Agent> agents = new ArrayList<>();
    public String popupBackground = "";
    public String popupButtonText = "";
    long nextId = 1;

    State() {
      agents.add(new Agent(7, "星河千盟", "xinghe_wx", 120));
      agents.add(new Agent(8, "晨光千盟", "chenguang_wx", 45));
    }

    public List<Account> accounts(long uid) {
      return accounts.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** A bound account of the seller, offline until it logs in again. */
    public Account addAccount(long uid, String id, String nickName) {
      Account account = new Account(id, nickName);
      account.binded = 1;
      account.authorized = 1;
      accounts(uid).add(account);
      return account;
    }

    /** The phone's WeChat scans the QR code of that login session, as that WeChat user. */
    public synchronized void scan(String session, String wxId, String nickName) {
      QrLogin login = qrLogins.get(session);
      List<Account> own = accounts(login.uid);
      Account account = own.stream().filter(a -> a.id.equals(wxId)).findFirst().orElse(null);
      if (account == null) {
        account = new Account(wxId, nickName);
        own.add(0, account);
      }
      account.online = 1;
      account.authorized = 1;
      account.binded = 1;
      login.scanned = account;
      notifyAll();
    }

    /** The newest QR login session's id, or null. */
    public synchronized String lastSession() {
      String last = null;
      for (String id : qrLogins.keySet()) last = id;
      return last;
    }

    public Map<Integer, Task> tasks(long uid) {
      return tasks.computeIfAbsent(uid, k -> {
        Map<Integer, Task> all = new LinkedHashMap<>();
        for (int id = 1001; id <= 1006; id++) all.put(id, new Task(id));
        for (int id = 2001; id <= 2007; id++) all.put(id, new Task(id));
        return all;
      });
    }

    public Task finishTask(long uid, int taskid, int seconds) {
      Task task = tasks(uid).get(taskid);
      task.finishtime = seconds;
      return task;
    }

    public void recStat(String wxId, int confirm, int success, int total, int recsuccess) {
      recStats.put(wxId, new int[] {confirm, success, total, recsuccess});
    }

    public void visitors(long uid, int num) {
      visitors.put(uid, num);
    }

    /** A pop-up the seller is shown on the next check, until it is reported. */
    public void stagePopup(long uid, int type, int code) {
      stagePopups.put(uid, new int[] {type, code});
    }

    public Agent agent(long id) {
      return agents.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  /** Binds the seller to the agent: the seller's state names the agent and its WeChat, the agent counts one seller more. */
  static void bind(AssistantEndpoints.State assistant, long uid, Agent agent) {
    assistant.bindAgent(uid, agent.id, agent.name);
    assistant.seller(uid).consultWx = agent.consultWx;
    agent.sellers++;
  }

  private static Map<String, Object> accountJson(Account a) {
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("id", a.id);
    json.put("nickName", a.nickName);
    json.put("headUrl", a.headUrl);
    json.put("online", a.online);
    json.put("authorized", a.authorized);
    json.put("binded", a.binded);
    return json;
  }

  private static Map<String, Object> loginResult(Account a) {
    Map<String, Object> answer = StandInServer.ok();
    answer.put("code", 0);
    answer.put("message", "ok");
    answer.put("id", a.id);
    answer.put("nickName", a.nickName);
    answer.put("headUrl", a.headUrl);
    return answer;
  }

  private static Map<String, Object> taskList(State state, long uid, int from, int to) {
    List<Map<String, Object>> list = new ArrayList<>();
    for (Task t : state.tasks(uid).values()) {
      if (t.taskid < from || t.taskid > to) continue;
      Map<String, Object> json = new LinkedHashMap<>();
      json.put("sellerid", String.valueOf(uid));
      json.put("taskid", t.taskid);
      json.put("finishtime", t.finishtime);
      json.put("num", t.num);
      json.put("point", t.point);
      json.put("ulist", t.ulist);
      list.add(json);
    }
    Map<String, Object> answer = StandInServer.ok();
    answer.put("tlist", list);
    return answer;
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    AssistantEndpoints.State assistant = AssistantEndpoints.state(server);

    server.register("wx/accountlist", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> list = new ArrayList<>();
      for (Account a : state.accounts(uid)) list.add(accountJson(a));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("accountList", list);
      return answer;
    });
    server.register("wx/login", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      String session;
      synchronized (state) {
        session = "qr" + state.nextId++;
        state.qrLogins.put(session, new QrLogin(uid, call.param("id") == null ? "" : call.param("id")));
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("id", session);
      answer.put("qrCodeUrl", server.url() + "/qrcode/" + session + ".png");
      return answer;
    });
    // The QR code of a login session: a picture drawn for its id.
    server.registerPrefix("/qrcode/", call -> {
      String session = call.path.substring("/qrcode/".length()).replaceFirst("\\.png$", "");
      synchronized (state) {
        if (!state.qrLogins.containsKey(session)) {
          return new StandInServer.Raw(404, "text/plain", ("no login session " + session).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
      }
      return new StandInServer.Raw(200, "image/png", StandInServer.png(session, 290, 290));
    });
    // Answers once the code is scanned, waiting up to 8 s (the app's read timeout is 10 s).
    server.register("wx/confirmlogin", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      synchronized (state) {
        QrLogin login = state.qrLogins.get(call.param("id"));
        if (login == null || login.uid != uid) return StandInServer.error(51003, "login session not found");
        long end = System.currentTimeMillis() + 8_000;
        while (login.scanned == null && System.currentTimeMillis() < end) {
          state.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        if (login.scanned == null) return StandInServer.error(51002, "qrcode not scanned");
        return loginResult(login.scanned);
      }
    });
    server.register("wx/secondlogin", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Account account = state.accounts(uid).stream().filter(a -> a.id.equals(call.param("id"))).findFirst().orElse(null);
      if (account == null || account.binded != 1) return StandInServer.error(1001, "scan the qrcode to log in");
      account.online = 1;
      return loginResult(account);
    });
    server.register("wx/clearwx", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      state.accounts(uid).stream().filter(a -> a.id.equals(call.param("id"))).forEach(a -> a.online = 0);
      return StandInServer.ok();
    });

    server.register("seller/queryoncetask", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      return taskList(state, uid, 1001, 1006);
    });
    server.register("seller/queryregulartask", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      return taskList(state, uid, 2001, 2007);
    });
    server.register("recommend/queryrecstat", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      int[] s = state.recStats.getOrDefault(call.param("id"), new int[4]);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("confirm", s[0]);
      answer.put("success", s[1]);
      answer.put("total", s[2]);
      answer.put("recsuccess", s[3]);
      return answer;
    });
    server.register("wx/rectagcount", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("count", 0);
      answer.put("tagArray", List.of());
      answer.put("userArray", List.of());
      return answer;
    });

    server.register("agent/configListRecommendedAgents", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      List<Map<String, Object>> list = new ArrayList<>();
      for (Agent a : state.agents) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", a.id);
        json.put("name", a.name);
        json.put("icon", "");
        json.put("sellers", a.sellers);
        list.add(json);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("data", list);
      return answer;
    });
    server.register("agent/v2BindAgent", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Agent agent = state.agent(Long.parseLong(call.param("agentId")));
      if (agent == null) return StandInServer.error(20012, "agent not found");
      if (!assistant.seller(uid).bindAgentId.isEmpty()) return StandInServer.error(20011, "already bound");
      bind(assistant, uid, agent);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("result", "1");
      answer.put("consultWx", agent.consultWx);
      return answer;
    });
    server.register("agent/configListAppPopups", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("background", state.popupBackground);
      answer.put("buttonText", state.popupButtonText);
      return answer;
    });
    server.register("seller/visitornum", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Map<String, Object> answer = StandInServer.ok();
      answer.put("num", state.visitors.getOrDefault(uid, 0));
      return answer;
    });
    server.register("seller/listStagePopups", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      int[] popup = state.stagePopups.get(uid);
      // A pop-up is shown until the app reports it (seller/reportStagePopupStatus, kept by the
      // invitations area).
      List<String> reports = IncomeInviteEndpoints.state(server).stageReports;
      synchronized (reports) {
        if (popup != null && reports.contains(uid + ":" + popup[1] + ":" + popup[0])) popup = null;
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("shouldPopUp", popup == null ? "0" : "1");
      answer.put("type", popup == null ? 0 : popup[0]);
      answer.put("code", popup == null ? 0 : popup[1]);
      return answer;
    });
  }
}
