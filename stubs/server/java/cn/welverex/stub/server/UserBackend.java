/*
 * Part of the backend stand-in (see BackendServer): the user module's writes and worked-out reads
 * (account, SMS codes, token refresh, profile, companies, identity, face, feedback, visitor
 * invitations), registered on a BackendServer by ParkBackend.install. Its data: stubs/server/data
 * (users.json and the business/... files the user screens read).
 *
 * SMS codes: a code is only accepted after it was sent to that phone for that type (11 register,
 * 12 forgotten password, 13 account cancellation); the stand-in always sends CODE.
 * Tokens: requests to the handlers below that need a log-in carry the user's current token; a
 * user with "tokenExpired": true is answered HTTP 401 until the token is reset, which hands out
 * the user's refreshToken. A token no user holds cannot be reset (HTTP 401).
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

public final class UserBackend {

    /** The SMS code the stand-in sends. */
    public static final String CODE = "246810";

    private UserBackend() {
    }

    public static void install(BackendServer server) {
        server.on("POST", "/business/v1/config/messages", request -> {
            String phone = request.param("phone");
            String type = request.param("type");
            if (phone == null || !phone.matches("1\\d{10}")) throw new BackendServer.Failure(1002, "手机号格式不正确");
            boolean known = user(server, phone) != null;
            if ("11".equals(type) && known) throw new BackendServer.Failure(1003, "该手机号已注册");
            if (("12".equals(type) || "13".equals(type)) && !known) throw new BackendServer.Failure(1004, "该手机号未注册");
            server.put(sms(phone, type), "\"" + CODE + "\"");
            return new JsonObject();
        });
        server.on("POST", "/business/v1/user/registers", request -> {
            String phone = request.param("phone");
            checkCode(server, phone, "11", request.param("captcha"));
            if (user(server, phone) != null) throw new BackendServer.Failure(1003, "该手机号已注册");
            JsonArray users = server.data("/users").getAsJsonArray();
            int id = 0;
            for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("userId").getAsInt());
            JsonObject user = new JsonObject();
            user.addProperty("userId", id + 1);
            user.addProperty("phone", phone);
            user.addProperty("password", request.param("password"));
            user.addProperty("passwordSha256", request.param("password"));
            user.addProperty("token", "token-" + phone);
            user.addProperty("refreshToken", "token-" + phone + "-r1");
            user.addProperty("nickname", request.param("nickname"));
            user.addProperty("realname", "");
            user.addProperty("gender", Integer.parseInt(request.param("gender")));
            users.add(user);
            return new JsonObject();
        });
        server.on("PUT", "/business/v1/user/passwords", request -> {
            String phone = request.param("phone");
            checkCode(server, phone, "12", request.param("captcha"));
            JsonObject user = user(server, phone);
            user.addProperty("password", request.param("password"));
            user.addProperty("passwordSha256", request.param("password"));
            return new JsonObject();
        });
        server.on("GET", "/business/v1/auth/tokens/reset", request -> {
            JsonObject user = byToken(server, request.param("token"));
            if (user == null) throw new BackendServer.Failure(401, 401, "登录已过期，请重新登录");
            String fresh = user.get("refreshToken").getAsString();
            user.addProperty("token", fresh);
            user.addProperty("refreshToken", fresh + "-r");
            user.remove("tokenExpired");
            JsonObject reply = new JsonObject();
            reply.addProperty("refreshToken", fresh);
            return reply;
        });
        server.on("PUT", "/business/v1/user/app/users", request -> {
            JsonObject user = signedIn(server, request);
            if (request.param("nickname") != null) user.addProperty("nickname", request.param("nickname"));
            if (request.param("gender") != null) user.addProperty("gender", Integer.parseInt(request.param("gender")));
            return new JsonObject();
        });
        server.on("POST", "/business/v1/user/cids/{cid}", request -> {
            signedIn(server, request).addProperty("cid", last(request.path, 0));
            return new JsonObject();
        });
        server.on("POST", "/business/v1/user/withdraw", request -> {
            JsonObject user = signedIn(server, request);
            checkCode(server, user.get("phone").getAsString(), "13", request.param("captcha"));
            server.data("/users").getAsJsonArray().remove(user);
            return new JsonObject();
        });

        // companies: the user's companies are business/v2/user/auth/companys (isDefault 1 marks the default)
        server.on("GET", "/business/v1/user/auth/companys/{companyId}/switch", request -> {
            signedIn(server, request);
            int id = Integer.parseInt(last(request.path, 1));
            JsonObject chosen = null;
            for (JsonElement c : companies(server)) {
                if (c.getAsJsonObject().get("companyId").getAsInt() == id) chosen = c.getAsJsonObject();
            }
            if (chosen == null || chosen.get("status").getAsInt() != 2) {
                throw new BackendServer.Failure(1101, "该公司尚未通过认证");
            }
            for (JsonElement c : companies(server)) c.getAsJsonObject().addProperty("isDefault", 0);
            chosen.addProperty("isDefault", 1);
            return new JsonObject();
        });
        server.on("GET", "/business/v1/user/companys/search", request -> {
            String name = request.param("name");
            JsonArray found = new JsonArray();
            for (JsonElement c : server.data("/business/v1/user/companys/search").getAsJsonArray()) {
                if (name != null && c.getAsJsonObject().get("companyName").getAsString().contains(name)) found.add(c);
            }
            return found;
        });
        server.on("POST", "/business/v1/user/companys/apply", request -> {
            signedIn(server, request);
            int id = Integer.parseInt(request.param("companyId"));
            for (JsonElement c : companies(server)) {
                if (c.getAsJsonObject().get("companyId").getAsInt() == id) {
                    throw new BackendServer.Failure(1102, "已申请过该公司");
                }
            }
            JsonObject company = new JsonObject();
            company.addProperty("companyId", id);
            company.addProperty("companyName", companyName(server, id));
            company.addProperty("isDefault", 0);
            company.addProperty("status", 1);
            companies(server).add(company);
            return new JsonObject();
        });
        // an admin's answer to a join request: the request is no longer open to review (type 2)
        server.on("PUT", "/business/v1/auth/user/{userId}/companys/{companyId}", request -> {
            signedIn(server, request);
            String status = request.param("status");
            if (!"1".equals(status) && !"2".equals(status)) throw new BackendServer.Failure(1103, "审核状态不正确");
            JsonObject check = new JsonObject();
            check.addProperty("type", 2);
            check.addProperty("status", Integer.parseInt(status));
            server.put(request.path, check.toString());
            return new JsonObject();
        });

        // identity verification: the submitted pictures become what the status read answers
        server.on("POST", "/business/v1/user/users/authInfo", request -> {
            signedIn(server, request);
            String images = request.param("authImg");
            if (images == null || images.isEmpty()) throw new BackendServer.Failure(1201, "请上传认证图片");
            JsonObject auth = new JsonObject();
            JsonArray list = new JsonArray();
            for (String image : images.split(",")) list.add(image);
            auth.add("images", list);
            auth.addProperty("isAuthenticated", true);
            auth.addProperty("authType", request.param("authType"));
            server.put("/business/v1/user/users/authInfo", auth.toString());
            return new JsonObject();
        });

        // face enrolment: detect accepts a picture address, register makes it the pending face
        server.on("POST", "/business/face/v1/detect", request -> {
            signedIn(server, request);
            if (request.param("imageUrl") == null) throw new BackendServer.Failure(1301, "未检测到人脸");
            return new JsonObject();
        });
        server.on("POST", "/business/face/v1/register", request -> {
            JsonObject user = signedIn(server, request);
            String image = request.param("imageUrl");
            if (image == null) throw new BackendServer.Failure(1301, "未检测到人脸");
            JsonObject status = new JsonObject();
            status.addProperty("auditStatus", 1);
            status.addProperty("verifyFace", image);
            status.addProperty("mobile", user.get("phone").getAsString());
            status.addProperty("name", user.get("realname").getAsString());
            for (JsonElement c : companies(server)) {
                if (c.getAsJsonObject().get("isDefault").getAsInt() == 1) {
                    status.add("companyId", c.getAsJsonObject().get("companyId"));
                    status.add("companyName", c.getAsJsonObject().get("companyName"));
                }
            }
            status.addProperty("createdAt", System.currentTimeMillis());
            server.put("/business/face/v1/register/status", status.toString());
            return new JsonObject();
        });

        // feedback: a new one heads the history
        server.on("POST", "/business/v1/info/feedback", request -> {
            signedIn(server, request);
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) throw new BackendServer.Failure(1401, "请输入反馈内容");
            JsonArray list = server.data("/business/v1/info/feedback").getAsJsonObject().getAsJsonArray("list");
            JsonObject feedback = new JsonObject();
            feedback.addProperty("feedbackId", maxId(list, "feedbackId") + 1);
            feedback.addProperty("content", content);
            feedback.addProperty("image", request.param("image") == null ? "" : request.param("image"));
            feedback.addProperty("createdAt", System.currentTimeMillis());
            feedback.add("reply", JsonNull.INSTANCE);
            feedback.add("replyTime", JsonNull.INSTANCE);
            insertFirst(list, feedback);
            return new JsonObject();
        });

        // visitor invitations: a new one heads the records and gets its details (with a QR code)
        BackendServer.Handler invite = request -> {
            JsonObject user = signedIn(server, request);
            String name = request.param("name");
            String phone = request.param("phone");
            if (name == null || phone == null || !phone.matches("1\\d{10}")) {
                throw new BackendServer.Failure(1501, "请填写访客姓名和正确的手机号");
            }
            JsonArray list = server.data("/business/v1/visitor/invitation/list").getAsJsonObject().getAsJsonArray("list");
            int id = maxId(list, "invitationId") + 1;
            long arrive = arriveTime(request.param("arriveTime"));
            JsonObject record = new JsonObject();
            record.addProperty("invitationId", id);
            record.addProperty("name", name);
            record.addProperty("phone", phone);
            record.addProperty("reason", request.param("reason"));
            record.addProperty("arriveTime", arrive);
            insertFirst(list, record);
            JsonObject details = new JsonObject();
            details.addProperty("virtualType", 1);
            details.addProperty("arriveTime", arrive);
            String company = "";
            for (JsonElement c : companies(server)) {
                if (c.getAsJsonObject().get("isDefault").getAsInt() == 1) company = c.getAsJsonObject().get("companyName").getAsString();
            }
            details.addProperty("companyName", company);
            details.addProperty("userName", user.get("nickname").getAsString());
            details.addProperty("invitorPhone", user.get("phone").getAsString());
            String building = request.param("buildingName");
            details.addProperty("buildingName", building == null ? "" : building);
            details.addProperty("qrcode", "VISIT-" + id);
            server.put("/business/v1/visitor/invitation/detail/" + id, details.toString());
            JsonObject reply = new JsonObject();
            reply.addProperty("flag", true);
            reply.addProperty("invitationId", id);
            return reply;
        };
        server.on("POST", "/business/v3/visitor/invitation/records", invite);
        server.on("POST", "/business/v2/visitor/invitation/records", invite);
    }

    /** The arrival day the app sends ("yyyy-MM-dd", or epoch milliseconds) as epoch milliseconds. */
    private static long arriveTime(String value) throws BackendServer.Failure {
        if (value == null || value.isEmpty()) throw new BackendServer.Failure(1502, "请选择到访时间");
        try {
            if (value.matches("\\d+")) return Long.parseLong(value);
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
            day.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
            return day.parse(value).getTime();
        } catch (java.text.ParseException e) {
            throw new BackendServer.Failure(1502, "到访时间格式不正确");
        }
    }

    private static String sms(String phone, String type) {
        return "/sms/" + phone + "/" + type;
    }

    private static void checkCode(BackendServer server, String phone, String type, String captcha)
            throws BackendServer.Failure {
        JsonElement sent = phone == null ? null : server.data(sms(phone, type));
        if (sent == null || captcha == null || !captcha.equals(sent.getAsString())) {
            throw new BackendServer.Failure(1005, "验证码错误");
        }
    }

    static JsonObject user(BackendServer server, String phone) {
        JsonElement users = server.data("/users");
        if (phone == null || users == null) return null;
        for (JsonElement user : users.getAsJsonArray()) {
            if (phone.equals(user.getAsJsonObject().get("phone").getAsString())) return user.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byToken(BackendServer server, String token) {
        JsonElement users = server.data("/users");
        if (token == null || users == null) return null;
        for (JsonElement user : users.getAsJsonArray()) {
            if (token.equals(user.getAsJsonObject().get("token").getAsString())) return user.getAsJsonObject();
        }
        return null;
    }

    /** The user whose current token the request carries; else HTTP 401. */
    private static JsonObject signedIn(BackendServer server, BackendServer.Request request)
            throws BackendServer.Failure {
        List<String> tokens = request.headers.get("token");
        JsonObject user = tokens == null || tokens.isEmpty() ? null : byToken(server, tokens.get(0));
        if (user == null || (user.has("tokenExpired") && user.get("tokenExpired").getAsBoolean())) {
            throw new BackendServer.Failure(401, 401, "登录已过期，请重新登录");
        }
        return user;
    }

    private static JsonArray companies(BackendServer server) {
        return server.data("/business/v2/user/auth/companys").getAsJsonArray();
    }

    private static String companyName(BackendServer server, int id) {
        for (JsonElement c : server.data("/business/v1/user/companys/search").getAsJsonArray()) {
            if (c.getAsJsonObject().get("companyId").getAsInt() == id) {
                return c.getAsJsonObject().get("companyName").getAsString();
            }
        }
        return "";
    }

    /** The path's segment counted from its end (0 the last). */
    private static String last(String path, int fromEnd) {
        String[] segments = path.split("/");
        return segments[segments.length - 1 - fromEnd];
    }

    private static int maxId(JsonArray list, String key) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max;
    }

    private static void insertFirst(JsonArray list, JsonElement item) {
        JsonArray copy = list.deepCopy();
        while (list.size() > 0) list.remove(0);
        list.add(item);
        list.addAll(copy);
    }
}
