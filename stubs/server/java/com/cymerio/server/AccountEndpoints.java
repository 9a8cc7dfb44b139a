/*
 * The stand-in server's account endpoints: the profile (AccountApi), the address book
 * (AddressApi) and the real-name certification (CertifyApi), each kept per user.
 */
package com.cymerio.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccountEndpoints {

  static final Set<String> PROFILE_FIELDS = Set.of("nick", "profile", "avatar", "birthday", "sex");

  /** Profiles, addresses and certifications by user. */
  public static final class State {
    final Map<Long, Map<String, String>> profiles = new HashMap<>();
    final Map<Long, List<JsonObject>> addresses = new HashMap<>();
    final Map<Long, JsonObject> certifications = new HashMap<>();
    long nextAddressId = 1;

    public Map<String, String> profile(long uid) {
      return profiles.computeIfAbsent(uid, k -> new HashMap<>());
    }

    public List<JsonObject> addresses(long uid) {
      return addresses.computeIfAbsent(uid, k -> new ArrayList<>());
    }
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    server.register("udb/getprofile", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      Map<String, String> profile = state.profile(uid);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("uid", String.valueOf(uid));
      answer.put("uniqueid", String.valueOf(uid));
      answer.put("nick", profile.getOrDefault("nick", "用户" + uid));
      answer.put("avatar", profile.getOrDefault("avatar", ""));
      answer.put("birthday", profile.getOrDefault("birthday", ""));
      answer.put("sex", profile.getOrDefault("sex", "1"));
      answer.put("profile", profile.getOrDefault("profile", ""));
      answer.put("mobilePhone", auth.phoneByUid.getOrDefault(uid, ""));
      return answer;
    });
    server.register("udb/alterprofile", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      JsonObject change = JsonParser.parseString(call.param("data")).getAsJsonObject();
      for (Map.Entry<String, JsonElement> field : change.entrySet()) {
        if (!PROFILE_FIELDS.contains(field.getKey())) return StandInServer.error(400, "unknown field " + field.getKey());
        state.profile(uid).put(field.getKey(), field.getValue().isJsonNull() ? "" : field.getValue().getAsString());
      }
      return StandInServer.ok();
    });

    server.register("udb/getaddress", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      long lastId = Long.parseLong(orDefault(call.param("last_id"), "0"));
      int pageSize = Integer.parseInt(orDefault(call.param("page_size"), "30"));
      List<JsonObject> page = new ArrayList<>();
      boolean more = false;
      for (JsonObject address : state.addresses(uid)) {
        if (address.get("id").getAsLong() <= lastId) continue;
        if (page.size() == pageSize) {
          more = true;
          break;
        }
        page.add(address);
      }
      Map<String, Object> answer = StandInServer.ok();
      answer.put("hasMore", more ? 1 : 0);
      answer.put("lastCursor", page.isEmpty() ? lastId : page.get(page.size() - 1).get("id").getAsLong());
      answer.put("data", page);
      return answer;
    });
    server.register("udb/addaddress", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      JsonObject address = JsonParser.parseString(call.body).getAsJsonObject();
      address.addProperty("id", state.nextAddressId++);
      address.addProperty("uid", String.valueOf(uid));
      keepOneDefault(state.addresses(uid), address);
      state.addresses(uid).add(address);
      return StandInServer.ok();
    });
    server.register("udb/alteraddress", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      long id = Long.parseLong(call.param("id"));
      JsonObject address = JsonParser.parseString(call.param("data")).getAsJsonObject();
      address.addProperty("id", id);
      address.addProperty("uid", String.valueOf(uid));
      List<JsonObject> list = state.addresses(uid);
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).get("id").getAsLong() == id) {
          keepOneDefault(list, address);
          list.set(i, address);
          return StandInServer.ok();
        }
      }
      return StandInServer.error(404, "no address " + id);
    });
    server.register("udb/deleteaddress", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      long id = Long.parseLong(orDefault(call.param("id"), "0"));
      boolean removed = state.addresses(uid).removeIf(a -> a.get("id").getAsLong() == id);
      return removed ? StandInServer.ok() : StandInServer.error(404, "no address " + id);
    });

    server.register("certify/startcert", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      JsonObject info = JsonParser.parseString(call.body).getAsJsonObject().getAsJsonObject("data");
      String name = info.has("name") ? info.get("name").getAsString() : "";
      String idcard = info.has("idcard") ? info.get("idcard").getAsString() : "";
      if (name.isEmpty() || !isIdNumber(idcard)) return StandInServer.error(20001, "姓名或身份证号码不正确");
      JsonObject certification = new JsonObject();
      certification.addProperty("name", name);
      certification.addProperty("idcard", idcard);
      certification.addProperty("verifytoken", UUID.randomUUID().toString());
      certification.addProperty("isverified", 0);
      state.certifications.put(uid, certification);
      Map<String, Object> answer = StandInServer.ok();
      answer.put("verifytoken", certification.get("verifytoken").getAsString());
      return answer;
    });
    server.register("certify/checkcert", call -> certifyState(state, auth, call, false));
    server.register("certify/checkcertstate", call -> certifyState(state, auth, call, true));
  }

  /**
   * The state of the user's certification. Re-checking settles a started one: the identity check
   * passes for a well-formed ID number whose name was given.
   */
  static Map<String, Object> certifyState(State state, AuthEndpoints.State auth, StandInServer.Call call, boolean recheck) {
    Long uid = auth.uidOf(call.header("X-Auth-Token"));
    if (uid == null) return StandInServer.error(-401, "token invalid");
    JsonObject certification = state.certifications.get(uid);
    if (certification != null && recheck) certification.addProperty("isverified", 1);
    Map<String, Object> answer = StandInServer.ok();
    answer.put("isverified", certification == null ? 0 : certification.get("isverified").getAsInt());
    answer.put("name", certification == null ? null : certification.get("name").getAsString());
    return answer;
  }

  /** An 18-character resident ID number with a correct check character. */
  static boolean isIdNumber(String id) {
    if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
    int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    int sum = 0;
    for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
    return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
  }

  static void keepOneDefault(List<JsonObject> list, JsonObject address) {
    if (address.has("isdefault") && address.get("isdefault").getAsBoolean()) {
      for (JsonObject other : list) other.addProperty("isdefault", false);
    }
  }

  static String orDefault(String value, String fallback) {
    return value == null || value.isEmpty() ? fallback : value;
  }
}
