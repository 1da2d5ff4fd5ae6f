/*
 * Part of the backend stand-in (see BackendServer): the membership writes and worked-out reads
 * (task lists by type, daily sign-in, points/growth history filtered by all/plus/minus, benefit
 * claims, points-mall goods by group, orders and reviews, lucky-draw lists by status and bets),
 * registered on a BackendServer by ParkBackend.install. Its data: stubs/server/data/business/v1/ops,
 * business/v2/ops and business/ops/treasure.
 *
 * A sign-in marks the first unsigned day of the week, adds its points and raises the streak; a
 * second one the same day is refused. A benefit whose detail says canReceive 2 is refused with
 * code 60105. Redeeming and betting take the points (10 per bet) and appear in the record lists;
 * goods with a cash part become an order waiting for payment (business/v2/ops/mall/orders).
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MemberBackend {

    static final String INFO = "/business/v1/ops/membership/info";
    static final String CENTER = "/business/v1/ops/membership/center";
    static final String MALL_HOME = "/business/v1/ops/mall/home";
    static final String BENEFIT_ORDERS = "/business/v1/ops/interests/orders";
    static final String MALL_ORDERS = "/business/v1/ops/mall/orders";
    static final String TREASURE_RECORDS = "/business/ops/treasure/v1/records";
    private static final int POINTS_PER_BET = 10;

    private MemberBackend() {
    }

    public static void install(BackendServer server) {
        // type 1: the points tasks, type 2: the growth tasks
        server.on("GET", "/business/v1/ops/membership/tasks", request -> {
            JsonElement tasks = server.data("/business/v1/ops/membership/tasks/" + request.param("type"));
            if (tasks == null) throw new BackendServer.Failure(4001, "任务类型不存在");
            return tasks;
        });
        server.on("POST", "/business/v1/ops/membership/signing", request -> {
            JsonObject center = server.data(CENTER).getAsJsonObject();
            if (center.get("isSignedIn").getAsInt() == 1) throw new BackendServer.Failure(4002, "今天已签到");
            int increment = 0;
            for (JsonElement day : center.getAsJsonArray("signList")) {
                JsonObject d = day.getAsJsonObject();
                if (d.get("isSignedIn").getAsInt() == 0) {
                    d.addProperty("isSignedIn", 1);
                    increment = d.get("points").getAsInt();
                    break;
                }
            }
            center.addProperty("isSignedIn", 1);
            center.addProperty("signTimes", center.get("signTimes").getAsInt() + 1);
            addPoints(server, increment);
            JsonObject reply = new JsonObject();
            reply.addProperty("incrementPoints", increment);
            reply.addProperty("isSignedIn", 1);
            reply.add("signTimes", center.get("signTimes"));
            reply.add("signList", center.get("signList").deepCopy());
            return reply;
        });
        // {type} is points or experience; the query type 0 all, 1 plus, 2 minus
        server.on("GET", "/business/v1/ops/membership/{type}/details", request -> {
            JsonElement data = server.data(request.path);
            if (data == null) throw new BackendServer.Failure(404, "接口不存在");
            String field = request.path.contains("/experience/") ? "experience" : "points";
            String type = request.param("type");
            JsonObject all = data.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : all.getAsJsonArray("list")) {
                int value = e.getAsJsonObject().get(field).getAsInt();
                if ("1".equals(type) && value <= 0 || "2".equals(type) && value >= 0) continue;
                list.add(e);
            }
            JsonObject reply = page(list, request);
            JsonObject info = server.data(INFO).getAsJsonObject();
            reply.add("points", info.get("points"));
            reply.add("experience", info.get("experience"));
            return reply;
        });
        server.on("POST", "/business/v1/ops/interests/{id}/orders", request -> {
            String id = request.path.split("/")[5];
            JsonElement found = server.data("/business/v1/ops/interests/" + id);
            if (found == null) throw new BackendServer.Failure(4003, "权益不存在");
            JsonObject detail = found.getAsJsonObject();
            if (detail.get("canReceive").getAsInt() == 2) {
                throw new BackendServer.Failure(60105, detail.get("message").getAsString());
            }
            JsonArray orders = server.data(BENEFIT_ORDERS).getAsJsonObject().getAsJsonArray("list");
            int orderId = 9001 + orders.size();
            JsonObject order = new JsonObject();
            order.addProperty("code", "QY" + id + "-" + orderId);
            order.add("coverImg", detail.get("bannerImg"));
            order.addProperty("createdAt", System.currentTimeMillis());
            order.addProperty("drawNum", 1);
            order.addProperty("interestId", Integer.parseInt(id));
            order.add("interestName", detail.get("interestName"));
            order.addProperty("orderId", orderId);
            order.addProperty("orderSn", "QY2026" + orderId);
            orders.add(order);
            return order;
        });
        server.on("POST", "/business/v1/ops/orders/preview", request -> {
            JsonObject goods = goods(server, request.param("goodsId"));
            int num = intParam(request, "goodsNum", 1);
            int points = server.data(INFO).getAsJsonObject().get("points").getAsInt();
            JsonObject reply = new JsonObject();
            boolean enough = points >= goods.get("pointsPrice").getAsInt() * num;
            boolean inStock = goods.get("stock").getAsInt() >= num;
            reply.addProperty("canBuyFlag", enough && inStock);
            if (!inStock) reply.addProperty("tips", "库存不足");
            else if (!enough) reply.addProperty("tips", "积分不足");
            return reply;
        });
        server.on("POST", MALL_ORDERS, request -> {
            JsonObject goods = goods(server, request.param("goodsId"));
            int num = intParam(request, "goodsNum", 1);
            int cost = goods.get("pointsPrice").getAsInt() * num;
            if (goods.get("stock").getAsInt() < num) throw new BackendServer.Failure(4005, "库存不足");
            if (server.data(INFO).getAsJsonObject().get("points").getAsInt() < cost) {
                throw new BackendServer.Failure(4006, "积分不足");
            }
            boolean physical = goods.get("goodsType").getAsInt() == 11;
            if (physical && request.param("receiverName") == null) throw new BackendServer.Failure(4007, "请选择收货地址");
            addPoints(server, -cost);
            goods.addProperty("stock", goods.get("stock").getAsInt() - num);
            JsonArray orders = server.data(MALL_ORDERS).getAsJsonObject().getAsJsonArray("list");
            int orderId = 7001 + orders.size();
            long now = System.currentTimeMillis();
            String code = physical ? "" : "KF-" + orderId;
            JsonObject order = new JsonObject();
            order.addProperty("code", code);
            order.add("coverImg", goods.get("bannerImg"));
            order.addProperty("expressCompanyName", "");
            order.addProperty("expressOrderSn", "");
            order.add("goodsId", goods.get("goodsId"));
            order.add("goodsName", goods.get("goodsName"));
            order.addProperty("goodsNum", num);
            order.add("goodsType", goods.get("goodsType"));
            order.addProperty("isHighlight", 0);
            order.addProperty("orderId", orderId);
            order.addProperty("orderSn", "JF2026" + orderId);
            order.addProperty("orderTime", now);
            order.addProperty("statusDesc", physical ? "待发货" : "已完成");
            order.addProperty("status", physical ? 2 : 4);
            orders.add(order);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.add("coverImg", goods.get("bannerImg"));
            reply.add("goodsId", goods.get("goodsId"));
            reply.add("goodsName", goods.get("goodsName"));
            reply.addProperty("goodsNum", num);
            reply.add("goodsType", goods.get("goodsType"));
            reply.addProperty("orderId", orderId);
            reply.addProperty("orderTime", now);
            reply.addProperty("receiverAddress", request.param("receiverAddress"));
            reply.addProperty("receiverContact", request.param("receiverContact"));
            reply.addProperty("receiverName", request.param("receiverName"));
            return reply;
        });
        // goods with a cash part (salePrice, fen) become an order waiting for payment, which the
        // mall's order detail then reads at business/v1/ops/mall/orders/{orderId}
        server.on("POST", "/business/v2/ops/mall/orders", request -> {
            JsonObject goods = goods(server, request.param("goodsId"));
            int num = intParam(request, "goodsNum", 1);
            if (goods.get("stock").getAsInt() < num) throw new BackendServer.Failure(4005, "库存不足");
            if (goods.get("goodsType").getAsInt() == 11 && request.param("receiverName") == null) {
                throw new BackendServer.Failure(4007, "请选择收货地址");
            }
            JsonArray orders = server.data(MALL_ORDERS).getAsJsonObject().getAsJsonArray("list");
            int orderId = 7001 + orders.size();
            long now = System.currentTimeMillis();
            JsonObject item = new JsonObject();
            item.add("goodsId", goods.get("goodsId"));
            item.add("goodsName", goods.get("goodsName"));
            item.add("coverImg", goods.get("bannerImg"));
            item.add("salePrice", goods.get("salePrice"));
            item.add("discountPrice", goods.get("salePrice"));
            item.add("pointsPrice", goods.get("pointsPrice"));
            item.addProperty("goodsNum", num);
            JsonArray details = new JsonArray();
            details.add(item);
            JsonObject detail = new JsonObject();
            detail.addProperty("orderId", orderId);
            detail.addProperty("orderSn", "JF2026" + orderId);
            detail.addProperty("shopName", "积分商城");
            detail.addProperty("orderStatus", 1);
            detail.addProperty("statusNodeName", "待付款");
            detail.addProperty("orderTip", "请尽快完成支付");
            detail.addProperty("payAmount", goods.get("salePrice").getAsInt() * num);
            detail.addProperty("orderTime", now);
            detail.addProperty("serverTime", now);
            detail.addProperty("payTimeout", 900);
            for (String k : new String[]{"receiverName", "receiverContact", "receiverAddress", "customerRemark"}) {
                if (request.param(k) != null) detail.addProperty(k, request.param(k));
            }
            detail.add("orderDetails", details);
            server.put(MALL_ORDERS + "/" + orderId, detail.toString());
            JsonObject order = new JsonObject();
            order.addProperty("code", "");
            order.add("coverImg", goods.get("bannerImg"));
            order.add("goodsId", goods.get("goodsId"));
            order.add("goodsName", goods.get("goodsName"));
            order.addProperty("goodsNum", num);
            order.add("goodsType", goods.get("goodsType"));
            order.addProperty("orderId", orderId);
            order.addProperty("orderSn", "JF2026" + orderId);
            order.addProperty("orderTime", now);
            order.addProperty("statusDesc", "待付款");
            order.addProperty("status", 1);
            orders.add(order);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", orderId);
            return reply;
        });
        // the goods of the group asked (groupId 0: all groups)
        for (String path : new String[]{"/business/v1/ops/mall/goods", "/business/v2/ops/mall/goods"}) {
            server.on("GET", path, request -> {
                JsonArray list = new JsonArray();
                String group = request.param("groupId");
                for (JsonElement g : server.data(path).getAsJsonObject().getAsJsonArray("list")) {
                    if (group == null || "0".equals(group) || group.equals(g.getAsJsonObject().get("groupId").getAsString())) list.add(g);
                }
                return page(list, request);
            });
        }
        server.on("GET", "/business/v1/ops/evaluations/contents", EcBackend.reviews(server, "/business/v1/ops/evaluations/contents"));
        server.on("GET", "/business/v1/evaluations/tags/usages", EcBackend.tagUsages(server, "/business/v1/ops/evaluations/contents"));
        // status 1 not started, 2 running, 3 drawn
        server.on("GET", "/business/ops/treasure/v1/goods", request -> {
            JsonArray list = new JsonArray();
            String status = request.param("status");
            for (JsonElement g : server.data("/business/ops/treasure/v1/goods").getAsJsonObject().getAsJsonArray("list")) {
                if (status == null || status.equals(g.getAsJsonObject().get("status").getAsString())) list.add(g);
            }
            return page(list, request);
        });
        server.on("POST", TREASURE_RECORDS, request -> {
            String goodsId = request.param("goodsId");
            JsonElement found = server.data("/business/ops/treasure/v1/goods/" + goodsId);
            if (found == null) throw new BackendServer.Failure(4008, "活动不存在");
            JsonObject goods = found.getAsJsonObject();
            if (goods.get("status").getAsInt() != 2) throw new BackendServer.Failure(4009, "活动未在进行中");
            int bets = intParam(request, "betNum", 1);
            int cost = bets * goods.get("unitPoint").getAsInt();
            if (server.data(INFO).getAsJsonObject().get("points").getAsInt() < cost) {
                throw new BackendServer.Failure(4006, "积分不足");
            }
            addPoints(server, -cost);
            goods.addProperty("totalBetNum", goods.get("totalBetNum").getAsInt() + bets);
            goods.addProperty("betNum", goods.get("betNum").getAsInt() + bets);
            goods.addProperty("integralBalance", server.data(INFO).getAsJsonObject().get("points").getAsInt());
            long now = System.currentTimeMillis();
            JsonArray records = server.data(TREASURE_RECORDS).getAsJsonObject().getAsJsonArray("list");
            JsonObject record = new JsonObject();
            record.addProperty("betNum", bets);
            record.addProperty("createdAt", now);
            record.addProperty("nickname", request.param("receiverName"));
            record.addProperty("phone", request.param("receiverContact"));
            record.addProperty("recordId", 601 + records.size());
            records.add(record);
            JsonObject reply = new JsonObject();
            reply.addProperty("betNum", bets);
            reply.addProperty("betedAt", now);
            reply.add("coverImg", goods.get("coverImg"));
            reply.add("description", goods.get("description"));
            reply.add("goodsId", goods.get("goodsId"));
            reply.add("goodsName", goods.get("goodsName"));
            reply.add("goodsType", goods.get("goodsType"));
            return reply;
        });
    }

    /** Points change everywhere the app reads them back: VIP info, the centre and the mall home. */
    private static void addPoints(BackendServer server, int delta) {
        for (String path : new String[]{INFO, CENTER, MALL_HOME}) {
            JsonObject o = server.data(path).getAsJsonObject();
            o.addProperty("points", o.get("points").getAsInt() + delta);
        }
    }

    private static JsonObject goods(BackendServer server, String goodsId) throws BackendServer.Failure {
        JsonElement found = goodsId == null ? null : server.data("/business/v2/ops/mall/goods/" + goodsId);
        if (found == null) throw new BackendServer.Failure(4004, "商品不存在");
        return found.getAsJsonObject();
    }

    private static int intParam(BackendServer.Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static JsonObject page(JsonArray all, BackendServer.Request request) {
        int pageNum = intParam(request, "pageNum", 1);
        int pageSize = intParam(request, "pageSize", Math.max(1, all.size()));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < all.size() && i < pageNum * pageSize; i++) {
            list.add(all.get(i));
        }
        JsonObject paged = new JsonObject();
        paged.add("list", list);
        paged.addProperty("pageNum", pageNum);
        paged.addProperty("pageSize", pageSize);
        paged.addProperty("total", all.size());
        paged.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        return paged;
    }
}
