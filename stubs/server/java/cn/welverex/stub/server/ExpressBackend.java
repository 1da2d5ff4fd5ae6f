/*
 * Part of the backend stand-in (see BackendServer): the courier-pickup writes and worked-out reads
 * (freight estimate, placing, listing by status, cancelling, confirming and pre-paying orders),
 * registered on a BackendServer by ParkBackend.install. Its data: stubs/server/data/business/v1/express
 * (auth, item types, companies, and orders.json, the user's orders with their details).
 *
 * Freight (in cents): the company's first-kilo price plus its price per further kilo, cheaper
 * within the park's province (广东省); the company monthly account (orderType 2) pays 90%.
 * A new order waits for pickup (status 1) without a fee; the courier's verified fee (payAmount,
 * payStatus 1) comes from the courier's side, which tests set with put(). Status: 1 waiting,
 * 2 sent, 3 signed, 4 cancelled.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public final class ExpressBackend {

    static final String ORDERS = "/business/v1/express/orders";
    private static final String PARK_PROVINCE = "广东省";

    /** company code -> {first kilo in province, first kilo elsewhere, further kilo in province, further kilo elsewhere} */
    private static final java.util.Map<String, int[]> PRICES = new java.util.HashMap<>();

    static {
        PRICES.put("SF", new int[]{1200, 2300, 200, 1000});
        PRICES.put("JD", new int[]{1100, 2000, 200, 800});
        PRICES.put("ZTO", new int[]{800, 1000, 100, 500});
        PRICES.put("YTO", new int[]{800, 1000, 100, 500});
    }

    private ExpressBackend() {
    }

    public static void install(BackendServer server) {
        server.on("POST", "/business/v2/express/orders/preview", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("anticipatedPrice", price(request.param("expressCompanyCode"),
                    request.param("receiverProvince"), intParam(request, "anticipatedWeight"),
                    intParam(request, "orderType")));
            return reply;
        });
        server.on("POST", "/business/v2/express/orders", request -> {
            for (String required : new String[]{"senderName", "senderContact", "receiverName", "receiverContact",
                    "expressCompanyCode", "itemType"}) {
                String value = request.param(required);
                if (value == null || value.trim().isEmpty()) throw new BackendServer.Failure(4100, "下单信息不完整");
            }
            if (!PRICES.containsKey(request.param("expressCompanyCode"))) {
                throw new BackendServer.Failure(4101, "不支持的快递公司");
            }
            JsonArray orders = orders(server);
            int id = 3000;
            for (JsonElement o : orders) id = Math.max(id, o.getAsJsonObject().get("orderId").getAsInt());
            JsonObject order = request.body.getAsJsonObject().deepCopy();
            order.addProperty("orderId", id + 1);
            order.addProperty("orderTime", System.currentTimeMillis());
            order.addProperty("status", 1);
            order.addProperty("payStatus", 0);
            order.addProperty("isPayNow", intParam(request, "orderType") != 2);
            order.addProperty("expressOrderSn", "");
            order.addProperty("payTime", 0);
            order.add("actions", new JsonArray());
            JsonArray updated = new JsonArray();
            updated.add(order);
            updated.addAll(orders);
            JsonObject data = server.data(ORDERS).getAsJsonObject();
            data.add("list", updated);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", id + 1);
            return reply;
        });
        // the user's orders of one status (0 or none: all), newest first, paged
        server.on("GET", ORDERS, request -> {
            String status = request.param("status");
            JsonArray list = new JsonArray();
            for (JsonElement o : orders(server)) {
                if (status == null || "0".equals(status)
                        || status.equals(o.getAsJsonObject().get("status").getAsString())) {
                    list.add(o);
                }
            }
            return page(list, request);
        });
        server.on("GET", "/business/v2/express/orders/{orderId}/details", request -> order(server, request));
        server.on("PUT", ORDERS + "/{orderId}", request -> {
            JsonObject order = order(server, request);
            int type = intParam(request, "type");
            int status = order.get("status").getAsInt();
            if (type == 1) {
                if (status != 1) throw new BackendServer.Failure(4102, "快递已发出，不能取消");
                order.addProperty("status", 4);
            } else if (type == 3) {
                if (status != 1 || !order.has("payAmount") || order.get("payStatus").getAsInt() != 1) {
                    throw new BackendServer.Failure(4103, "快递员尚未核实运费");
                }
                sent(order);
            } else {
                throw new BackendServer.Failure(4105, "不支持的操作");
            }
            return new JsonObject();
        });
        // online payment: the sign the Alipay client takes; the payment itself happens there
        server.on("POST", ORDERS + "/{orderId}/prepay", request -> {
            JsonObject order = order(server, request);
            if (!order.get("isPayNow").getAsBoolean() || !order.has("payAmount")
                    || order.get("payStatus").getAsInt() != 1 || order.get("status").getAsInt() != 1) {
                throw new BackendServer.Failure(4106, "订单当前不能支付");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("sign", String.format(Locale.US,
                    "app_id=2021000000000001&biz_content={\"out_trade_no\":\"EXP%d\",\"total_amount\":\"%.2f\"}&sign_type=RSA2",
                    order.get("orderId").getAsInt(), order.get("payAmount").getAsInt() / 100.0));
            return reply;
        });
    }

    static int price(String company, String province, int weight, int orderType) throws BackendServer.Failure {
        int[] table = company == null ? null : PRICES.get(company);
        if (table == null) throw new BackendServer.Failure(4101, "不支持的快递公司");
        if (province == null || province.isEmpty()) throw new BackendServer.Failure(4100, "请选择收件地区");
        if (weight <= 0) throw new BackendServer.Failure(4100, "寄件重量需大于0");
        boolean local = PARK_PROVINCE.equals(province);
        int price = (local ? table[0] : table[1]) + (weight - 1) * (local ? table[2] : table[3]);
        return orderType == 2 ? price * 9 / 10 : price;
    }

    private static void sent(JsonObject order) {
        order.addProperty("status", 2);
        order.addProperty("payStatus", 2);
        order.addProperty("payTime", System.currentTimeMillis());
        order.addProperty("expressOrderSn", order.get("expressCompanyCode").getAsString() + (1402658800000L + order.get("orderId").getAsInt()));
        JsonObject action = new JsonObject();
        action.addProperty("occurTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date()));
        action.addProperty("actionDesc", order.get("expressCompanyName").getAsString() + "快递员已揽收");
        JsonArray actions = new JsonArray();
        actions.add(action);
        order.add("actions", actions);
    }

    private static JsonArray orders(BackendServer server) {
        return server.data(ORDERS).getAsJsonObject().getAsJsonArray("list");
    }

    private static JsonObject order(BackendServer server, BackendServer.Request request) throws BackendServer.Failure {
        String[] segments = request.path.split("/");
        String id = segments[5];
        for (JsonElement o : orders(server)) {
            if (id.equals(o.getAsJsonObject().get("orderId").getAsString())) return o.getAsJsonObject();
        }
        throw new BackendServer.Failure(4104, "订单不存在");
    }

    private static int intParam(BackendServer.Request request, String name) {
        String value = request.param(name);
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject page(JsonArray all, BackendServer.Request request) {
        int pageNum = Math.max(1, intParam(request, "pageNum"));
        int pageSize = intParam(request, "pageSize") > 0 ? intParam(request, "pageSize") : all.size();
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) list.add(all.get(i));
        JsonObject paged = new JsonObject();
        paged.add("list", list);
        paged.addProperty("pageNum", pageNum);
        paged.addProperty("pageSize", pageSize);
        paged.addProperty("total", all.size());
        paged.addProperty("pages", pageSize == 0 ? 0 : (all.size() + pageSize - 1) / pageSize);
        return paged;
    }
}
