package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The API's review calls, over reviews/<account>/<reviewId> records {reviewId, reviewFor,
 * reviewEntity, reviewBy, ratings, reviewText, createdAt, comments[{commentId, commentBy,
 * commentText, createdAt}]}: get_all_reviews lists the caller's reviews, and
 * comment_on_review/<reviewId> adds the caller's reply, signed with the organizer's name.
 */
class ReviewsApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/_ah/api/organizer/v1/get_all_reviews", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : call.tree().getObject("reviews/" + call.accountId()).entrySet()) {
                    items.add(entry.getValue());
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        });
        routes.add("POST", "/_ah/api/organizer/v1/comment_on_review/{reviewId}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                JsonElement text = call.body().get("commentText");
                if (text == null || !text.isJsonPrimitive() || text.getAsString().trim().isEmpty()) {
                    throw new Call.Failure(400, "Please write a reply");
                }
                String reviewId = call.param("reviewId");
                String path = "reviews/" + call.accountId() + "/" + reviewId;
                Tree tree = call.tree();
                synchronized (tree) {
                    if (!reviewId.matches("[A-Za-z0-9_-]+") || tree.get(path) == null) {
                        throw new Call.Failure(404, "No review " + reviewId);
                    }
                    JsonElement old = tree.get(path + "/comments");
                    JsonArray comments = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                    JsonObject account = call.account();
                    JsonObject comment = new JsonObject();
                    comment.addProperty("commentId", "C" + (comments.size() + 1));
                    comment.addProperty("commentBy", account.has("name") ? account.get("name").getAsString()
                            : account.get("email").getAsString());
                    comment.addProperty("commentText", text.getAsString().trim());
                    comment.addProperty("createdAt", System.currentTimeMillis());
                    comments.add(comment);
                    tree.set(path + "/comments", comments);
                }
                return null;
            }
        });
    }
}
