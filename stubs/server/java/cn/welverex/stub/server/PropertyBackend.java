/*
 * Part of the backend stand-in (see BackendServer): the property module's writes and worked-out
 * reads, registered on a BackendServer by ParkBackend.install. Its data: stubs/server/data/business/
 * v1/propser (service modules, their forms and records), v1/dict/repairItem, v2/prop/services
 * (repair / help / complaint records), release/v1 (goods-release passes) and lease/v1 (goods rental).
 *
 * A submitted service form or repair/help/complaint appears first in its records and opens as a
 * detail; a rating marks the record as rated. A release pass starts "待审核" (1); a pass waiting at
 * the gate ("待放行", 3) is released (4) or refused (5) by staff with a node. A reservation takes one of the goods' stock and shows in the records;
 * the goods then answer "已预约" (3) for that user; goods with no stock answer "库存不足" (2).
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PropertyBackend {

    private static final String SERVICES = "/business/v1/propser/services";
    private static final String MENUS = "/business/v1/propser/modules/menus";
    private static final String PROP_SERVICES = "/business/v2/prop/services";
    private static final String APPLICATIONS = "/business/release/v1/applications";
    private static final String GOODS = "/business/lease/v1/goods";
    private static final String RECORDS = "/business/lease/v1/records";

    private PropertyBackend() {
    }

    public static void install(BackendServer server) {
        // ---- property services: a module's records, a new request, its detail and rating ----
        server.on("GET", SERVICES, request -> {
            String moduleId = request.param("moduleId");
            JsonArray mine = new JsonArray();
            for (JsonElement e : list(server, SERVICES)) {
                if (moduleId == null || moduleId.equals(e.getAsJsonObject().get("moduleId").getAsString())) mine.add(e);
            }
            return page(mine, request);
        });
        server.on("POST", SERVICES, request -> {
            JsonObject body = object(request);
            int moduleId = body.has("moduleId") ? body.get("moduleId").getAsInt() : 0;
            JsonObject module = find(server.data(MENUS).getAsJsonObject().getAsJsonArray("menus"), "jumpId", String.valueOf(moduleId));
            if (module == null) throw new BackendServer.Failure(4001, "服务模块不存在");
            JsonArray form = server.data("/business/v1/propser/modules/" + moduleId + "/attributes").getAsJsonObject()
                    .getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("attributes");
            JsonArray details = new JsonArray();
            String content = "";
            String image = "";
            String category = null;
            JsonArray sent = body.has("attributes") ? body.getAsJsonArray("attributes") : new JsonArray();
            for (JsonElement a : sent) {
                String code = a.getAsJsonObject().get("attrCode").getAsString();
                String value = a.getAsJsonObject().has("value") ? a.getAsJsonObject().get("value").getAsString() : "";
                JsonObject attr = find(form, "attrCode", code);
                if (attr == null) continue;
                String widget = attr.get("widgetType").getAsString();
                if ("photo".equals(widget)) {
                    image = value;
                    continue;
                }
                if ("radio".equals(widget)) {
                    JsonObject option = find(attr.getAsJsonArray("initData"), "value", value);
                    if (option != null) value = option.get("key").getAsString();
                    category = value;
                }
                if ("textarea".equals(widget)) content = value;
                JsonObject row = new JsonObject();
                row.addProperty("key", attr.get("title").getAsString());
                row.addProperty("value", value);
                details.add(row);
            }
            for (JsonElement f : form) {
                JsonObject attr = f.getAsJsonObject();
                if (attr.get("required").getAsInt() == 1 && !"photo".equals(attr.get("widgetType").getAsString())
                        && find(sent, "attrCode", attr.get("attrCode").getAsString()) == null) {
                    throw new BackendServer.Failure(4002, attr.get("title").getAsString() + "不能为空");
                }
            }
            JsonArray all = list(server, SERVICES);
            long now = System.currentTimeMillis();
            JsonObject record = new JsonObject();
            record.addProperty("serviceId", nextId(all, "serviceId", 9001));
            record.addProperty("moduleId", moduleId);
            record.add("serviceName", module.get("title"));
            if (category != null) record.addProperty("serviceCategory", category);
            record.addProperty("nodeDes", "待处理");
            record.addProperty("content", content);
            record.addProperty("createdAt", now);
            record.addProperty("image", image);
            record.addProperty("canScored", 0);
            record.add("details", details);
            JsonArray nodes = new JsonArray();
            JsonObject node = new JsonObject();
            node.addProperty("trackCode", "1");
            node.addProperty("nodeInfo", "已提交");
            node.addProperty("dealAdvise", "");
            node.addProperty("trackName", "");
            node.addProperty("createDate", now);
            nodes.add(node);
            record.add("nodes", nodes);
            prepend(all, record);
            JsonObject reply = new JsonObject();
            reply.add("serviceId", record.get("serviceId"));
            return reply;
        });
        server.on("GET", SERVICES + "/{serviceId}/details",
                request -> required(find(list(server, SERVICES), "serviceId", segment(request, 4)), "服务记录不存在"));
        server.on("POST", SERVICES + "/{serviceId}/score", request -> {
            JsonObject record = required(find(list(server, SERVICES), "serviceId", segment(request, 4)), "服务记录不存在");
            if (record.get("canScored").getAsInt() != 1) throw new BackendServer.Failure(4003, "该服务不能评价");
            int score = score(request);
            record.addProperty("canScored", 0);
            record.addProperty("nodeDes", "已评价");
            record.addProperty("score", score);
            return new JsonObject();
        });

        // ---- repair / help / complaint (yunlihui): new record, its detail and rating ----
        server.on("POST", PROP_SERVICES, request -> {
            JsonObject body = object(request);
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            if (type < 1 || type > 3) throw new BackendServer.Failure(4004, "服务类型错误");
            if (isBlank(request.param("content"))) throw new BackendServer.Failure(4002, "内容不能为空");
            JsonArray all = list(server, PROP_SERVICES);
            long now = System.currentTimeMillis();
            JsonObject record = body.deepCopy();
            record.addProperty("serviceId", nextId(all, "serviceId", 7001));
            record.addProperty("status", 1);
            record.addProperty("createdAt", now);
            record.addProperty("createAt", now);
            String image = request.param("image");
            record.addProperty("image", image == null ? "" : image);
            record.addProperty("firstImage", image == null ? "" : image.split(",")[0]);
            record.addProperty("isScored", 0);
            record.addProperty("score", 0);
            JsonArray logs = new JsonArray();
            JsonObject log = new JsonObject();
            log.addProperty("createdAt", now);
            log.addProperty("logDesc", "已提交");
            log.addProperty("feedback", "");
            log.addProperty("image", "");
            logs.add(log);
            record.add("logs", logs);
            prepend(all, record);
            JsonObject reply = new JsonObject();
            reply.add("serviceId", record.get("serviceId"));
            return reply;
        });
        server.on("GET", "/business/v1/prop/services/{id}/details",
                request -> required(find(list(server, PROP_SERVICES), "serviceId", segment(request, 4)), "记录不存在"));
        server.on("POST", "/business/v1/prop/services/{id}/score", request -> {
            JsonObject record = required(find(list(server, PROP_SERVICES), "serviceId", segment(request, 4)), "记录不存在");
            if (record.get("status").getAsInt() != 3 || record.get("isScored").getAsInt() == 1) {
                throw new BackendServer.Failure(4003, "该服务不能评价");
            }
            record.addProperty("score", score(request));
            record.addProperty("isScored", 1);
            return new JsonObject();
        });

        // ---- goods-release passes ----
        server.on("POST", APPLICATIONS, request -> {
            JsonObject body = object(request);
            if (!body.has("itemDetails") || body.getAsJsonArray("itemDetails").size() == 0) {
                throw new BackendServer.Failure(4005, "请填写物品信息");
            }
            for (String key : new String[]{"transporter", "contact", "idCard", "companyName", "doorplateName"}) {
                if (isBlank(request.param(key))) throw new BackendServer.Failure(4002, "请填写完整信息");
            }
            JsonArray all = list(server, APPLICATIONS);
            long now = System.currentTimeMillis();
            JsonObject pass = body.deepCopy();
            pass.remove("parentId");
            pass.addProperty("applicationId", nextId(all, "applicationId", 8001));
            pass.addProperty("createdAt", now);
            pass.addProperty("updatedAt", now);
            pass.addProperty("status", 1);
            pass.addProperty("qrCode", "release:" + pass.get("applicationId").getAsInt());
            pass.addProperty("propertyContact", "0755-88886666");
            JsonArray nodes = new JsonArray();
            nodes.add(node("提交申请", now, "张三", "", 1));
            pass.add("nodes", nodes);
            prepend(all, pass);
            JsonObject reply = new JsonObject();
            reply.add("applicationId", pass.get("applicationId"));
            reply.addProperty("effectiveTimeRange", "08:00-20:00");
            reply.add("propertyContact", pass.get("propertyContact"));
            return reply;
        });
        server.on("GET", APPLICATIONS + "/{applicationId}",
                request -> required(find(list(server, APPLICATIONS), "applicationId", segment(request, 4)), "申请不存在"));
        server.on("GET", APPLICATIONS + "/{applicationId}/audit_details",
                request -> required(find(list(server, APPLICATIONS), "applicationId", segment(request, 4)), "申请不存在"));
        server.on("POST", "/business/release/v1/nodes", request -> {
            JsonObject pass = required(find(list(server, APPLICATIONS), "applicationId", request.param("applicationId")), "申请不存在");
            int status = Integer.parseInt(request.param("status"));
            int current = pass.get("status").getAsInt();
            if (current != 3) throw new BackendServer.Failure(4006, "该申请不在待放行状态");
            long time = System.currentTimeMillis();
            if (status == 4) {
                String removed = request.param("actualRemoveTime");
                pass.addProperty("actualRemoveTime", removed == null ? time : Long.parseLong(removed));
                pass.getAsJsonArray("nodes").add(node("已放行", time, "王管家", "", 4));
            } else if (status == 5) {
                String remark = request.param("remark");
                if (isBlank(remark)) throw new BackendServer.Failure(4007, "请填写拒绝理由");
                pass.getAsJsonArray("nodes").add(node("拒绝放行", time, "王管家", remark, 5));
            } else {
                throw new BackendServer.Failure(4008, "操作类型错误");
            }
            // newest node first, as the detail shows them
            JsonArray nodes = pass.getAsJsonArray("nodes");
            JsonElement last = nodes.remove(nodes.size() - 1);
            JsonArray ordered = new JsonArray();
            ordered.add(last);
            ordered.addAll(nodes);
            pass.add("nodes", ordered);
            pass.addProperty("status", status);
            pass.addProperty("updatedAt", time);
            return new JsonObject();
        });

        // ---- goods rental ----
        server.on("GET", GOODS + "/{goodsId}", request -> {
            JsonObject goods = required(find(list(server, GOODS), "goodsId", segment(request, 4)), "物品不存在").deepCopy();
            JsonObject reserved = null;
            for (JsonElement r : list(server, RECORDS)) {
                JsonObject record = r.getAsJsonObject();
                if (record.get("goodsId").getAsInt() == goods.get("goodsId").getAsInt()
                        && (record.get("status").getAsInt() == 1 || record.get("status").getAsInt() == 2)) {
                    reserved = record;
                }
            }
            int status = reserved != null ? (reserved.get("status").getAsInt() == 1 ? 3 : 4)
                    : goods.get("stock").getAsInt() > 0 ? 1 : 2;
            goods.addProperty("reservationStatus", status);
            return goods;
        });
        server.on("POST", RECORDS, request -> {
            JsonObject goods = required(find(list(server, GOODS), "goodsId", request.param("goodsId")), "物品不存在");
            JsonArray records = list(server, RECORDS);
            for (JsonElement r : records) {
                JsonObject record = r.getAsJsonObject();
                if (record.get("goodsId").getAsInt() == goods.get("goodsId").getAsInt() && record.get("status").getAsInt() <= 2) {
                    throw new BackendServer.Failure(4009, "您已预约该物品");
                }
            }
            if (goods.get("stock").getAsInt() <= 0) throw new BackendServer.Failure(4010, "库存不足");
            goods.addProperty("stock", goods.get("stock").getAsInt() - 1);
            JsonObject record = new JsonObject();
            record.addProperty("id", nextId(records, "id", 1001));
            record.add("goodsId", goods.get("goodsId"));
            record.add("goodsName", goods.get("goodsName"));
            record.add("coverImg", goods.get("coverImg"));
            record.add("deposit", goods.get("deposit"));
            record.addProperty("reservationTime", System.currentTimeMillis());
            record.addProperty("reservationNumber", 1);
            record.addProperty("status", 1);
            record.addProperty("userName", "张三");
            record.addProperty("phone", "13800000000");
            record.addProperty("company", "云里汇科技有限公司");
            for (String key : new String[]{"renter", "revertTimeDesc", "receiveTimeDesc", "receivePosition", "contact"}) {
                record.add(key, goods.get(key));
            }
            prepend(records, record);
            JsonObject reply = new JsonObject();
            reply.add("id", record.get("id"));
            reply.add("status", record.get("status"));
            reply.add("reservationTime", record.get("reservationTime"));
            return reply;
        });
        server.on("GET", RECORDS + "/{recordId}",
                request -> required(find(list(server, RECORDS), "id", segment(request, 4)), "记录不存在"));
    }

    private static JsonObject node(String name, long time, String realname, String remark, int status) {
        JsonObject node = new JsonObject();
        node.addProperty("nodeName", name);
        node.addProperty("nodeTime", time);
        node.addProperty("realname", realname);
        node.addProperty("remark", remark);
        node.addProperty("status", status);
        return node;
    }

    private static int score(BackendServer.Request request) throws BackendServer.Failure {
        String score = request.param("score");
        int value = score == null ? 0 : (int) Double.parseDouble(score);
        if (value < 1 || value > 5) throw new BackendServer.Failure(4011, "评分应为1-5星");
        return value;
    }

    private static JsonObject object(BackendServer.Request request) throws BackendServer.Failure {
        if (request.body == null || !request.body.isJsonObject()) throw new BackendServer.Failure(400, "请求格式错误");
        return request.body.getAsJsonObject();
    }

    private static JsonObject required(JsonObject found, String message) throws BackendServer.Failure {
        if (found == null) throw new BackendServer.Failure(4040, message);
        return found;
    }

    /** The path's segment at index (from the first after the leading '/'). */
    private static String segment(BackendServer.Request request, int index) {
        return request.path.substring(1).split("/")[index];
    }

    private static JsonArray list(BackendServer server, String path) {
        return server.data(path).getAsJsonObject().getAsJsonArray("list");
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (value == null) return null;
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private static int nextId(JsonArray items, String key, int from) {
        int id = from;
        for (JsonElement item : items) id = Math.max(id, item.getAsJsonObject().get(key).getAsInt() + 1);
        return id;
    }

    private static JsonObject page(JsonArray all, BackendServer.Request request) {
        int pageNum = request.param("pageNum") == null ? 1 : Integer.parseInt(request.param("pageNum"));
        int pageSize = request.param("pageSize") == null ? 10 : Integer.parseInt(request.param("pageSize"));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < all.size() && i < pageNum * pageSize; i++) list.add(all.get(i));
        JsonObject paged = new JsonObject();
        paged.add("list", list);
        paged.addProperty("pageNum", pageNum);
        paged.addProperty("pageSize", pageSize);
        paged.addProperty("total", all.size());
        paged.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        return paged;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Puts a new record first, as the lists show the newest first. */
    private static void prepend(JsonArray list, JsonElement item) {
        list.add(item);
        for (int i = list.size() - 1; i > 0; i--) list.set(i, list.get(i - 1));
        list.set(0, item);
    }
}
