/*
 * Part of the backend stand-in (see BackendServer): the parking module's writes and worked-out
 * reads (card lookup by plate, SMS-verified card binding, card removal, fee and recharge orders,
 * payment records, card applications, invoice headers, e-invoices), registered on a BackendServer
 * by ParkBackend.install. Its data: stubs/server/data/business/v1/park, business/einvoice and
 * business/thirdpart/ejiayou.
 *
 * Orders: a fee or recharge with an amount answers payment parameters and stays unpaid (the
 * payment stand-ins never pay); a recharge of 0 is paid at once: its record appears in the payment
 * records and the card's period is extended.
 * SMS codes: binding a card needs the code sent to that phone for that plate; the stand-in sends CODE.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ParkingBackend {

    /** The SMS code the stand-in sends for binding a card. */
    public static final String CODE = "135790";

    private static final String CARDS = "/business/v1/park/cards";
    private static final String ORDERS = "/business/v1/park/carOrders";
    private static final String APPLICATIONS = "/business/v1/park/applications";
    private static final String HEADERS = "/business/einvoice/v1/headers";
    private static final String INVOICE_ORDERS = "/business/v1/park/einvoice/orders";
    private static final String INVOICES = "/business/einvoice/v1/invoices";

    private ParkingBackend() {
    }

    public static void install(BackendServer server) {
        // the monthly card of a plate, with its period as text and the end as a time stamp
        server.on("GET", "/business/v1/park/carCardInfo", request -> {
            JsonObject card = find(list(server, CARDS), "carPlate", request.param("carPlate"));
            if (card == null) throw new BackendServer.Failure(3001, "该车牌未办理月卡");
            JsonObject info = new JsonObject();
            info.add("cardId", card.get("cardId"));
            info.add("carPlate", card.get("carPlate"));
            info.addProperty("startTime", text(card.get("startTime").getAsLong()));
            info.addProperty("endTime", text(card.get("endTime").getAsLong()));
            info.add("endDate", card.get("endTime"));
            return info;
        });
        server.on("POST", "/business/v1/park/cards/sms", request -> {
            String phone = request.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) throw new BackendServer.Failure(1002, "手机号格式不正确");
            if (isBlank(request.param("carPlate")) || isBlank(request.param("name"))) {
                throw new BackendServer.Failure(1005, "车牌号和车主姓名不能为空");
            }
            // No text message goes out. The fixed CODE is only stored under a key made from the
            // phone and plate. Binding a card later reads that key back, so the code works only
            // with the same phone and plate, and a new request overwrites the stored value.
            server.put(sms(phone, request.param("carPlate")), "\"" + CODE + "\"");
            return new JsonObject();
        });
        server.on("POST", CARDS, request -> {
            String plate = request.param("carPlate");
            JsonElement sent = server.data(sms(request.param("phone"), plate));
            if (sent == null || !sent.getAsString().equals(request.param("code"))) {
                throw new BackendServer.Failure(1006, "验证码错误");
            }
            JsonArray cards = list(server, CARDS);
            if (find(cards, "carPlate", plate) != null) throw new BackendServer.Failure(3002, "该车牌已绑定月卡");
            JsonObject card = new JsonObject();
            card.addProperty("cardId", nextId(cards, "cardId", 300));
            card.addProperty("carPlate", plate);
            long now = System.currentTimeMillis();
            card.addProperty("startTime", now);
            card.addProperty("endTime", addMonths(now, 1));
            card.addProperty("applicationId", 0);
            cards.add(card);
            return new JsonObject();
        });
        server.on("DELETE", CARDS + "/{cardId}", request -> {
            JsonArray cards = list(server, CARDS);
            JsonObject card = find(cards, "cardId", last(request.path));
            if (card == null) throw new BackendServer.Failure(3003, "月卡不存在");
            cards.remove(card);
            return new JsonObject();
        });
        // a temporary fee: unpaid order, answered with its payment parameters
        server.on("POST", "/business/v2/park/carOrders", request -> {
            if (isBlank(request.param("carPlate"))) throw new BackendServer.Failure(1005, "车牌号不能为空");
            return payParameters("PK" + System.currentTimeMillis(), request.param("payType"));
        });
        server.on("POST", "/business/v2/park/carRecharges", request -> {
            JsonObject card = find(list(server, CARDS), "cardId", request.param("cardId"));
            if (card == null) throw new BackendServer.Failure(3003, "月卡不存在");
            String orderSn = "PK" + System.currentTimeMillis();
            int amount = Integer.parseInt(request.param("payAmount"));
            if (amount > 0) return payParameters(orderSn, request.param("payType"));
            // nothing to pay: the recharge is done at once
            int months = Integer.parseInt(request.param("monthNum"));
            long now = System.currentTimeMillis();
            long end = card.get("endTime").getAsLong();
            long start = end > now ? end + 1000 : now;
            long newEnd = addMonths(end > now ? end : now, months);
            card.addProperty("endTime", newEnd);
            JsonObject order = new JsonObject();
            order.addProperty("orderSn", orderSn);
            order.add("carPlate", card.get("carPlate"));
            order.addProperty("type", 2);
            order.addProperty("payAmount", 0);
            order.addProperty("monthNum", months);
            order.addProperty("parkingTime", 0);
            order.addProperty("startTime", start);
            order.addProperty("endTime", newEnd);
            order.addProperty("payTime", now);
            order.addProperty("payType", request.param("payType"));
            order.addProperty("produceTime", now);
            list(server, ORDERS).add(order);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderSn", orderSn);
            return reply;
        });
        // payment records, newest last in the file; one order when asked by its number
        server.on("GET", ORDERS, request -> {
            JsonArray all = list(server, ORDERS);
            String orderSn = request.param("orderSn");
            JsonArray chosen = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject order = all.get(i).getAsJsonObject();
                if (isBlank(orderSn) || orderSn.equals(order.get("orderSn").getAsString())) chosen.add(order);
            }
            return page(chosen, request);
        });
        server.on("POST", APPLICATIONS, request -> {
            JsonArray applications = list(server, APPLICATIONS);
            int id = nextId(applications, "applicationId", 500);
            long now = System.currentTimeMillis();
            JsonObject item = new JsonObject();
            item.addProperty("applicationId", id);
            item.addProperty("carPlate", request.param("carPlate"));
            item.addProperty("createdAt", now);
            item.addProperty("status", 1);
            applications.add(item);
            JsonObject detail = item.deepCopy();
            detail.addProperty("carOwnerName", request.param("carOwnerName"));
            detail.addProperty("carOwnerPhone", request.param("carOwnerPhone"));
            detail.addProperty("recordContent", request.param("recordContent"));
            detail.addProperty("remark", "");
            detail.addProperty("isOnlineApply", 1);
            server.put(APPLICATIONS + "/" + id, detail.toString());
            JsonObject reply = new JsonObject();
            reply.addProperty("applicationId", id);
            return reply;
        });
        // invoice headers of one type (1 company, 2 person); fault 1 marks the default
        server.on("GET", HEADERS, request -> {
            JsonArray chosen = new JsonArray();
            for (JsonElement header : list(server, HEADERS)) {
                if (header.getAsJsonObject().get("headerType").getAsString().equals(request.param("headerType"))) {
                    chosen.add(header);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("list", chosen);
            return reply;
        });
        server.on("POST", HEADERS, request -> {
            if (isBlank(request.param("invoiceHeader"))) throw new BackendServer.Failure(1005, "发票抬头不能为空");
            JsonArray headers = list(server, HEADERS);
            JsonObject header = request.body.getAsJsonObject().deepCopy();
            header.addProperty("headerId", nextId(headers, "headerId", 70));
            header.addProperty("fault", 0);
            header.remove("isSelected");
            headers.add(header);
            return new JsonObject();
        });
        server.on("DELETE", HEADERS + "/{headerId}", request -> {
            JsonArray headers = list(server, HEADERS);
            JsonObject header = find(headers, "headerId", last(request.path));
            if (header == null) throw new BackendServer.Failure(3004, "发票抬头不存在");
            headers.remove(header);
            return new JsonObject();
        });
        server.on("PUT", HEADERS + "/{headerId}", request -> {
            JsonArray headers = list(server, HEADERS);
            JsonObject chosen = find(headers, "headerId", last(request.path));
            if (chosen == null) throw new BackendServer.Failure(3004, "发票抬头不存在");
            for (JsonElement header : headers) {
                JsonObject h = header.getAsJsonObject();
                if (h.get("headerType").equals(chosen.get("headerType"))) h.addProperty("fault", h == chosen ? 1 : 0);
            }
            return new JsonObject();
        });
        // issuing an e-invoice: the orders leave the invoiceable list and an invoice is recorded
        server.on("POST", "/business/v2/park/einvoice/invoices", request -> {
            JsonObject body = request.body.getAsJsonObject();
            if (!body.has("orders") || body.getAsJsonArray("orders").size() == 0) {
                throw new BackendServer.Failure(1005, "请选择开票订单");
            }
            if (isBlank(request.param("invoiceHeader"))) throw new BackendServer.Failure(1005, "发票抬头不能为空");
            if (isBlank(request.param("email"))) throw new BackendServer.Failure(1005, "电子邮箱不能为空");
            JsonArray orders = list(server, INVOICE_ORDERS);
            int amount = 0;
            for (JsonElement chosen : body.getAsJsonArray("orders")) {
                JsonObject order = find(orders, "orderId", chosen.getAsJsonObject().get("orderId").getAsString());
                if (order == null) throw new BackendServer.Failure(3005, "订单已开票");
                amount += order.get("payAmount").getAsInt();
                orders.remove(order);
            }
            JsonArray invoices = list(server, INVOICES);
            int id = nextId(invoices, "id", 8100);
            long now = System.currentTimeMillis();
            String orderSn = "EI" + now;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("orderSn", orderSn);
            item.addProperty("createdAt", now);
            item.addProperty("status", 1);
            item.addProperty("amount", amount);
            invoices.add(item); // newest first
            for (int i = invoices.size() - 1; i > 0; i--) invoices.set(i, invoices.get(i - 1));
            invoices.set(0, item);
            JsonObject detail = new JsonObject();
            detail.addProperty("orderSn", orderSn);
            detail.addProperty("businessType", "停车");
            detail.add("headerType", body.get("headerType"));
            detail.add("invoiceHeader", body.get("invoiceHeader"));
            detail.addProperty("taxId", body.has("taxId") && !body.get("taxId").isJsonNull() ? body.get("taxId").getAsString() : "");
            detail.addProperty("amount", amount);
            detail.addProperty("receivingMethod", 1);
            detail.add("email", body.get("email"));
            for (String key : new String[]{"address", "phone", "bankName", "bankAccount"}) {
                detail.addProperty(key, body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "");
            }
            detail.addProperty("createdAt", now);
            detail.addProperty("status", 1);
            server.put(INVOICES + "/" + id, detail.toString());
            return new JsonObject();
        });
        server.on("POST", "/business/einvoice/v1/emails", request -> {
            String email = request.param("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new BackendServer.Failure(1007, "邮箱格式不正确");
            }
            return new JsonObject();
        });
    }

    /**
     * The fields follow WeChat Pay's app-payment request, but nothing here comes from WeChat Pay:
     * appid and partnerid are fixed text, prepayid is just "wx" plus the order number, noncestr is
     * taken from the order number's hash code, and sign is a plain query string rather than a
     * signature over the other fields. A WeChat client given these parameters cannot complete a
     * payment, so the order stays unpaid.
     */
    private static JsonObject payParameters(String orderSn, String payType) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("orderSn", orderSn);
        parameters.addProperty("paytype", payType);
        parameters.addProperty("appid", "wx0000000000000000");
        parameters.addProperty("partnerid", "1900000109");
        parameters.addProperty("prepayid", "wx" + orderSn);
        parameters.addProperty("package", "Sign=WXPay");
        parameters.addProperty("noncestr", Long.toHexString(orderSn.hashCode()));
        parameters.addProperty("timestamp", System.currentTimeMillis() / 1000);
        parameters.addProperty("sign", "out_trade_no=" + orderSn + "&sign_type=RSA2");
        return parameters;
    }

    private static JsonArray list(BackendServer server, String path) {
        return server.data(path).getAsJsonObject().getAsJsonArray("list");
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (value == null) return null;
        for (JsonElement item : items) {
            JsonElement v = item.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) return item.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray items, String key, int from) {
        int id = from;
        for (JsonElement item : items) id = Math.max(id, item.getAsJsonObject().get(key).getAsInt());
        return id + 1;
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

    private static String sms(String phone, String plate) {
        return "/sms/parking/" + phone + "/" + plate;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    private static long addMonths(long time, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }
}
