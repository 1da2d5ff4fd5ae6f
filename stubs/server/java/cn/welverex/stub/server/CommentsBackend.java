/*
 * Part of the backend stand-in (see BackendServer): the comment threads shared by the park-service
 * articles (prefix business/ser/v1) and the community posts (prefix business/ugc/v1). Used by
 * PserviceBackend and UgcBackend.
 *
 * A thread lives in <prefix>/articles/{articleId}/comments (a "list" of comments, newest first);
 * the replies of a comment in <prefix>/articles/comments/{commentId}/replies. Writing a comment or
 * a reply adds it there (and counts it on the comment); deleting removes it; a like sets
 * isLiked/isLike and counts likeNum on the comment or reply it names, and on the article where the
 * article is stored at <articlePath>.
 */
package cn.welverex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers, for one prefix, the handlers that post, delete and like comments and replies by
 * editing the JSON held in BackendServer's state in place. list() loads or creates the stored
 * object for a path and hands out its live "list" array, find() picks an entry by id, and like()
 * flips a flag together with its counter. Ids come from fixed segments of the request path, so
 * every handler relies on the prefix having exactly three segments. A change stays visible to
 * later GETs of the same path until the server is reset.
 */
final class CommentsBackend {

    private CommentsBackend() {
    }

    /**
     * @param prefix       "/business/ser/v1" or "/business/ugc/v1"
     * @param articlePath  where an article is stored, with "{id}" for its id, or null
     * @param articleLiked the article's like flag ("isLike")
     */
    static void install(BackendServer server, String prefix, String articlePath, String articleLiked) {
        // The POST handler reads and writes the thread at the request's own path, so each thread
        // is keyed by its concrete path, e.g. /business/ugc/v1/articles/12/comments.
        String comments = prefix + "/articles/{articleId}/comments";
        // Replies are posted under the article's path but stored without it, at
        // <prefix>/articles/comments/{commentId}/replies, so a comment's replies are found by the
        // comment id alone.
        String replies = prefix + "/articles/{articleId}/comments/{commentId}/replies";

        server.on("POST", comments, request -> {
            JsonArray list = list(server, request.path);
            JsonObject comment = new JsonObject();
            // The new id is one above the largest commentId in the thread and above 7100: an empty
            // thread gives 7101, and a thread holding 7101 and 7105 gives 7106.
            int id = nextId(list, "commentId", 7100);
            comment.addProperty("commentId", id);
            comment.addProperty("content", request.param("content"));
            String image = request.param("image");
            comment.addProperty("image", image == null ? "" : image);
            comment.addProperty("images", image == null ? "" : image);
            comment.addProperty("commentTime", System.currentTimeMillis());
            comment.addProperty("createdAt", System.currentTimeMillis());
            comment.addProperty("nickname", "园区小李");
            comment.addProperty("phone", "13800000000");
            comment.addProperty("userId", 2);
            comment.addProperty("headerImg", "");
            comment.addProperty("avatar", "");
            comment.addProperty("membershipLevel", "1");
            comment.addProperty("isLiked", 0);
            comment.addProperty("likeNum", 0);
            comment.addProperty("replyNum", 0);
            comment.add("replies", new JsonArray());
            // The new comment is put first, ahead of the old ones, which keeps the thread newest
            // first.
            JsonArray updated = new JsonArray();
            updated.add(comment);
            updated.addAll(list);
            store(server, request.path, updated);
            // Segment 5 is the article id; with no articlePath, or no stored article, no count
            // changes.
            JsonObject article = article(server, articlePath, segment(request.path, 5));
            if (article != null) article.addProperty("commentNum", article.get("commentNum").getAsInt() + 1);
            JsonObject reply = new JsonObject();
            reply.addProperty("commentId", id);
            return reply;
        });

        server.on("POST", replies, request -> {
            String commentId = segment(request.path, 7);
            String repliesPath = prefix + "/articles/comments/" + commentId + "/replies";
            JsonArray list = list(server, repliesPath);
            JsonObject reply = new JsonObject();
            // Reply ids start above 8100 in the same way.
            reply.addProperty("replyId", nextId(list, "replyId", 8100));
            reply.addProperty("content", request.param("content"));
            String image = request.param("image");
            reply.addProperty("image", image == null ? "" : image);
            reply.addProperty("createdAt", System.currentTimeMillis());
            reply.addProperty("replyNickname", "园区小李");
            reply.addProperty("replyAvatar", "");
            reply.addProperty("phone", "13800000000");
            reply.addProperty("membershipLevel", "1");
            reply.addProperty("isLiked", 0);
            reply.addProperty("likeNum", 0);
            String parentId = request.param("parentId");
            // hasParent is 0 when parentId is missing or "0", else 1.
            reply.addProperty("hasParent", parentId == null || "0".equals(parentId) ? 0 : 1);
            reply.addProperty("isParentLabel", 0);
            // Replies are appended, so they stay oldest first, unlike comments; list is the live
            // stored array, so this add already changes the stored data.
            list.add(reply);
            store(server, repliesPath, list);
            // The parent comment is looked up in its article's thread so the reply can be counted
            // and, where the comment carries a "replies" array, added to it as well.
            JsonObject comment = find(list(server, prefix + "/articles/" + segment(request.path, 5) + "/comments"),
                    "commentId", commentId);
            if (comment != null) {
                comment.addProperty("replyNum", comment.get("replyNum").getAsInt() + 1);
                if (comment.has("replies") && comment.get("replies").isJsonArray()) comment.getAsJsonArray("replies").add(reply);
            }
            return reply;
        });

        server.on("DELETE", prefix + "/articles/{articleId}/comments/{commentId}", request -> {
            JsonArray list = list(server, prefix + "/articles/" + segment(request.path, 5) + "/comments");
            JsonObject comment = find(list, "commentId", segment(request.path, 7));
            // An unknown id answers code 4404 with HTTP status 200, as a business error.
            if (comment == null) throw new BackendServer.Failure(4404, "评论不存在");
            // Removing the comment from the live array is enough to change what the thread path
            // answers.
            list.remove(comment);
            return new JsonObject();
        });

        server.on("DELETE", replies + "/{replyId}", request -> {
            JsonArray list = list(server, prefix + "/articles/comments/" + segment(request.path, 7) + "/replies");
            JsonObject reply = find(list, "replyId", segment(request.path, 9));
            if (reply == null) throw new BackendServer.Failure(4404, "回复不存在");
            list.remove(reply);
            JsonObject comment = find(list(server, prefix + "/articles/" + segment(request.path, 5) + "/comments"),
                    "commentId", segment(request.path, 7));
            // replyNum never drops below 0.
            if (comment != null) comment.addProperty("replyNum", Math.max(0, comment.get("replyNum").getAsInt() - 1));
            return new JsonObject();
        });

        // Each target gets a POST that likes and a DELETE that unlikes; like is a new local in
        // each pass, so each lambda keeps its own value.
        for (String method : new String[]{"POST", "DELETE"}) {
            boolean like = "POST".equals(method);
            // Article likes use the caller's articleLiked flag, while comments and replies use
            // isLiked.
            server.on(method, prefix + "/articles/{articleId}/likes", request ->
                    like(article(server, articlePath, segment(request.path, 5)), articleLiked, like));
            server.on(method, comments + "/{commentId}/likes", request ->
                    like(find(list(server, prefix + "/articles/" + segment(request.path, 5) + "/comments"),
                            "commentId", segment(request.path, 7)), "isLiked", like));
            server.on(method, replies + "/{replyId}/likes", request ->
                    like(find(list(server, prefix + "/articles/comments/" + segment(request.path, 7) + "/replies"),
                            "replyId", segment(request.path, 9)), "isLiked", like));
        }
    }

