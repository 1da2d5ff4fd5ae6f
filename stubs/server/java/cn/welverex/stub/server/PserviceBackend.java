/*
 * Part of the backend stand-in (see BackendServer): the park-service writes, registered on a
 * BackendServer by ParkBackend.install. Its data: stubs/server/data/business/v1|v2/server (menus,
 * news lists per menu, tabs, company styles, menu content, news details),
 * business/v1/ser (nearby-service classifications, list, details) and business/ser/v1/articles
 * (the comments under an article). An article's comments, replies and likes are kept by
 * CommentsBackend; the article itself (for its likes and comment count) is the news detail
 * business/v2/server/infos/{id}/details.
 *
 * The menus read (business/v2/server/menus) answers by group type: the services tab asks for type
 * 20 (business/v2/server/menus/services), the user centre for 2, the home page for the rest (the
 * last two as ParkBackend answers them).
 */
package cn.welverex.stub.server;

public final class PserviceBackend {

    private PserviceBackend() {
    }

    public static void install(BackendServer server) {
        server.on("GET", "/business/v2/server/menus", request -> {
            String type = request.param("groupType");
            if ("20".equals(type)) return server.data("/business/v2/server/menus/services");
            return server.data("2".equals(type) ? "/business/v2/server/menus/usercenter" : "/business/v2/server/menus");
        });
        CommentsBackend.install(server, "/business/ser/v1", "/business/v2/server/infos/{id}/details", "isLike");
    }
}
