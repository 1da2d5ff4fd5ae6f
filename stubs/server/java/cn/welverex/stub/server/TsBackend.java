/*
 * Part of the backend stand-in (see BackendServer): the ts module's writes and worked-out reads
 * (my contact address, dynamic-form submissions and their list, visitor visit status), registered
 * on a BackendServer by ParkBackend.install. Its data: stubs/server/data/business/v1/user/addresses.json,
 * business/v2/building/addresses.json, business/form/v1/templates/<key>.json, business/form/v1/records.json,
 * business/v1/visitor/records.json.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class TsBackend {

    private static final String ADDRESS = "/business/v1/user/addresses";
    private static final String RECORDS = "/business/form/v1/records";
    private static final String VISITS = "/business/v1/visitor/records";

    /** Visit status: 0 waiting for the host, 1 agreed, 2 refused. */
    private static final int VISIT_WAITING = 0;

    private TsBackend() {
    }

    public static void install(BackendServer server) {
        // saving my address replaces what GET answers
        server.on("POST", ADDRESS, request -> {
            if (request.body == null || !request.body.isJsonObject()) throw new BackendServer.Failure(1002, "参数错误");
            JsonObject address = request.body.getAsJsonObject();
            for (String key : new String[]{"userName", "userTel", "address"}) {
                if (!address.has(key) || address.get(key).isJsonNull() || address.get(key).getAsString().trim().isEmpty()) {
                    throw new BackendServer.Failure(1002, "信息不完整");
                }
            }
            server.put(ADDRESS, address.toString());
            return new JsonObject();
        });
        // a submitted form joins the list of my submissions (newest first)
        server.on("POST", RECORDS, request -> {
            String templateKey = request.param("templateKey");
            String content = request.param("recordContent");
            JsonElement template = templateKey == null ? null : server.data("/business/form/v1/templates/" + templateKey);
            if (template == null || content == null) throw new BackendServer.Failure(1002, "表单不存在");
            JsonArray list = server.data(RECORDS).getAsJsonObject().getAsJsonArray("list");
            int id = 0;
            for (JsonElement r : list) id = Math.max(id, r.getAsJsonObject().get("recordId").getAsInt());
            JsonObject record = new JsonObject();
            record.addProperty("recordId", id + 1);
            record.addProperty("templateId", Integer.parseInt(request.param("templateId")));
            record.addProperty("templateKey", Integer.parseInt(templateKey));
            record.add("categoryName", template.getAsJsonObject().get("categoryName"));
            record.add("templateName", template.getAsJsonObject().get("templateName"));
            record.addProperty("recordContent", content);
            record.addProperty("createdAt", System.currentTimeMillis());
            JsonArray newest = new JsonArray();
            newest.add(record);
            newest.addAll(list);
            server.data(RECORDS).getAsJsonObject().add("list", newest);
            JsonObject reply = new JsonObject();
            reply.addProperty("recordId", id + 1);
            return reply;
        });
        // my submissions of one template (all when templateKey is empty), paged
        server.on("GET", RECORDS, request -> {
            String templateKey = request.param("templateKey");
            JsonArray mine = new JsonArray();
            for (JsonElement r : server.data(RECORDS).getAsJsonObject().getAsJsonArray("list")) {
                if (templateKey == null || templateKey.isEmpty()
                        || templateKey.equals(r.getAsJsonObject().get("templateKey").getAsString())) {
                    mine.add(r);
                }
            }
            int pageNum = request.param("pageNum") == null ? 1 : Integer.parseInt(request.param("pageNum"));
            int pageSize = request.param("pageSize") == null ? 10 : Integer.parseInt(request.param("pageSize"));
            JsonArray page = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i >= 0 && i < mine.size() && i < pageNum * pageSize; i++) {
                page.add(mine.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("list", page);
            reply.addProperty("pageNum", pageNum);
            reply.addProperty("pageSize", pageSize);
            reply.addProperty("total", mine.size());
            reply.addProperty("pages", (mine.size() + pageSize - 1) / pageSize);
            return reply;
        });
        server.on("GET", VISITS + "/{recordId}/status", request -> {
            JsonObject reply = new JsonObject();
            reply.add("status", visit(server, request.path).get("status"));
            return reply;
        });
        // the host agrees (1) or refuses (2) a visit that is still waiting
        server.on("PUT", VISITS + "/{recordId}/status", request -> {
            JsonObject visit = visit(server, request.path);
            String status = request.param("status");
            if (!"1".equals(status) && !"2".equals(status)) throw new BackendServer.Failure(1002, "参数错误");
            if (visit.get("status").getAsInt() != VISIT_WAITING) throw new BackendServer.Failure(1005, "该访客记录已处理");
            visit.addProperty("status", Integer.parseInt(status));
            JsonObject reply = new JsonObject();
            reply.add("status", visit.get("status"));
            return reply;
        });
    }

    private static JsonObject visit(BackendServer server, String path) throws BackendServer.Failure {
        String id = path.substring(VISITS.length() + 1, path.lastIndexOf('/'));
        for (JsonElement v : server.data(VISITS).getAsJsonArray()) {
            if (id.equals(v.getAsJsonObject().get("recordId").getAsString())) return v.getAsJsonObject();
        }
        throw new BackendServer.Failure(1404, "访客记录不存在");
    }
}
