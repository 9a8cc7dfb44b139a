/*
 * The stand-in server's service endpoints: files it serves for download (files/<name>, with byte
 * ranges), STS credentials for uploads (oss/getsts) and an object store that answers the OSS
 * SDK's requests outside /api/ (PUT, GET and HEAD of an object: path-style /<bucket>/<key>, or the
 * bucket named by the Host header, as the SDK sends to an IP endpoint: Host <bucket>.<endpoint>
 * and the path "//<key>"), and the
 * binding of an invited seller to the agent of the invite (seller/bindAgentForInvitedSeller, on
 * AgentEndpoints' agents and the seller state of AssistantEndpoints).
 */
package com.cymerio.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServicesEndpoints {

  static final long STS_LIFETIME_MS = 60 * 60 * 1000;
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

  /** Files to serve, issued STS tokens and stored objects. */
  public static final class State {
    public final Map<String, byte[]> files = new HashMap<>();
    final Set<String> securityTokens = new HashSet<>();
    public final Map<String, byte[]> objects = new HashMap<>();
  }

  public static State state(StandInServer server) {
    return server.state(State.class, State::new);
  }

  static void install(StandInServer server) {
    State state = state(server);
    AuthEndpoints.State auth = AuthEndpoints.state(server);
    AgentEndpoints.State agents = AgentEndpoints.state(server);
    AssistantEndpoints.State assistant = AssistantEndpoints.state(server);

    server.registerPrefix("files/", call -> {
      byte[] file = state.files.get(call.path.substring("files/".length()));
      if (file == null) return new StandInServer.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
      return ranged(file, call.header("Range"));
    });

    server.register("oss/getsts", call -> {
      if (auth.uidOf(call.header("X-Auth-Token")) == null) return StandInServer.error(-401, "token invalid");
      String securityToken = UUID.randomUUID().toString();
      state.securityTokens.add(securityToken);
      SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
      iso.setTimeZone(TimeZone.getTimeZone("UTC"));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("StatusCode", 200);
      answer.put("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
      answer.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
      answer.put("SecurityToken", securityToken);
      answer.put("Expiration", iso.format(new Date(System.currentTimeMillis() + STS_LIFETIME_MS)));
      return answer;
    });

    server.registerPrefix("/", call -> {
      String objectPath = objectPath(call);
      if (objectPath.indexOf('/') <= 0 || objectPath.endsWith("/")) return ossError(400, "InvalidObjectName", call.path);
      if (call.method.equals("PUT")) {
        // The request's Authorization signature is never checked here, and an issued token is
        // accepted at any time, whereas OSS itself rejects a signature that does not match and an
        // STS token past its Expiration.
        if (!state.securityTokens.contains(call.header("x-oss-security-token"))) {
          return ossError(403, "InvalidSecurityToken", "security token not issued");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(call.bytes);
        String expected = call.header("Content-MD5");
        if (expected != null && !expected.equals(Base64.getEncoder().encodeToString(md5))) {
          return ossError(400, "InvalidDigest", "Content-MD5 does not match the body");
        }
        state.objects.put(objectPath, call.bytes);
        return new StandInServer.Raw(200, "application/xml", new byte[0])
            .header("ETag", "\"" + hex(md5).toUpperCase(Locale.ROOT) + "\"")
            .header("x-oss-request-id", UUID.randomUUID().toString());
      }
      if (call.method.equals("GET") || call.method.equals("HEAD")) {
        // A Range header is ignored in this stub: the whole object comes back with 200 and no
        // ETag, while OSS answers a satisfiable range with 206 Partial Content and sends the
        // object's ETag.
        byte[] object = state.objects.get(objectPath);
        if (object == null) return ossError(404, "NoSuchKey", objectPath);
        return new StandInServer.Raw(200, "application/octet-stream", object);
      }
      // DELETE and the other object methods get 405 in this stub, while OSS deletes an object on
      // DELETE and answers 204.
      return ossError(405, "MethodNotAllowed", call.method);
    });

    server.register("seller/bindAgentForInvitedSeller", call -> {
      Long uid = auth.uidOf(call.header("X-Auth-Token"));
      if (uid == null) return StandInServer.error(-401, "token invalid");
      String agentId = orEmpty(call.param("agentId"));
      AgentEndpoints.Agent agent = agentId.matches("\\d{1,18}") ? agents.agent(Long.parseLong(agentId)) : null;
      if (agent == null) return StandInServer.error(20001, "代理不存在");
      // A seller already bound keeps the agent.
      AssistantEndpoints.Seller seller = assistant.seller(uid);
      if (seller.bindAgentId.isEmpty()) AgentEndpoints.bind(assistant, uid, agent);
      Map<String, Object> bindAgent = new LinkedHashMap<>();
      bindAgent.put("agentId", agentId);
      bindAgent.put("agentName", agent.name);
      bindAgent.put("isBind", agentId.equals(seller.bindAgentId));
      bindAgent.put("recruiterId", orEmpty(call.param("agentRecruiterId")));
      bindAgent.put("wxWcId", orEmpty(call.param("wxWcId")));
      Map<String, Object> answer = StandInServer.ok();
      answer.put("bindAgent", bindAgent);
      return answer;
    });
  }

  /** "<bucket>/<key>" of an object request: the bucket from the Host header unless that names this server. */
  static String objectPath(StandInServer.Call call) {
    String host = call.header("Host");
    String name = host == null ? "" : host.replaceFirst(":\\d+$", "");
    boolean ownHost = name.isEmpty() || name.equals("localhost") || name.matches("[0-9.]+|\\[.*]");
    if (ownHost) return call.path.substring(1);
    int dot = name.indexOf('.');
    return (dot > 0 ? name.substring(0, dot) : name) + "/" + call.path.replaceFirst("^/+", "");
  }

  /** The whole file, or the part a "bytes=a-b" range asks for (206 with Content-Range). */
  static StandInServer.Raw ranged(byte[] file, String range) {
    Matcher m = range == null ? null : RANGE.matcher(range);
    if (m == null || !m.matches()) {
      return new StandInServer.Raw(200, "application/octet-stream", file).header("Accept-Ranges", "bytes");
    }
    int from = Integer.parseInt(m.group(1));
    int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
    if (from > to) {
      return new StandInServer.Raw(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + file.length);
    }
    byte[] part = java.util.Arrays.copyOfRange(file, from, to + 1);
    return new StandInServer.Raw(206, "application/octet-stream", part)
        .header("Accept-Ranges", "bytes")
        .header("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
  }

  static StandInServer.Raw ossError(int status, String code, String message) {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
        + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
    return new StandInServer.Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
  }

  static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02x", b));
    return sb.toString();
  }

  static String orEmpty(String s) {
    return s == null ? "" : s;
  }
}
