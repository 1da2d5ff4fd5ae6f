/*
 * Part of the backend stand-in (see BackendServer): the writes and worked-out reads of the park's
 * backend that the app's jobs call, registered on a BackendServer. Its data: stubs/server/data.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ParkBackend {

    private ParkBackend() {
    }

    /** Starts a stand-in with every handler registered. */
    public static BackendServer start() throws java.io.IOException {
        return install(new BackendServer().start());
    }

    public static BackendServer install(BackendServer server) {
        // log-in: a user listed in users.json with the password's SHA-256 (or the password itself)
        server.on("POST", "/business/v2/auth/login", request -> {
            JsonObject user = user(server, request.param("phone"));
            String password = request.param("password");
            if (user == null || password == null
                    || !(password.equals(user.get("passwordSha256").getAsString())
                    || password.equals(user.get("password").getAsString()))) {
                throw new BackendServer.Failure(1001, "账号或密码错误");
            }
            JsonObject reply = new JsonObject();
            reply.add("token", user.get("token"));
            JsonObject shown = user.deepCopy();
            shown.remove("password");
            shown.remove("passwordSha256");
            reply.add("user", shown);
            return reply;
        });
        server.on("POST", "/business/v1/auth/logout", request -> new JsonObject());
        // photo upload (common's OssUploader): the file is kept at the ossDomain + key it was sent under
        server.on("POST", "/business/v1/oss/files", request -> new JsonObject());
        // the user centre's menus are the menus of group type 2
        server.on("GET", "/business/v2/server/menus", request -> "2".equals(request.param("groupType"))
                ? server.data("/business/v2/server/menus/usercenter")
                : server.data("/business/v2/server/menus"));
        UserBackend.install(server);
        ExpressBackend.install(server);
        ParkingBackend.install(server);
        EcBackend.install(server);
        PserviceBackend.install(server);
        UgcBackend.install(server);
        MemberBackend.install(server);
        PropertyBackend.install(server);
        TsBackend.install(server);
        return server;
    }

    private static JsonObject user(BackendServer server, String phone) {
        JsonElement users = server.data("/users");
        if (phone == null || users == null) return null;
        for (JsonElement user : (JsonArray) users) {
            if (phone.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