    /** Sets the like flag and counts likeNum; answers an empty object (also for an unknown target). */
    static JsonObject like(JsonObject target, String flag, boolean like) {
        if (target != null) {
            // A missing flag counts as not liked, and nothing changes when the target is already
            // in the asked state: with isLiked 1 and likeNum 3, another like keeps 3, while an
            // unlike gives isLiked 0 and likeNum 2.
            boolean was = target.has(flag) && target.get(flag).getAsInt() == 1;
            if (was != like) {
                target.addProperty(flag, like ? 1 : 0);
                int num = target.has("likeNum") ? target.get("likeNum").getAsInt() : 0;
                target.addProperty("likeNum", Math.max(0, num + (like ? 1 : -1)));
            }
        }
        return new JsonObject();
    }

    static JsonObject article(BackendServer server, String articlePath, String id) {
        if (articlePath == null) return null;
        // server.data caches what it reads and hands out the stored object itself, so changes made
        // to the returned article persist for later reads of its path.
        JsonElement article = server.data(articlePath.replace("{id}", id));
        return article != null && article.isJsonObject() ? article.getAsJsonObject() : null;
    }

    /** The "list" stored at a path (an empty one is stored where there is none). */
    static JsonArray list(BackendServer server, String path) {
        JsonElement data = server.data(path);
        // A path with neither stored data nor a data file, or holding a non-object, gets an empty
        // list stored; put also lifts any fail() set on that path.
        if (data == null || !data.isJsonObject()) {
            JsonObject empty = new JsonObject();
            empty.add("list", new JsonArray());
            server.put(path, empty.toString());
            // Read back rather than use empty, because put stores its own parse of the string and
            // later writes have to reach that stored object.
            data = server.data(path);
        }
        return data.getAsJsonObject().getAsJsonArray("list");
    }

    static void store(BackendServer server, String path, JsonArray list) {
        // Expects the path to be stored already, as list() ensures for every caller here.
        server.data(path).getAsJsonObject().add("list", list);
    }

    static JsonObject find(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            // Ids are compared as strings, so the path segment "5" matches a numeric 5; the first
            // match wins.
            if (o.has(key) && o.get(key).getAsString().equals(id)) return o;
        }
        return null;
    }

    static int nextId(JsonArray list, String key, int floor) {
        int id = floor;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key)) id = Math.max(id, o.get(key).getAsInt());
        }
        return id + 1;
    }

    /** A segment of a path: in "/business/ugc/v1/articles/12/comments/5" segment 5 is "12" and 7 is "5". */
    static String segment(String path, int index) {
        // Index 0 is the empty string before the leading '/', which is why the article id of a
        // prefixed path sits at 5.
        return path.split("/")[index];
    }
}
