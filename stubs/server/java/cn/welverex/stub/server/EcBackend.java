/*
 * Part of the backend stand-in (see BackendServer): the mall's writes and worked-out reads, registered
 * on a BackendServer by ParkBackend.install. Its data: stubs/server/data/ec (mall index, goods lists,
 * goods details and attributes, the shop home page, shop coupons, reviews).
 *
 * Cart preview: for each shop in the request, the shop's current values (homePage) and, for each
 * goods, its current values (attributes) with the asked quantity; goods the stand-in doesn't know
 * are left out. Amounts are in fen.
 *
 * Reviews are paged from the stored ones of the goods asked; their tag usages are counted from them.
 * The points mall's reviews (MemberBackend) are answered the same way.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers handlers that keep the mall's state in the JSON trees BackendServer.data hands out, so
 * each write edits those stored trees in place and later reads see it until the server is reset.
 * Orders live in one array at /ec/v2/transaction/orders/all: placing an order appends to it, and
 * the status handlers look an order up by id and move its orderStatus from 1 to 6 (cancel), from 3
 * to 4 (delivery) and from 4 to 5 (receipt). Pricing for both the order preview and placing an
 * order goes through order(), which reads the goods' attribute data, the shop's home page and the
 * shop's coupons. reviews() and tagUsages() build handlers that take the path of the stored
 * reviews as an argument.
 */
public final class EcBackend {

    private EcBackend() {
    }

