/*
 * Part of the backend stand-in (see BackendServer): the community (discovery) writes and
 * worked-out reads, registered on a BackendServer by ParkBackend.install. Its data:
 * stubs/server/data/business/ugc/v1 (topics, recommendations, the flow feed, posts, comments,
 * publishing permission, user centres and footprints), business/v3/aggregation and
 * business/aggregation/v1 (headlines, columns), business/v2/info and business/v2/act (news and
 * activity details), business/v1/act/myInfos (the user's sign-ups) and business/v2/note/replies
 * (reply messages and their unread count).
 *
 * Publishing a post adds it to the top of the flow feed and of the post list; signing up for an
 * activity sets its entry (entryStatus 1, a new entryId, one more attendee) and lists it among the
 * user's sign-ups, cancelling by the entry id undoes both; marking the reply messages read sets the
 * unread count to 0. Comments, replies and likes on posts are kept by CommentsBackend.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class UgcBackend {

    static final String ARTICLES = "/business/ugc/v1/articles";
    static final String FLOWS = "/business/ugc/v1/flows";
    static final String MY_ACTS = "/business/v1/act/myInfos";

    private UgcBackend() {
    }

    public static void install(BackendServer server) {
        CommentsBackend.install(server, "/business/ugc/v1", ARTICLES + "/{id}", "isLike");

        server.on("POST", ARTICLES, request -> {
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) throw new BackendServer.Failure(4200, "内容不能为空");
            JsonArray list = CommentsBackend.list(server, ARTICLES);
            int id = CommentsBackend.nextId(list, "articleId", 3000);
            JsonObject post = template(server).deepCopy();
            post.addProperty("flowId", id);
            post.addProperty("articleId", id);
            post.addProperty("jumpId", id);
            for (String key : new String[]{"title", "content", "sourceTitle"}) {
                String value = request.param(key);
                post.addProperty(key, value == null ? "" : value);
            }
            post.addProperty("sourceId", intParam(request, "sourceId"));
            post.addProperty("sourceType", intParam(request, "sourceType"));
            String media = request.param("mediaUrl");
            post.addProperty("mediaUrl", media == null ? "" : media);
            post.addProperty("mediaType", request.param("mediaType") == null ? 1 : intParam(request, "mediaType"));
            post.addProperty("coverImg", request.param("image") == null ? "" : request.param("image"));
            post.addProperty("videoWidth", intParam(request, "videoWidth"));
            post.addProperty("videoHeight", intParam(request, "videoHeight"));
            post.addProperty("publishTime", System.currentTimeMillis());
            post.addProperty("viewNum", 0);
            post.addProperty("likeNum", 0);
            post.addProperty("commentNum", 0);
            post.addProperty("isLike", 0);
            post.add("likeUsers", new JsonArray());
            prepend(list, post);
            server.put(ARTICLES + "/" + id, post.toString());
            JsonElement flows = server.data(FLOWS);
            if (flows != null) {
                prepend(flows.getAsJsonObject().getAsJsonObject("infoFlowList").getAsJsonArray("list"), post);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("articleId", id);
            return reply;
        });

        server.on("POST", "/business/v2/act/info/{id}/entry", request -> {
            String actId = CommentsBackend.segment(request.path, 5);
            JsonObject act = activity(server, actId);
            if (act.get("entryStatus").getAsInt() == 1) throw new BackendServer.Failure(4201, "您已报名");
            if (act.get("attendStatus").getAsInt() != 2 || act.get("status").getAsInt() == 3) {
                throw new BackendServer.Failure(4202, "当前不可报名");
            }
            int entryId = 9000 + Integer.parseInt(actId);
            act.addProperty("entryStatus", 1);
            act.addProperty("entryId", entryId);
            act.addProperty("attendNum", act.get("attendNum").getAsInt() + 1);
            act.addProperty("remainNum", Math.max(0, act.get("remainNum").getAsInt() - 1));
            act.addProperty("attendTip", "取消报名");
            JsonObject mine = new JsonObject();
            mine.addProperty("id", Integer.parseInt(actId));
            mine.addProperty("actId", Integer.parseInt(actId));
            mine.addProperty("type", act.get("type").getAsInt());
            mine.addProperty("title", act.get("title").getAsString());
            mine.addProperty("coverImg", act.get("coverImg").getAsString());
            mine.addProperty("attendNum", act.get("attendNum").getAsInt());
            mine.addProperty("viewNum", act.get("viewNum").getAsInt());
            mine.addProperty("status", 10);
            prepend(CommentsBackend.list(server, MY_ACTS), mine);
            JsonObject reply = new JsonObject();
            reply.addProperty("entryId", entryId);
            return reply;
        });

        server.on("DELETE", "/business/v1/act/info/entries/{entryId}", request -> {
            int entryId = Integer.parseInt(CommentsBackend.segment(request.path, 6));
            String actId = String.valueOf(entryId - 9000);
            JsonObject act = activity(server, actId);
            if (act.get("entryStatus").getAsInt() != 1 || act.get("entryId").getAsInt() != entryId) {
                throw new BackendServer.Failure(4203, "报名记录不存在");
            }
            act.addProperty("entryStatus", 0);
            act.addProperty("entryId", 0);
            act.addProperty("attendNum", Math.max(0, act.get("attendNum").getAsInt() - 1));
            act.addProperty("remainNum", act.get("remainNum").getAsInt() + 1);
            act.addProperty("attendTip", "立即报名");
            JsonArray mine = CommentsBackend.list(server, MY_ACTS);
            JsonObject entry = CommentsBackend.find(mine, "actId", actId);
            if (entry != null) mine.remove(entry);
            return new JsonObject();
        });

        server.on("PUT", "/business/v2/note/replies/setRead", request -> {
            JsonObject unread = new JsonObject();
            unread.addProperty("unReadNum", 0);
            server.put("/business/v2/note/replies/unread", unread.toString());
            return new JsonObject();
        });

        for (String method : new String[]{"POST", "DELETE"}) {
            boolean like = "POST".equals(method);
            server.on(method, "/business/v1/info/discoveries/{id}/like", request -> CommentsBackend.like(
                    object(server.data("/business/v2/info/discoveries/" + CommentsBackend.segment(request.path, 5) + "/details")),
                    "liked", like));
        }
    }

    private static JsonObject activity(BackendServer server, String actId) throws BackendServer.Failure {
        JsonObject act = object(server.data("/business/v2/act/infos/" + actId + "/details"));
        if (act == null) throw new BackendServer.Failure(4404, "活动不存在");
        return act;
    }

    /** The first stored post, as the shape of a new one. */
    private static JsonObject template(BackendServer server) {
        JsonArray list = CommentsBackend.list(server, ARTICLES);
        return list.size() > 0 ? list.get(0).getAsJsonObject() : new JsonObject();
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static void prepend(JsonArray list, JsonElement item) {
        JsonArray copy = list.deepCopy();
        while (list.size() > 0) list.remove(0);
        list.add(item);
        list.addAll(copy);
    }

    private static int intParam(BackendServer.Request request, String name) {
        String value = request.param(name);
        if (value == null || value.isEmpty()) return 0;
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
