/*
 * The stand-in server's login endpoints (LoginApi, BindUserApi): SMS codes, phone and WeChat
 * login, binding a phone or a WeChat identity, the seller flag, logout. SMS codes are "sent" by
 * keeping them in the server's state, where a test reads them as the phone would. WeChat's
 * authorization code stands for the WeChat user: the openid is derived from it.
 */
package com.cymerio.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Registers handlers on a StandInServer that all share one State per server, so a token issued by
 * auth/login, auth/wxlogin or a WeChat bind is what auth/bindwx, udb/bindphone and auth/logout
 * look up, and checkSms accepts only a code that sendSms stored earlier for the same phone, while
 * sendSms refuses a new code to a phone within SMS_INTERVAL_MS of the last.
 */
public final class AuthEndpoints {

  /** Users, sessions and the SMS codes sent. */
  public static final class State {
    final Map<String, Long> uidByPhone = new HashMap<>();
    final Map<String, Long> uidByOpenid = new HashMap<>();
    final Map<String, String> openidByAccessToken = new HashMap<>();
    final Map<Long, String> phoneByUid = new HashMap<>();
    final Map<Long, Boolean> sellers = new HashMap<>();
    final Map<String, Long> uidByToken = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsSentAt = new HashMap<>();
    final Random random = new Random();
    long nextUid = 10001;

    /** The last code sent to a phone, as its owner would read it. */
    public String smsCode(String phone) {
      return smsCodes.get(phone);
    }

    /** Makes a user a seller (or not), as the backend's seller records would. */
    public void setSeller(long uid, boolean seller) {
      sellers.put(uid, seller);
    }

    /** The user a phone belongs to, or null. */
    public Long uidOfPhone(String phone) {
      return uidByPhone.get(phone);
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
      Map<String, Object> refused = checkSms(state, phone, call.param("sms_code"));
      if (refused != null) return refused;
      boolean signup = !state.uidByPhone.containsKey(phone);
      return session(state, userOfPhone(state, phone), signup);
    });
    server.register("auth/wxaccesstoken", call -> {
      String code = call.param("code");
      if (code == null || code.isEmpty()) return StandInServer.error(10009, "微信授权失败");
      // Because the openid is a hash of the code, the same authorization code can be exchanged
      // again and gives the same openid with a fresh access token, whereas WeChat's own
      // authorization codes are single-use.
      String openid = "o" + Integer.toHexString(code.hashCode());
      String accessToken = UUID.randomUUID().toString();
      state.openidByAccessToken.put(accessToken, openid);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("accessToken", accessToken);
      answer.put("refreshToken", UUID.randomUUID().toString());
      answer.put("openid", openid);
      answer.put("newuser", !state.uidByOpenid.containsKey(openid));
      return answer;
    });
    server.register("auth/wxlogin", call -> {
      String openid = state.openidByAccessToken.get(call.param("access_token"));
      if (openid == null || !openid.equals(call.param("openid"))) return StandInServer.error(10011, "授权登录过期,请重新授权登录");
      Long uid = state.uidByOpenid.get(openid);
      String phone = call.param("mobile_phone");
      if (phone != null && !phone.isEmpty()) {
        Map<String, Object> refused = checkSms(state, phone, call.param("sms_code"));
        if (refused != null) return refused;
        Long owner = state.uidByPhone.get(phone);
        if (uid != null && owner != null && !owner.equals(uid)) return StandInServer.error(10012, "手机号码已被其他账号绑定");
        if (uid == null) uid = userOfPhone(state, phone);
        state.uidByOpenid.put(openid, uid);
        return session(state, uid, owner == null);
      }
      if (uid == null) return StandInServer.error(10013, "微信用户信息获取失败,请重新授权");
      return session(state, uid, false);
    });
    server.register("auth/bindwx", call -> {
      Long uid = state.uidByToken.get(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      return bindWx(state, uid, call.param("accessToken"));
    });
    server.register("auth/bindwxv2", call -> {
      String phone = call.param("mobile_phone");
      Map<String, Object> refused = checkSms(state, phone, call.param("sms_code"));
      if (refused != null) return refused;
      boolean signup = !state.uidByPhone.containsKey(phone);
      Map<String, Object> answer = bindWx(state, userOfPhone(state, phone), call.param("access_token"));
      if (answer.get("uid") != null) answer.put("signup", signup);
      return answer;
    });
    server.register("udb/bindphone", call -> {
      Long uid = state.uidByToken.get(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      String phone = call.param("mobile_phone");
      Map<String, Object> refused = checkSms(state, phone, call.param("sms_code"));
      if (refused == null) {
        Long owner = state.uidByPhone.get(phone);
        refused = owner != null && !owner.equals(uid) ? StandInServer.error(10012, "手机号码已被其他账号绑定") : null;
      }
      if (refused != null) return refused;
      state.uidByPhone.remove(state.phoneByUid.get(uid));
      state.uidByPhone.put(phone, uid);
      state.phoneByUid.put(uid, phone);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("code", 0);
      answer.put("msg", "ok");
      return answer;
    });
    server.register("auth/checkWhetherPhoneBound", call -> {
      Long uid = state.uidByPhone.get(call.param("phone"));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("bound", uid == null ? "0" : "1");
      answer.put("avatar", "");
      answer.put("name", uid == null ? "" : "用户" + uid);
      return answer;
    });
    server.register("auth/logout", call -> {
      state.uidByToken.remove(call.header("X-Auth-Token"));
      return StandInServer.ok();
    });
  }

  static Map<String, Object> session(State state, long uid, boolean signup) {
    String token = UUID.randomUUID().toString();
    state.uidByToken.put(token, uid);
    Map<String, Object> answer = StandInServer.ok();
    answer.put("authToken", token);
    answer.put("uid", String.valueOf(uid));
    answer.put("bindwx", state.uidByOpenid.containsValue(uid) ? 1 : 0);
    String phone = state.phoneByUid.get(uid);
    answer.put("phone", phone == null ? "" : phone);
    answer.put("signup", signup);
    return answer;
  }

  static long userOfPhone(State state, String phone) {
    Long uid = state.uidByPhone.get(phone);
    if (uid == null) {
      uid = state.nextUid++;
      state.uidByPhone.put(phone, uid);
      state.phoneByUid.put(uid, phone);
    }
    return uid;
  }

  static Map<String, Object> bindWx(State state, long uid, String accessToken) {
    String openid = state.openidByAccessToken.get(accessToken);
    if (openid == null) return StandInServer.error(10011, "授权登录过期,请重新授权登录");
    Long owner = state.uidByOpenid.get(openid);
    if (owner != null && owner != uid) return StandInServer.error(10018, "该微信已绑定其他账号");
    state.uidByOpenid.put(openid, uid);
    return session(state, uid, false);
  }

  /** Null when the phone is valid and the code is the one last sent to it (valid until the next one). */
  static Map<String, Object> checkSms(State state, String phone, String code) {
    if (!isMobile(phone)) return StandInServer.error(10001, "手机号码不合法");
    if (code == null || !code.equals(state.smsCodes.get(phone))) return StandInServer.error(10003, "验证码错误");
    return null;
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
