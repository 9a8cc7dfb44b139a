/*
 * The stand-in server's login endpoints (LoginApi): SMS codes, phone login, logout. Codes are
 * "sent" by keeping them in the server's state, where a test reads them as the phone would.
 */
package com.cymerio.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AuthEndpoints {

  /** Users, sessions and the SMS codes sent. */
  public static final class State {
    final Map<String, Long> uidByPhone = new HashMap<>();
    final Map<String, Long> uidByToken = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsSentAt = new HashMap<>();
    final Random random = new Random();
    long nextUid = 10001;

    /** The last code sent to a phone, as its owner would read it. */
    public String smsCode(String phone) {
      return smsCodes.get(phone);
    }

    /** The user a token belongs to, or null. */
    public Long uidOf(String token) {
      return uidByToken.get(token);
    }
  }

  static final long SMS_INTERVAL_MS = 60_000;

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    server.register("auth/smscode", call -> sendSms(state, call.param("mobile_phone")));
    server.register("udb/bindphonecode", call -> {
      Map<String, Object> answer = sendSms(state, call.param("mobile_phone"));
      answer.put("code", answer.get("errcode"));
      return answer;
    });
    server.register("auth/login", call -> {
      String phone = call.param("mobile_phone");
      String code = call.param("sms_code");
      if (!isMobile(phone)) return StandInServer.error(10001, "手机号码不合法");
      if (code == null || !code.equals(state.smsCodes.get(phone))) return StandInServer.error(10003, "验证码错误");
      state.smsCodes.remove(phone);
      boolean signup = !state.uidByPhone.containsKey(phone);
      long uid = state.uidByPhone.computeIfAbsent(phone, p -> state.nextUid++);
      return session(state, uid, phone, signup);
    });
    server.register("auth/logout", call -> {
      state.uidByToken.remove(call.header("X-Auth-Token"));
      return StandInServer.ok();
    });
  }

  static Map<String, Object> session(State state, long uid, String phone, boolean signup) {
    String token = UUID.randomUUID().toString();
    state.uidByToken.put(token, uid);
    Map<String, Object> answer = StandInServer.ok();
    answer.put("authToken", token);
    answer.put("uid", String.valueOf(uid));
    answer.put("bindwx", 0);
    answer.put("phone", phone == null ? "" : phone);
    answer.put("signup", signup);
    return answer;
  }

  static Map<String, Object> sendSms(State state, String phone) {
    if (!isMobile(phone)) return StandInServer.error(10001, "手机号码不合法");
    long now = System.currentTimeMillis();
    Long last = state.smsSentAt.get(phone);
    if (last != null && now - last < SMS_INTERVAL_MS) return StandInServer.error(10002, "操作太频繁，请稍候再试");
    state.smsSentAt.put(phone, now);
    state.smsCodes.put(phone, String.format("%06d", state.random.nextInt(1_000_000)));
    return StandInServer.ok();
  }

  static boolean isMobile(String phone) {
    return phone != null && phone.matches("1\\d{10}");
  }
}