    public static void install(BackendServer server) {
        // the goods with the chosen attribute values ("values", comma-joined value ids): each chosen
        // value picks its sku (goodsId * 100 + valueId), 5 yuan more per later value, 10 fewer in stock
        server.on("GET", "/ec/v1/product/goods/{goodsId}/attributes", request -> {
            // An unknown goods answers 404 both as the HTTP status and as the code.
            JsonElement data = server.data(request.path);
            if (data == null) throw new BackendServer.Failure(404, 404, "接口不存在");
            // Works on a copy, so repricing for chosen values never changes the stored goods or
            // later answers.
            JsonObject goods = data.getAsJsonObject().deepCopy();
            String values = request.param("values");
            // Without values, or for goods with no attributes, the copy is answered as stored.
            if (values == null || values.isEmpty() || !goods.has("attributeNames")) return goods;
            int goodsId = goods.get("goodsId").getAsInt();
            StringBuilder desc = new StringBuilder();
            for (String v : values.split(",")) {
                // Value ids missing from every attribute are skipped; each match sets skuId again,
                // so the last matching value names the sku, while the price and stock changes add
                // up over all of them.
                int valueId = Integer.parseInt(v.trim());
                for (JsonElement a : goods.getAsJsonArray("attributeNames")) {
                    for (JsonElement value : a.getAsJsonObject().getAsJsonArray("attributeValues")) {
                        if (value.getAsJsonObject().get("valueId").getAsInt() != valueId) continue;
                        // step is the last digit minus one: for goodsId 5 and values "21,12",
                        // value 21 gives step 0 and sku 521, then 12 gives step 1, sku 512, 500
                        // fen more and 10 fewer in stock (never below 0).
                        int step = valueId % 10 - 1;
                        goods.addProperty("skuId", goodsId * 100 + valueId);
                        goods.addProperty("discountPrice", goods.get("discountPrice").getAsInt() + step * 500);
                        goods.addProperty("stock", Math.max(0, goods.get("stock").getAsInt() - step * 10));
                        if (desc.length() > 0) desc.append(' ');
                        desc.append(value.getAsJsonObject().get("attributeValue").getAsString());
                    }
                }
            }
            // Joins the matched value names with spaces, in the order the values were asked; empty
            // when none matched.
            goods.addProperty("goodsSpecsDesc", desc.toString());
            return goods;
        });
        server.on("POST", "/ec/v1/product/goods/preview", request -> {
            JsonArray shops = new JsonArray();
            // No body, or a body without a shopCarts array, answers an empty shopCarts list.
            JsonElement asked = request.body == null ? null : request.body.getAsJsonObject().get("shopCarts");
            if (asked != null && asked.isJsonArray()) {
                for (JsonElement e : asked.getAsJsonArray()) {
                    JsonObject cart = e.getAsJsonObject();
                    int shopId = cart.get("shopId").getAsInt();
                    JsonElement shopData = server.data("/ec/v3/merchant/shops/" + shopId + "/homePage");
                    // Shops with no home page data are dropped from the answer.
                    if (shopData == null) continue;
                    JsonObject shop = shopData.getAsJsonObject();
                    JsonObject order = new JsonObject();
                    order.addProperty("shopId", shopId);
                    order.add("shopName", shop.get("shopName"));
                    order.add("shopStatus", shop.get("status"));
                    order.add("resting", shop.get("resting"));
                    JsonElement coupons = server.data("/ec/v1/promotion/coupons/shops/" + shopId);
                    // hasCoupons is 1 only when the shop's coupon array is stored and not empty.
                    order.addProperty("hasCoupons", coupons != null && coupons.getAsJsonArray().size() > 0 ? 1 : 0);
                    order.add("deliveryFee", shop.get("deliveryFee"));
                    order.add("freeShippingAmount", shop.get("freeShippingAmount"));
                    order.add("startExpressAmount", shop.get("startExpressAmount"));
                    JsonArray goodsList = new JsonArray();
                    for (JsonElement g : cart.getAsJsonArray("goodsList")) {
                        JsonObject item = g.getAsJsonObject();
                        JsonElement goods = server.data("/ec/v1/product/goods/" + item.get("goodsId").getAsInt() + "/attributes");
                        if (goods == null) continue;
                        // Each row copies the goods' stored attribute data at its base price, not
                        // repriced for the skuId the cart names, which is echoed as asked.
                        JsonObject row = goods.getAsJsonObject().deepCopy();
                        row.remove("attributeNames");
                        row.add("skuId", item.get("skuId"));
                        row.add("goodsNum", item.get("goodsNum"));
                        // the goods' sale status (1 not yet on sale, 2 on sale, 3 off the shelf, 4 sold out)
                        row.addProperty("status", 2);
                        row.add("resting", shop.get("resting"));
                        // Renames hasMultiSpecs to multiSpecs.
                        row.add("multiSpecs", row.remove("hasMultiSpecs"));
                        goodsList.add(row);
                    }
                    order.add("goodsList", goodsList);
                    shops.add(order);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("shopCarts", shops);
            return reply;
        });

        // order preview: each item's current price times its quantity, the shop's postage unless
        // the goods reach its free-shipping amount, and the shop's coupons that the sum reaches
        server.on("POST", "/ec/v3/transaction/orders/preview", request -> order(server, request.body.getAsJsonObject().getAsJsonArray("orderDetails"), null));
        // placing an order (an item the stand-in doesn't know fails with 20401, as in the preview):
        // the new order waits for payment (status 1) and shows in the order list
        server.on("POST", "/ec/v3/transaction/orders", request -> {
            JsonObject body = request.body.getAsJsonObject();
            JsonArray details = body.getAsJsonArray("orderDetails");
            // A recordId in the body selects that coupon; without one, as in the preview, order()
            // picks the largest usable one. order() throws before anything is stored, so a failing
            // item leaves the order list unchanged.
            JsonObject order = order(server, details, body.has("recordId") ? body.get("recordId").getAsInt() : null);
            JsonArray orders = orders(server);
            // The new id is one above the largest stored orderId and above 7000, so the first
            // order gets 7001; orderSn is a fixed number plus that id.
            int id = 7000;
            for (JsonElement o : orders) id = Math.max(id, o.getAsJsonObject().get("orderId").getAsInt());
            order.addProperty("orderId", id + 1);
            order.addProperty("orderSn", "EC" + (20261217000L + id + 1));
            order.addProperty("type", 2);
            order.addProperty("orderStatus", 1);
            order.addProperty("statusNodeName", "待付款");
            order.addProperty("orderTip", "请尽快完成支付");
            long now = System.currentTimeMillis();
            order.addProperty("orderTime", now);
            order.addProperty("serverTime", now);
            order.addProperty("payTimeout", 900);
            // Only the receiver, remark and tableware fields the body carries are copied onto the
            // order.
            for (String k : new String[]{"receiverName", "receiverContact", "receiverAddress", "customerRemark", "tableware"}) {
                if (body.has(k)) order.add(k, body.get(k));
            }
            // orders() hands out the stored array itself, so this append is what makes the order
            // show in the list and in its details.
            orders.add(order);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", id + 1);
            return reply;
        });
        server.on("GET", "/ec/v2/transaction/orders", request -> {
            JsonArray list = new JsonArray();
            // orderStatus may list several statuses comma-joined, e.g. "4,5" keeps both; an order
            // without evaluationStatus counts as "0"; a missing or empty parameter filters
            // nothing.
            String status = request.param("orderStatus");
            String evaluation = request.param("evaluationStatus");
            for (JsonElement o : orders(server)) {
                JsonObject order = o.getAsJsonObject();
                if (status != null && !status.isEmpty()
                        && !java.util.Arrays.asList(status.split(",")).contains(order.get("orderStatus").getAsString())) continue;
                if (evaluation != null && !evaluation.isEmpty()
                        && !evaluation.equals(order.has("evaluationStatus") ? order.get("evaluationStatus").getAsString() : "0")) continue;
                list.add(order);
            }
            // All matches come back as one page, whatever pageNum and pageSize were asked, because
            // the server does not page a handler's answer.
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("pageNum", 1);
            page.addProperty("pageSize", list.size());
            page.addProperty("total", list.size());
            page.addProperty("pages", 1);
            return page;
        });
        // Segment 5 of /ec/v2/transaction/orders/7001/details is the order id; an unknown id fails
        // with 20404.
        server.on("GET", "/ec/v2/transaction/orders/{orderId}/details", request -> find(server, request.path.split("/")[5]));
        // pre-pay answers the channel's parameters; the payment itself goes through the SDK stand-in (unpaid)
        server.on("POST", "/ec/v1/transaction/orders/{orderId}/prepay", request -> {
            JsonObject order = find(server, request.path.split("/")[5]);
            // Only an unpaid order (status 1) can be pre-paid, and the order itself stays unpaid.
            if (order.get("orderStatus").getAsInt() != 1) throw new BackendServer.Failure(20402, "订单状态已变更");
            JsonObject pay = new JsonObject();
            pay.addProperty("orderSn", order.get("orderSn").getAsString());
            pay.addProperty("payType", request.param("payType"));
            pay.addProperty("prepayId", "wx" + order.get("orderId").getAsString());
            JsonObject reply = new JsonObject();
            reply.add("payParameters", pay);
            return reply;
        });
        // type 1 cancels an unpaid order, type 2 confirms receipt of a shipped one
        server.on("PUT", "/ec/v1/transaction/orders/{orderId}", request -> {
            JsonObject order = find(server, request.path.split("/")[5]);
            int type = Integer.parseInt(request.param("type"));
            int status = order.get("orderStatus").getAsInt();
            // Two moves only: type 1 on status 1 cancels (6), and type 2 on status 4 completes (5)
            // and marks the order as awaiting review (evaluationStatus 1); any other pair answers
            // 20402.
            if (type == 1 && status == 1) {
                order.addProperty("orderStatus", 6);
                order.addProperty("statusNodeName", "已取消");
            } else if (type == 2 && status == 4) {
                order.addProperty("orderStatus", 5);
                order.addProperty("statusNodeName", "已完成");
                order.addProperty("evaluationStatus", 1);
            } else {
                throw new BackendServer.Failure(20402, "订单状态已变更");
            }
            return new JsonObject();
        });
        server.on("GET", "/ec/v2/transaction/orders/{orderId}/actions", request -> {
            // The track holds a single node, the submission at orderTime.
            JsonObject order = find(server, request.path.split("/")[5]);
            JsonArray actions = new JsonArray();
            JsonObject created = new JsonObject();
            created.addProperty("orderStatusDesc", "订单已提交");
            created.add("occurTime", order.get("orderTime"));
            actions.add(created);
            return actions;
        });
        // the deliverer's view of a food order: it may be taken for delivery while it waits (status 3)
        server.on("GET", "/ec/v1/transaction/orders/{orderId}/delivery_order", request -> {
            // A copy, so the deliverer's extra fields are not stored on the order.
            JsonObject order = find(server, request.path.split("/")[5]).deepCopy();
            // Only type 1 orders qualify; orders placed through this backend are type 2, so only
            // stored orders of type 1 can be delivered.
            if (order.get("type").getAsInt() != 1) throw new BackendServer.Failure(20631, "该订单无需配送");
            order.addProperty("isHasPermit", true);
            order.addProperty("canTakeFood", order.get("orderStatus").getAsInt() == 3 ? 1 : 0);
            return order;
        });
        server.on("POST", "/ec/v1/transaction/orders/{orderId}/take_food", request -> {
            JsonObject order = find(server, request.path.split("/")[5]);
            if (order.get("type").getAsInt() != 1) throw new BackendServer.Failure(20631, "该订单无需配送");
            // Taking the food moves status 3 to 4; any other status answers 20402.
            if (order.get("orderStatus").getAsInt() != 3) throw new BackendServer.Failure(20402, "订单状态已变更");
            order.addProperty("orderStatus", 4);
            order.addProperty("statusNodeName", "配送中");
            JsonObject reply = new JsonObject();
            reply.addProperty("hasPermit", true);
            return reply;
        });
        // my coupons by state: 1 unused, 2 used, 3 expired
        server.on("GET", "/ec/v1/promotion/myCoupons", request -> {
            JsonArray list = new JsonArray();
            String state = request.param("state");
            // All coupons come from one stored array; without a state, every coupon is answered.
            for (JsonElement c : server.data("/ec/v1/promotion/myCoupons/all").getAsJsonArray()) {
                if (state == null || state.equals(c.getAsJsonObject().get("state").getAsString())) list.add(c);
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("pageNum", 1);
            page.addProperty("pageSize", list.size());
            page.addProperty("total", list.size());
            page.addProperty("pages", 1);
            return page;
        });
        // a refund request puts the order's refund under review
        server.on("POST", "/ec/v1/transaction/refunds", request -> {
            // The order is looked up before the reason is checked, so an unknown order answers
            // 20404 even when no reason is given.
            JsonObject order = find(server, request.param("orderId"));
            if (request.param("customerReason") == null || request.param("customerReason").isEmpty()) {
                throw new BackendServer.Failure(20501, "请选择退款原因");
            }
            JsonObject refund = new JsonObject();
            // The refund id is the order id plus 80000, e.g. 7001 gives 87001, and its detail is
            // stored at /ec/v1/transaction/refunds/87001 so that a later GET of that path answers
            // it.
            int refundId = order.get("orderId").getAsInt() + 80000;
            refund.addProperty("refundId", refundId);
            refund.addProperty("refundStatus", 1);
            order.add("refund", refund);
            order.addProperty("refundStatus", 1);
            JsonObject detail = request.body.getAsJsonObject().deepCopy();
            detail.addProperty("refundStatus", 1);
            JsonArray nodes = new JsonArray();
            // Three progress nodes, with the merchant's review as the current one.
            for (String[] n : new String[][]{{"提交申请", "0"}, {"商家审核", "1"}, {"退款完成", "0"}}) {
                JsonObject node = new JsonObject();
                node.addProperty("nodeName", n[0]);
                node.addProperty("isCurrentNode", Integer.parseInt(n[1]));
                nodes.add(node);
            }
            detail.add("nodes", nodes);
            server.put("/ec/v1/transaction/refunds/" + refundId, detail.toString());
            JsonObject reply = new JsonObject();
            reply.addProperty("refundId", refundId);
            return reply;
        });
        // Handlers are keyed by method and path, so this GET and the POST below share a path
        // without clashing.
        server.on("GET", "/ec/v1/evaluations/contents", reviews(server, "/ec/v1/evaluations/contents"));
        server.on("GET", "/ec/v1/evaluations/tags/usages", tagUsages(server, "/ec/v1/evaluations/contents"));
        // a review marks the order reviewed (evaluationStatus 2)
        server.on("POST", "/ec/v1/evaluations/contents", request -> {
            // The review is kept on the order only; the stored contents that the review list reads
            // are not changed.
            JsonObject order = find(server, request.param("orderId"));
            JsonElement comments = request.body.getAsJsonObject().get("goodsCommentList");
            if (comments == null || comments.getAsJsonArray().size() == 0) throw new BackendServer.Failure(20601, "请评价商品");
            order.addProperty("evaluationStatus", 2);
            order.add("goodsCommentList", comments);
            return new JsonObject();
        });
        // claiming a coupon marks it as got in the shop's coupon list
        server.on("POST", "/ec/v1/promotion/coupons/{couponId}/record", request -> {
            int couponId = Integer.parseInt(request.path.split("/")[5]);
            // The claimed coupon is marked in shop 301's coupon array and in the general coupon
            // list, which may be an array or an object holding a list; a path with no data is
            // skipped.
            for (String key : new String[]{"/ec/v1/promotion/coupons/shops/301", "/ec/v1/promotion/coupons"}) {
                JsonElement list = server.data(key);
                if (list == null) continue;
                JsonArray coupons = list.isJsonArray() ? list.getAsJsonArray() : list.getAsJsonObject().getAsJsonArray("list");
                for (JsonElement c : coupons) {
                    if (c.getAsJsonObject().get("couponId").getAsInt() == couponId) {
                        c.getAsJsonObject().addProperty("isGet", 1);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            // The record id is the coupon id times ten, e.g. 55 gives 550.
            reply.addProperty("recordId", couponId * 10);
            return reply;
        });
    }

    /** A goods' reviews stored at contents, those carrying the tag when one is asked (tagId 0: all), a page at a time. */
    static BackendServer.Handler reviews(BackendServer server, String contents) {
        // Without goodsId, the reviews of all goods are kept.
        return request -> {
            JsonArray list = new JsonArray();
            String goodsId = request.param("goodsId");
            String tagId = request.param("tagId");
            for (JsonElement e : server.data(contents).getAsJsonObject().getAsJsonArray("list")) {
                JsonObject c = e.getAsJsonObject();
                if (goodsId != null && !goodsId.equals(c.get("goodsId").getAsString())) continue;
                // A review passes when no tag or tag 0 is asked, or when any of its tags matches.
                boolean tagged = tagId == null || "0".equals(tagId);
                for (JsonElement t : c.getAsJsonArray("tagList")) tagged |= t.getAsJsonObject().get("tagId").getAsString().equals(tagId);
                if (tagged) list.add(c);
            }
            // Defaults are page 1 of 20; with 45 matches and pageNum 3, indices 40 to 44 are
            // answered and pages is (45 + 19) / 20 = 3.
            int pageNum = request.param("pageNum") == null ? 1 : Integer.parseInt(request.param("pageNum"));
            int pageSize = request.param("pageSize") == null ? 20 : Integer.parseInt(request.param("pageSize"));
            JsonArray paged = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < list.size() && i < pageNum * pageSize; i++) paged.add(list.get(i));
            JsonObject page = new JsonObject();
            page.add("list", paged);
            page.addProperty("pageNum", pageNum);
            page.addProperty("pageSize", pageSize);
            page.addProperty("total", list.size());
            page.addProperty("pages", (list.size() + pageSize - 1) / pageSize);
            return page;
        };
    }

    /** The tags used in a goods' reviews stored at contents, with how many of its reviews carry each, in order of first use. */
    static BackendServer.Handler tagUsages(BackendServer server, String contents) {
        return request -> {
            String goodsId = request.param("goodsId");
            // LinkedHashMap keeps the tags in the order they are first met, and each tag's type
            // and name come from that first entry.
            java.util.Map<String, JsonObject> tags = new java.util.LinkedHashMap<>();
            for (JsonElement e : server.data(contents).getAsJsonObject().getAsJsonArray("list")) {
                JsonObject c = e.getAsJsonObject();
                if (goodsId != null && !goodsId.equals(c.get("goodsId").getAsString())) continue;
                for (JsonElement t : c.getAsJsonArray("tagList")) {
                    JsonObject tag = t.getAsJsonObject();
                    JsonObject usage = tags.computeIfAbsent(tag.get("tagId").getAsString(), id -> {
                        JsonObject u = new JsonObject();
                        u.add("tagId", tag.get("tagId"));
                        u.add("tagType", tag.get("tagType"));
                        u.add("tagName", tag.get("tagName"));
                        u.addProperty("usageNum", 0);
                        return u;
                    });
                    // Each tagList entry adds one: reviews tagged [1,2] and [2] give tag 1 a usage
                    // of 1 and tag 2 a usage of 2.
                    usage.addProperty("usageNum", usage.get("usageNum").getAsInt() + 1);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject usage : tags.values()) list.add(usage);
            return list;
        };
    }

    static JsonArray orders(BackendServer server) {
        JsonElement stored = server.data("/ec/v2/transaction/orders/all");
        // Without stored orders, an empty array is stored and then read back, so the caller gets
        // the stored instance that later appends change.
        if (stored == null) {
            server.put("/ec/v2/transaction/orders/all", "[]");
            stored = server.data("/ec/v2/transaction/orders/all");
        }
        return stored.getAsJsonArray();
    }

    static JsonObject find(BackendServer server, String orderId) throws BackendServer.Failure {
        for (JsonElement o : orders(server)) {
            // Compared as strings, so a path segment matches a numeric orderId.
            if (o.getAsJsonObject().get("orderId").getAsString().equals(orderId)) return o.getAsJsonObject();
        }
        throw new BackendServer.Failure(20404, "订单不存在");
    }

    /** Prices the asked items from the goods data (amounts in fen), with postage and the best coupon. */
    static JsonObject order(BackendServer server, JsonArray asked, Integer recordId) throws BackendServer.Failure {
        JsonArray details = new JsonArray();
        // Sums each item's stored discountPrice times goodsNum, at the base price whatever sku is
        // asked.
        double goodsAmount = 0;
        JsonObject shop = null;
        for (JsonElement e : asked) {
            JsonObject item = e.getAsJsonObject();
            JsonElement goods = server.data("/ec/v1/product/goods/" + item.get("goodsId").getAsInt() + "/attributes");
            if (goods == null) {
                // 20401: the goods is no longer sold; the message names it (GoodsInfoErrorEntity)
                JsonObject error = new JsonObject();
                error.add("goodsId", item.get("goodsId"));
                error.add("skuId", item.get("skuId"));
                error.add("goodsName", item.get("goodsName"));
                error.addProperty("goodsSpecsDesc", "");
                // The failure's message is the item as JSON, not plain text.
                throw new BackendServer.Failure(20401, error.toString());
            }
            JsonObject g = goods.getAsJsonObject();
            JsonObject d = new JsonObject();
            for (String k : new String[]{"goodsId", "goodsName", "coverImg", "salePrice", "discountPrice", "shopId", "goodsSpecsDesc"}) {
                if (g.has(k)) d.add(k, g.get(k));
            }
            if (!d.has("goodsSpecsDesc")) d.addProperty("goodsSpecsDesc", "");
            d.add("skuId", item.get("skuId"));
            d.add("goodsNum", item.get("goodsNum"));
            // detailId is goodsId * 100 plus the item's position, e.g. goods 5 as the second item
            // gives 501.
            d.addProperty("detailId", item.get("goodsId").getAsInt() * 100 + details.size());
            details.add(d);
            goodsAmount += g.get("discountPrice").getAsDouble() * item.get("goodsNum").getAsInt();
            JsonElement s = server.data("/ec/v3/merchant/shops/" + g.get("shopId").getAsInt() + "/homePage");
            // The shop is the one of the last item whose shop has home page data; the shop fields,
            // postage and coupons all come from it.
            if (s != null) shop = s.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        double deliveryFee = 0;
        JsonArray usable = new JsonArray();
        JsonObject best = null;
        if (shop != null) {
            o.add("shopId", shop.get("shopId"));
            o.add("shopName", shop.get("shopName"));
            o.add("logoImg", shop.get("logoImg"));
            o.add("contact", shop.get("contact"));
            o.add("resting", shop.get("resting"));
            o.add("freeShippingAmount", shop.get("freeShippingAmount"));
            // Postage is waived once the goods reach freeShippingAmount: with 3000 fen of goods, a
            // free-shipping amount of 5000 and a fee of 500, postage stays 500.
            deliveryFee = goodsAmount >= shop.get("freeShippingAmount").getAsDouble() ? 0 : shop.get("deliveryFee").getAsDouble();
            JsonElement coupons = server.data("/ec/v1/promotion/coupons/shops/" + shop.get("shopId").getAsInt());
            if (coupons != null) {
                for (JsonElement c : coupons.getAsJsonArray()) {
                    JsonObject coupon = c.getAsJsonObject().deepCopy();
                    // A coupon counts once the goods amount reaches its threshold; each one is a
                    // copy, so enable and the amounts written on it are not stored.
                    if (goodsAmount >= coupon.get("thresholdAmount").getAsDouble()) {
                        coupon.addProperty("enable", 1);
                        // what the order comes to with this coupon (the screen shows these once one is chosen)
                        double off = coupon.get("discountAmount").getAsDouble();
                        coupon.addProperty("orderDiscount", off);
                        coupon.addProperty("totalDiscount", off);
                        coupon.addProperty("payAmount", goodsAmount + deliveryFee - off);
                        usable.add(coupon);
                        // The largest discount wins, the first one met on a tie: thresholds 2000
                        // and 3000 with 300 and 500 off make both usable for 3000 fen of goods,
                        // and the 500 one is chosen.
                        if (best == null || coupon.get("discountAmount").getAsDouble() > best.get("discountAmount").getAsDouble()) best = coupon;
                    }
                }
            }
        }
        // A recordId picks the usable coupon with that recordId instead; where none matches, no
        // coupon applies and defaultCoupon is left out.
        if (recordId != null) {
            best = null;
            for (JsonElement c : usable) {
                if (c.getAsJsonObject().get("recordId").getAsInt() == recordId) best = c.getAsJsonObject();
            }
        }
        double discount = best == null ? 0 : best.get("discountAmount").getAsDouble();
        o.addProperty("orderType", 1);
        o.add("orderDetails", details);
        o.add("coupons", usable);
        if (best != null) o.add("defaultCoupon", best);
        o.addProperty("deliveryFee", deliveryFee);
        o.addProperty("discountAmount", discount);
        // With the figures above, 3000 + 500 - 500 gives a pay amount of 3000.
        o.addProperty("payAmount", goodsAmount + deliveryFee - discount);
        return o;
    }
}
