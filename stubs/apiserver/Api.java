// Stand-in for the app's API server: the in-memory store and one handler per API path.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The store is the data file's JSON tree; the keys of its items are the keys the app reads, and
 * keys starting with "_" stay on the server. Lists are kept newest first, except comments (oldest
 * first). Pages hold 10 items, page numbers start at 0.
 */
final class Api {

    static final int PAGE = 10;
    static final String DATA = "stubs/apiserver/data.json";

    final JsonObject db;
    private final String base;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Function<ApiServer.Req, JsonElement>> routes = new HashMap<>();
    private final Random random = new Random();

    /** An answer with an HTTP error status. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Api(String base) throws IOException {
        this.base = base;
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)
                .replace("{base}", base)).getAsJsonObject();
        JsonObject defaults = db.getAsJsonObject("defaults");
        for (String list : defaults.keySet()) for (JsonObject o : items(list)) fillDefaults(list, o);
        JsonObject fill = db.getAsJsonObject("fill");
        for (String list : fill.keySet()) fill(list, fill.get(list).getAsInt());

        routes.put("/app-api/main/checkUpdate", this::checkUpdate);
        routes.put("/app-api/post/readPosts", this::readPosts);
        routes.put("/app-api/post/readPost", this::readPost);
        routes.put("/app-api/post/insertNewView", this::insertNewView);
        routes.put("/app-api/post/readSearchedPosts", this::readSearchedPosts);
        routes.put("/app-api/post/readNewsInCategory", this::readNewsInCategory);
        routes.put("/app-api/world/readListCategoryMain", this::readListCategoryMain);
        routes.put("/app-api/world/gold", r -> prices("gold"));
        routes.put("/app-api/world/currency", r -> prices("currency"));
        routes.put("/app-api/world/car", r -> prices("car"));
        routes.put("/app-api/world/earthquakes", this::earthquakes);
        routes.put("/app-api/world/earthquake", this::earthquake);
        routes.put("/app-api/test", this::weather);
        routes.put("/app-api/comment/readComments", this::readComments);
        routes.put("/app-api/comment/insertNewComment", r -> addComment(r, "posts", "post_id"));
        routes.put("/app-api/comment/addCommentImageUploadNew", r -> addComment(r, "images", "uploaded_image_id"));
        routes.put("/app-api/comment/insertNewLikeComment", this::likeComment);
        routes.put("/app-api/comment/removeComments", this::removeComment);
        routes.put("/app-api/images/readUploadedImages", this::readUploadedImages);
        routes.put("/app-api/images/readUploadedImage", this::readUploadedImage);
        routes.put("/app-api/images/insertViewUploadedImage", this::viewImage);
        routes.put("/app-api/images/insertNewLikeImage", this::likeImage);
        routes.put("/app-api/images/uploadImageActivity", this::upload);
        routes.put("/app-api/images/setImageUploaed", this::addImage);
        routes.put("/app-api/images/readUserImages", this::readUserImages);
        routes.put("/app-api/images/removeImageUpload", this::removeImage);
        routes.put("/app-api/messages/readMessages", this::readMessages);
        routes.put("/app-api/messages/readUserMessages", this::readUserMessages);
        routes.put("/app-api/messages/insertNewMessages", this::addMessage);
        routes.put("/app-api/messages/removeMessage", this::removeMessage);
        routes.put("/app-api/newappx/editPeopleTalk", this::editMessage);
        routes.put("/app-api/other/addReport", r -> report(r, "posts"));
        routes.put("/api_bazar/service/addReportBazaar", r -> report(r, "ads"));
        routes.put("/app-api/user/registerUser", this::registerUser);
        routes.put("/app-api/user/verifyUser", this::verifyUser);
        routes.put("/app-api/user/readUser", this::readUser);
        routes.put("/app-api/user/updateUser", this::updateUser);
        routes.put("/app-api/firebase/registerDevice", this::registerDevice);
        routes.put("/app-api/bazaar/readPosts", r -> adList(r, false));
        routes.put("/app-api/bazaar/getFilterList", r -> adList(r, true));
        routes.put("/app-api/bazaar/readUserPosts", this::readUserAds);
        routes.put("/app-api/bazaar/readPost", this::readAd);
        routes.put("/app-api/bazaar/readCustomFieldOptions", this::readCustomFields);
        routes.put("/app-api/upload.php", this::upload);
        routes.put("/api_bazar/post/insertPost", this::insertAd);
        routes.put("/api_shop/service/getItemBazaarForEdit", this::readAdForEdit);
        routes.put("/api_shop/service/editItemBazaarFromAccount", this::editAd);
    }

    synchronized JsonElement answer(ApiServer.Req r) {
        Function<ApiServer.Req, JsonElement> handler = routes.get(r.path);
        if (handler != null) return handler.apply(r);
        if (r.path.startsWith("/api/prayertimes/")) return prayerTimes(r.path.substring(17));
        return null;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---------------------------------------------------------------- store helpers

    List<JsonObject> items(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> items(String list, Predicate<JsonObject> keep) {
        return items(list).stream().filter(keep).collect(Collectors.toList());
    }

    private JsonObject byId(String list, String id) {
        for (JsonObject o : items(list)) if (str(o, "id").equals(id)) return o;
        return null;
    }

    private JsonObject need(String list, String id) {
        JsonObject o = byId(list, id);
        if (o == null) throw new Fail(200, "not found: " + list + " " + id);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String nextId(String list) {
        int max = 0;
        for (JsonObject o : items(list)) max = Math.max(max, num(str(o, "id")));
        return String.valueOf(max + 1);
    }

    private JsonObject add(String list, JsonObject item, boolean first) {
        fillDefaults(list, item);
        if (first) db.getAsJsonArray(list).asList().add(0, item);
        else db.getAsJsonArray(list).add(item);
        return item;
    }

    private void remove(String list, Predicate<JsonObject> which) {
        db.getAsJsonArray(list).asList().removeIf(e -> which.test(e.getAsJsonObject()));
    }

    private void fillDefaults(String list, JsonObject o) {
        JsonObject d = db.getAsJsonObject("defaults").getAsJsonObject(list);
        if (d != null) for (String k : d.keySet()) if (!o.has(k)) o.add(k, d.get(k).deepCopy());
    }

    /** Tops the list up to n items with numbered copies of its items (replies are not copied). */
    private void fill(String list, int n) {
        List<JsonObject> originals = items(list, o -> str(o, "parent_comment").isEmpty());
        for (int i = 0; db.getAsJsonArray(list).size() < n && !originals.isEmpty(); i++) {
            JsonObject copy = originals.get(i % originals.size()).deepCopy();
            copy.addProperty("id", nextId(list));
            for (String k : new String[]{"title", "content", "message", "description"})
                if (copy.has(k)) copy.addProperty(k, str(copy, k) + " (" + (i / originals.size() + 2) + ")");
            db.getAsJsonArray(list).add(copy);
        }
    }

    /** A copy without the server's own "_" keys. */
    private static JsonObject out(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : new ArrayList<>(c.keySet())) if (k.startsWith("_")) c.remove(k);
        return c;
    }

    private static JsonArray page(List<JsonObject> list, ApiServer.Req r, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        int from = num(r.get("page")) * PAGE;
        for (int i = Math.max(from, 0); i < list.size() && i < from + PAGE; i++) a.add(view.apply(list.get(i)));
        return a;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        return o;
    }

    static JsonObject err(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("error_msg", message);
        return o;
    }

    /** Public lists show published items (status "1"); "0" waits for review, "spam" and "trash" are rejected. */
    private static boolean visible(JsonObject o) {
        return str(o, "status").equals("1");
    }

    private JsonObject user(String id) {
        return id.isEmpty() || id.equals("0") ? null : byId("users", id);
    }

    private JsonObject needUser(ApiServer.Req r) {
        JsonObject u = user(r.get("user_id"));
        if (u == null) throw new Fail(200, "unknown user");
        return u;
    }

    private String url(String name) {
        return name.startsWith("http") ? name : base + "/uploads/" + name;
    }

    /** Today in the Persian calendar, "yyyy/MM/dd". */
    static String today() {
        LocalDate g = LocalDate.now();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = g.getMonthValue() > 2 ? g.getYear() + 1 : g.getYear();
        long days = 355666 + 365L * g.getYear() + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + g.getDayOfMonth() + before[g.getMonthValue() - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%d/%02d/%02d", jy, jm, jd);
    }

    // ---------------------------------------------------------------- app start, posts, categories

    private JsonElement checkUpdate(ApiServer.Req r) {
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("version").entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonObject post(JsonObject p) {
        JsonObject o = out(p);
        o.addProperty("comment_count", String.valueOf(items("comments", c -> str(c, "post_id").equals(str(p, "id")) && visible(c)).size()));
        return o;
    }

    /** type: all, media_and_gallery, or one post type (post, media, gallery). */
    private List<JsonObject> posts(String type) {
        return items("posts", p -> type.isEmpty() || type.equals("all") || str(p, "type").equals(type)
                || type.equals("media_and_gallery") && !str(p, "type").equals("post"));
    }

    private JsonObject postList(List<JsonObject> list, ApiServer.Req r) {
        JsonArray news = page(list, r, this::post);
        JsonObject o = ok();
        o.addProperty("errorNews", news.size() == 0);
        o.add("news", news);
        return o;
    }

    private JsonElement readPosts(ApiServer.Req r) {
        JsonObject o = postList(posts(r.get("type")), r);
        JsonArray banners = new JsonArray();
        for (JsonElement id : db.getAsJsonArray("sliders")) {
            JsonObject p = byId("posts", id.getAsString());
            if (p != null) banners.add(post(p));
        }
        o.add("banners", banners);
        o.add("Podcast", db.get("podcasts"));
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("advertising").entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonElement readPost(ApiServer.Req r) {
        JsonObject p = need("posts", r.get("news_id"));
        JsonObject o = ok();
        JsonArray news = new JsonArray();
        news.add(post(p));
        o.add("news", news);
        JsonArray related = new JsonArray();
        for (JsonObject q : posts(str(p, "type"))) if (q != p && related.size() < 4) related.add(post(q));
        o.add("recommended_posts", related);
        return o;
    }

    private JsonElement insertNewView(ApiServer.Req r) {
        JsonObject p = need("posts", r.get("news_id"));
        p.addProperty("view_count", String.valueOf(num(str(p, "view_count")) + 1));
        JsonObject o = ok();
        o.addProperty("result", true);
        o.addProperty("success", true);
        return o;
    }

    private static void sort(List<JsonObject> list, String sort, Function<JsonObject, JsonObject> view) {
        if (sort.equals("1")) list.sort(Comparator.comparingInt((JsonObject p) -> num(str(p, "view_count"))).reversed());
        if (sort.equals("2")) list.sort(Comparator.comparingInt((JsonObject p) -> num(str(view.apply(p), "comment_count"))).reversed());
    }

    private static boolean contains(JsonObject o, String word, String... keys) {
        for (String k : keys) if (str(o, k).contains(word)) return true;
        return false;
    }

    private static boolean inCategory(JsonObject p, String category) {
        return category.isEmpty() || p.getAsJsonArray("_categories").contains(new JsonPrimitive(category));
    }

    /** type bazar searches the ads, type delete deletes the user's ad (as BazaarActionSheet calls it), other types search posts. */
    private JsonElement readSearchedPosts(ApiServer.Req r) {
        String word = r.get("word");
        if (r.get("type").equals("delete")) {
            JsonObject ad = need("ads", r.get("news_id"));
            JsonObject owner = user(str(ad, "_user"));
            if (owner == null || !str(owner, "phone").equals(r.get("Tel"))) return err("not your ad");
            remove("ads", a -> a == ad);
            return ok();
        }
        if (word.isEmpty()) return err("empty word");
        if (r.get("type").equals("bazar")) {
            JsonArray found = new JsonArray();
            for (JsonObject a : items("ads", a -> published(a) && contains(a, word, "title", "description"))) found.add(ad(a));
            JsonObject o = ok();
            o.addProperty("error", found.size() == 0);
            o.add("posts", found);
            return o;
        }
        List<JsonObject> list = posts(r.get("type"));
        list.removeIf(p -> !contains(p, word, "title", "short_title", "lead", "content") || !inCategory(p, r.get("category_id")));
        sort(list, r.get("sort"), this::post);
        JsonObject o = postList(list, r);
        o.addProperty("error", o.get("errorNews").getAsBoolean());
        return o;
    }

    private JsonElement readNewsInCategory(ApiServer.Req r) {
        List<JsonObject> list = items("posts", p -> inCategory(p, r.get("category_id")));
        sort(list, r.get("sort"), this::post);
        return postList(list, r);
    }

    private JsonElement readListCategoryMain(ApiServer.Req r) {
        JsonObject o = ok();
        o.addProperty("errorCategory", false);
        o.add("category", db.get("categories"));
        o.add("posts_text", db.get("marquee"));
        return o;
    }

    // ---------------------------------------------------------------- comments and likes

    private JsonObject comment(JsonObject c, String androidId) {
        JsonObject o = out(c);
        JsonObject u = user(str(c, "author_id"));
        if (u != null) o.addProperty("author", str(u, "name").isEmpty() ? str(u, "phone") : str(u, "name"));
        o.addProperty("image", str(u, "image"));
        o.addProperty("title", str(c, "post_id").equals("0")
                ? str(byId("images", str(c, "uploaded_image_id")), "description")
                : str(byId("posts", str(c, "post_id")), "title"));
        o.add("like", c.getAsJsonObject("_votes").has(androidId) ? c.getAsJsonObject("_votes").get(androidId) : new JsonPrimitive(""));
        return o;
    }

    /** By news_id or IdImageUpload: a page of top-level comments, each followed by its replies; by user_id alone: the user's comments. */
    private JsonElement readComments(ApiServer.Req r) {
        List<JsonObject> all = items("comments");
        java.util.Collections.reverse(all);
        String androidId = r.get("android_id");
        JsonArray list = new JsonArray();
        if (r.has("news_id") || r.has("IdImageUpload")) {
            String key = r.has("news_id") ? "post_id" : "uploaded_image_id";
            String target = r.has("news_id") ? r.get("news_id") : r.get("IdImageUpload");
            List<JsonObject> tops = all.stream().filter(c -> str(c, key).equals(target) && str(c, "parent_comment").isEmpty() && visible(c))
                    .collect(Collectors.toList());
            for (JsonElement top : page(tops, r, c -> c)) {
                list.add(comment(top.getAsJsonObject(), androidId));
                for (JsonObject reply : all)
                    if (str(reply, "parent_comment").equals(str(top.getAsJsonObject(), "id")) && visible(reply)) list.add(comment(reply, androidId));
            }
        } else if (r.has("user_id")) {
            list = page(all.stream().filter(c -> str(c, "author_id").equals(r.get("user_id"))).collect(Collectors.toList()), r, c -> comment(c, androidId));
        } else {
            return err("news_id, IdImageUpload or user_id needed");
        }
        JsonObject o = ok();
        o.addProperty("error", list.size() == 0);
        o.addProperty("errorComments", list.size() == 0);
        o.add("comments", list);
        return o;
    }

    /** A comment on a post (targets "posts") or on a reader's image (targets "images"); a reply to a reply joins its thread. */
    private JsonElement addComment(ApiServer.Req r, String targets, String key) {
        if (r.get("content").isEmpty()) return err("empty comment");
        need(targets, r.get("news_id"));
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("comments"));
        c.addProperty(key, r.get("news_id"));
        String parent = r.get("ParentSubcategory");
        if (!parent.isEmpty() && !parent.equals("0")) {
            JsonObject p = need("comments", parent);
            c.addProperty("parent_comment", str(p, "parent_comment").isEmpty() ? parent : str(p, "parent_comment"));
        }
        JsonObject u = user(r.get("user_id"));
        c.addProperty("author_id", u == null ? "0" : str(u, "id"));
        if (u == null && r.has("user_name")) c.addProperty("author", r.get("user_name"));
        c.addProperty("content", r.get("content"));
        c.addProperty("date", today());
        add("comments", c, false);
        return ok();
    }

    /** comment_like is the reader's (android_id's) new vote: like, disLike or "" to withdraw; comment_type peopleTalk votes on a message. */
    private JsonElement likeComment(ApiServer.Req r) {
        boolean talk = r.get("comment_type").equals("peopleTalk");
        JsonObject item = byId(talk ? "messages" : "comments", r.get("comment_id"));
        String vote = r.get("comment_like");
        String androidId = r.get("android_id");
        if (item == null || androidId.isEmpty() || !(vote.isEmpty() || vote.equals("like") || vote.equals("disLike"))) {
            JsonObject o = err("bad vote");
            o.addProperty("state", false);
            o.addProperty("status_register_like", false);
            return o;
        }
        JsonObject votes = item.getAsJsonObject("_votes");
        count(item, talk, str(votes, androidId), -1);
        count(item, talk, vote, 1);
        if (vote.isEmpty()) votes.remove(androidId);
        else votes.addProperty(androidId, vote);
        JsonObject o = ok();
        o.addProperty("state", true);
        o.addProperty("status_register_like", true);
        return o;
    }

    private static void count(JsonObject item, boolean talk, String vote, int step) {
        String key = vote.equals("like") ? (talk ? "likeCount" : "like_count") : vote.equals("disLike") ? (talk ? "dislikeCount" : "dislike_count") : null;
        if (key != null) item.addProperty(key, Math.max(0, num(str(item, key)) + step));
    }

    private JsonElement removeComment(ApiServer.Req r) {
        JsonObject c = need("comments", r.get("comment_id"));
        if (!str(c, "author_id").equals(r.get("user_id"))) return err("not your comment");
        remove("comments", o -> o == c || str(o, "parent_comment").equals(str(c, "id")));
        return ok();
    }

    // ---------------------------------------------------------------- readers' images

    private JsonObject image(JsonObject i, String androidId) {
        JsonObject o = out(i);
        JsonObject u = user(str(i, "userId"));
        o.addProperty("userName", str(u, "name"));
        o.addProperty("userImage", str(u, "image"));
        o.addProperty("commentCount", String.valueOf(items("comments", c -> str(c, "uploaded_image_id").equals(str(i, "id")) && visible(c)).size()));
        o.addProperty("like", i.getAsJsonObject("_likes").has(androidId) ? "1" : "0");
        return o;
    }

    private JsonObject imageList(List<JsonObject> list, ApiServer.Req r) {
        JsonArray images = page(list, r, i -> image(i, r.get("android_id")));
        JsonObject o = ok();
        o.addProperty("error", images.size() == 0);
        o.addProperty("errorImageUpload", images.size() == 0);
        o.add("ImageUpload", images);
        return o;
    }

    private JsonElement readUploadedImages(ApiServer.Req r) {
        JsonObject o = imageList(items("images", Api::visible), r);
        o.addProperty("error", false);
        return o;
    }

    private JsonElement readUserImages(ApiServer.Req r) {
        return imageList(items("images", i -> str(i, "userId").equals(r.get("user_id"))), r);
    }

    /** The image, and other images as recommended posts (id, title, image, view_count, date). */
    private JsonElement readUploadedImage(ApiServer.Req r) {
        JsonObject i = need("images", r.get("IdImageUpload"));
        JsonObject o = ok();
        JsonArray one = new JsonArray();
        one.add(image(i, r.get("android_id")));
        o.add("ImageUpload", one);
        JsonArray others = new JsonArray();
        for (JsonObject x : items("images", x -> x != i && visible(x))) {
            if (others.size() == 4) break;
            JsonObject p = new JsonObject();
            p.addProperty("id", str(x, "id"));
            p.addProperty("type", "post");
            p.addProperty("title", str(x, "description"));
            p.addProperty("image", str(x, "image"));
            p.addProperty("view_count", str(x, "viewCount"));
            p.addProperty("date", str(x, "date"));
            others.add(p);
        }
        o.add("categorys", others);
        return o;
    }

    private JsonElement viewImage(ApiServer.Req r) {
        JsonObject i = need("images", r.get("IdImageUpload"));
        i.addProperty("viewCount", String.valueOf(num(str(i, "viewCount")) + 1));
        return ok();
    }

    /** Like and unlike send the same request: it toggles the reader's (android_id's) like. */
    private JsonElement likeImage(ApiServer.Req r) {
        JsonObject i = need("images", r.get("image_id"));
        if (!r.has("android_id")) return err("android_id needed");
        JsonObject likes = i.getAsJsonObject("_likes");
        boolean liked = likes.has(r.get("android_id"));
        if (liked) likes.remove(r.get("android_id"));
        else likes.addProperty(r.get("android_id"), true);
        i.addProperty("likeCount", String.valueOf(Math.max(0, num(str(i, "likeCount")) + (liked ? -1 : 1))));
        JsonObject o = ok();
        o.addProperty("like", liked ? "0" : "1");
        o.addProperty("likeCount", str(i, "likeCount"));
        return o;
    }

    /** Multipart upload (any file part: image or file); the name it answers is what later requests send. */
    private JsonElement upload(ApiServer.Req r) {
        JsonObject o = new JsonObject();
        if (r.files.isEmpty() || r.files.values().iterator().next().length == 0) {
            o.addProperty("status", false);
            o.addProperty("errors", true);
            o.addProperty("message", "no file");
            return o;
        }
        String name = "up-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, r.files.values().iterator().next());
        o.addProperty("status", true);
        o.addProperty("image_name", name);
        return o;
    }

    private JsonElement addImage(ApiServer.Req r) {
        JsonObject u = needUser(r);
        if (r.get("description").isEmpty() || r.get("image").isEmpty()) return err("image and description needed");
        JsonObject i = new JsonObject();
        i.addProperty("id", nextId("images"));
        i.addProperty("userId", str(u, "id"));
        i.addProperty("image", url(r.get("image")));
        i.addProperty("description", r.get("description"));
        i.addProperty("date", LocalTime.now().truncatedTo(ChronoUnit.MINUTES) + "," + today());
        add("images", i, true);
        return ok();
    }

    private JsonElement removeImage(ApiServer.Req r) {
        JsonObject i = need("images", r.get("IdImageUpload"));
        if (!str(i, "userId").equals(r.get("user_id"))) return err("not your image");
        remove("images", o -> o == i);
        return ok();
    }

    // ---------------------------------------------------------------- people's messages

    private JsonObject message(JsonObject m, String androidId) {
        JsonObject o = out(m);
        JsonObject u = user(str(m, "userId"));
        o.addProperty("userName", str(u, "name"));
        o.addProperty("userImage", str(u, "image"));
        o.addProperty("like", str(m.getAsJsonObject("_votes"), androidId));
        return o;
    }

    private JsonObject messageList(List<JsonObject> list, ApiServer.Req r) {
        JsonArray talks = page(list, r, m -> message(m, r.get("android_id")));
        JsonObject o = ok();
        o.addProperty("error", talks.size() == 0);
        o.addProperty("errorPeopleTalk", talks.size() == 0);
        o.add("peopleTalk", talks);
        return o;
    }

    private JsonElement readMessages(ApiServer.Req r) {
        return messageList(items("messages", Api::visible), r);
    }

    private JsonElement readUserMessages(ApiServer.Req r) {
        return messageList(items("messages", m -> str(m, "userId").equals(r.get("user_id"))), r);
    }

    private JsonElement addMessage(ApiServer.Req r) {
        JsonObject u = needUser(r);
        if (r.get("content").isEmpty()) return err("empty message");
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages"));
        m.addProperty("userId", str(u, "id"));
        m.addProperty("message", r.get("content"));
        m.addProperty("date", today());
        add("messages", m, true);
        return ok();
    }

    private JsonElement removeMessage(ApiServer.Req r) {
        JsonObject m = need("messages", r.get("message_id"));
        if (!str(m, "userId").equals(r.get("user_id"))) return err("not your message");
        remove("messages", o -> o == m);
        return ok();
    }

    /** An edited message goes back to status "0" (waiting), as the app shows it. */
    private JsonElement editMessage(ApiServer.Req r) {
        JsonObject m = need("messages", r.get("comment_id"));
        if (!str(m, "userId").equals(r.get("user_id"))) return err("not your message");
        if (r.get("content").isEmpty()) return err("empty message");
        m.addProperty("message", r.get("content"));
        m.addProperty("status", "0");
        return ok();
    }

    private JsonElement report(ApiServer.Req r, String targets) {
        if (r.get("Reports").isEmpty()) return err("empty report");
        if (targets.equals("ads")) need("ads", r.get("news_id"));
        JsonObject rep = new JsonObject();
        for (String k : new String[]{"user_id", "Reports", "TypeReport", "news_id"}) rep.addProperty(k, r.get(k));
        rep.addProperty("_on", targets);
        if (!db.has("reports")) db.add("reports", new JsonArray());
        db.getAsJsonArray("reports").add(rep);
        return ok();
    }

    // ---------------------------------------------------------------- users and login

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "phone", "name", "biography", "gender", "birthday", "city", "image"}) o.addProperty(k, str(u, k));
        return o;
    }

    /** Makes a one-time code for a phone of the form 09xxxxxxxxx; the SMS stand-in keeps and prints it. */
    private JsonElement registerUser(ApiServer.Req r) {
        String phone = r.get("phone");
        if (!phone.matches("09\\d{9}")) return err("bad phone");
        String code = String.format("%05d", random.nextInt(100000));
        ApiServer.SMS.put(phone, code);
        System.out.println("[apiserver] SMS to " + phone + ": login code " + code);
        return ok();
    }

    /** The right code logs in (a new phone gets a new user with an empty profile); the code works once. */
    private JsonElement verifyUser(ApiServer.Req r) {
        String phone = r.get("phone");
        if (r.get("code").isEmpty() || !r.get("code").equals(ApiServer.SMS.get(phone))) return err("wrong code");
        ApiServer.SMS.remove(phone);
        JsonObject u = items("users", x -> str(x, "phone").equals(phone)).stream().findFirst().orElse(null);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", nextId("users"));
            u.addProperty("phone", phone);
            u.addProperty("_joined", LocalDate.now().toString());
            add("users", u, false);
        }
        JsonObject o = ok();
        o.add("user", userJson(u));
        return o;
    }

    /** The profile (age = time since joining) and the user's images as "id|url". */
    private JsonElement readUser(ApiServer.Req r) {
        JsonObject u = needUser(r);
        JsonObject p = userJson(u);
        long days = ChronoUnit.DAYS.between(LocalDate.parse(str(u, "_joined")), LocalDate.now());
        p.addProperty("age", days >= 365 ? days / 365 + " سال" : days >= 30 ? days / 30 + " ماه" : days + " روز");
        JsonObject o = ok();
        JsonArray user = new JsonArray();
        user.add(p);
        o.add("user", user);
        JsonArray images = new JsonArray();
        for (JsonObject i : items("images", i -> str(i, "userId").equals(str(u, "id")) && visible(i)))
            images.add(str(i, "id") + "|" + str(i, "image"));
        o.add("images", images);
        return o;
    }

    private JsonElement updateUser(ApiServer.Req r) {
        JsonObject u = needUser(r);
        String name = r.get("name");
        if (name.isEmpty() || name.length() > 35) return err("name must have 1 to 35 characters");
        for (String k : new String[]{"name", "biography", "birthday", "city"}) u.addProperty(k, r.get(k));
        u.addProperty("gender", r.get("gender").equals("0") || r.get("gender").equals("1") ? r.get("gender") : "");
        if (r.has("image")) u.addProperty("image", url(r.get("image")));
        JsonObject o = ok();
        o.add("user", userJson(u));
        return o;
    }

    private JsonElement registerDevice(ApiServer.Req r) {
        if (!r.has("token")) return err("token needed");
        if (!db.has("devices")) db.add("devices", new JsonObject());
        db.getAsJsonObject("devices").addProperty(r.get("android_id"), r.get("token"));
        return ok();
    }

    // ---------------------------------------------------------------- services

    private JsonElement prices(String list) {
        JsonObject o = new JsonObject();
        o.add(list, db.get(list));
        return o;
    }

    private JsonElement earthquakes(ApiServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject q : items("earthquakes")) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "mag", "date"}) o.add(k, q.get(k));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("earthquakes", list);
        return o;
    }

    private JsonElement earthquake(ApiServer.Req r) {
        JsonObject q = byId("earthquakes", r.get("id"));
        if (q == null) throw new Fail(404, "no such earthquake");
        JsonObject o = new JsonObject();
        JsonArray one = new JsonArray();
        one.add(q);
        o.add("earthquake", one);
        return o;
    }

    /** The weather of the stored point nearest to lat/lon. */
    private JsonElement weather(ApiServer.Req r) {
        double lat, lon;
        try {
            lat = Double.parseDouble(r.get("lat"));
            lon = Double.parseDouble(r.get("lon"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "lat and lon needed");
        }
        JsonObject o = items("weather").stream().min(Comparator.comparingDouble(w ->
                Math.pow(w.get("lat").getAsDouble() - lat, 2) + Math.pow(w.get("lon").getAsDouble() - lon, 2))).get().deepCopy();
        o.remove("lat");
        o.remove("lon");
        return o;
    }

    private JsonElement prayerTimes(String city) {
        JsonElement times = db.getAsJsonObject("prayerTimes").get(city);
        if (times == null) throw new Fail(404, "no prayer times for city " + city);
        return times;
    }

    // ---------------------------------------------------------------- classifieds

    private JsonObject category(String id) {
        return byId("bazaarCategories", id);
    }

    /** The category and its ancestors (a second level's root is its category_id, a deeper level's parent is parent). */
    private Set<String> lineage(String id) {
        Set<String> ids = new HashSet<>();
        for (JsonObject c = category(id); c != null && ids.add(str(c, "id")); ) {
            String up = num(str(c, "parent")) > 0 ? str(c, "parent") : str(c, "category_id");
            c = category(up);
        }
        return ids;
    }

    private static boolean published(JsonObject a) {
        return str(a, "shown").equals("2") && str(a, "active").equals("2");
    }

    private String stateOf(JsonObject a) {
        return a.has("_city") ? str(byId("locations", str(a, "_city")), "state_id") : str(a, "_state");
    }

    private List<JsonObject> fields(Set<String> categories) {
        return items("customFields", f -> {
            for (JsonElement c : f.getAsJsonArray("_categories")) if (categories.contains(c.getAsString())) return true;
            return false;
        });
    }

    private static String optionValue(JsonObject field, String key) {
        if (field.has("options")) for (JsonElement op : field.getAsJsonArray("options"))
            if (str(op.getAsJsonObject(), "option_key").equals(key)) return str(op.getAsJsonObject(), "option_value");
        return key;
    }

    private static String priceText(String value) {
        switch (value) {
            case "free": return "رایگان";
            case "deal": return "توافقی";
            case "exchange": return "معاوضه";
            default: return value;
        }
    }

    /** The ad with its category, place, price (from its price field), first image and link. */
    private JsonObject ad(JsonObject a) {
        JsonObject o = out(a);
        JsonObject cat = category(str(a, "_cat"));
        JsonObject root = cat;
        for (String id : lineage(str(a, "_cat"))) if (str(category(id), "category_id").equals("0")) root = category(id);
        o.addProperty("category", str(root, "category"));
        o.addProperty("sub_category", str(cat, "sub_category").isEmpty() ? str(cat, "category") : str(cat, "sub_category"));
        o.addProperty("category_id", str(cat, "id"));
        JsonObject place = byId("locations", a.has("_city") ? str(a, "_city") : str(a, "_state"));
        o.addProperty("state", str(place, "state").isEmpty() ? str(byId("locations", str(place, "state_id")), "state") : str(place, "state"));
        o.addProperty("city", str(place, "city"));
        if (a.has("_city")) o.addProperty("city_id", str(a, "_city"));
        String price = "";
        for (JsonObject f : fields(lineage(str(a, "_cat"))))
            if (str(f, "type").equals("price-popup")) price = priceText(str(a.getAsJsonObject("_options"), str(f, "id")));
        o.addProperty("price", price);
        JsonArray images = a.getAsJsonArray("images");
        if (images.size() > 0) o.add("image", images.get(0));
        o.addProperty("link", "http://market.news-portal.example/ads/" + str(a, "id") + "/" + str(a, "slug"));
        return o;
    }

    private JsonObject adList(List<JsonObject> list, ApiServer.Req r) {
        JsonArray posts = page(list, r, this::ad);
        JsonObject o = new JsonObject();
        o.addProperty("error", posts.size() == 0);
        o.add("posts", posts);
        o.add("categories", new JsonArray());
        o.add("sub_categories", new JsonArray());
        for (JsonObject c : items("bazaarCategories"))
            o.getAsJsonArray(str(c, "category_id").equals("0") ? "categories" : "sub_categories").add(c);
        o.add("locations", db.get("locations"));
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("advertising").entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** Published ads; with filter, narrowed by Category / ParentSubcategory / SubCategory (the category or a descendant), City, State and Plan (specials: plan not "0", text: plan "0"). */
    private JsonElement adList(ApiServer.Req r, boolean filter) {
        List<JsonObject> list = items("ads", a -> published(a));
        if (filter) {
            for (String key : new String[]{"Category", "ParentSubcategory", "SubCategory"})
                if (r.has(key)) list.removeIf(a -> !lineage(str(a, "_cat")).contains(r.get(key)));
            if (r.has("City")) list.removeIf(a -> !str(a, "_city").equals(r.get("City")));
            if (r.has("State")) list.removeIf(a -> !stateOf(a).equals(r.get("State")));
            if (r.get("Plan").equals("specials")) list.removeIf(a -> str(a, "plan").equals("0"));
            if (r.get("Plan").equals("text")) list.removeIf(a -> !str(a, "plan").equals("0"));
        }
        return adList(list, r);
    }

    private JsonElement readUserAds(ApiServer.Req r) {
        return adList(items("ads", a -> str(a, "_user").equals(r.get("user_id"))), r);
    }

    /** One ad (its view is counted) with the info rows [title, value] of its custom fields. */
    private JsonElement readAd(ApiServer.Req r) {
        JsonObject a = need("ads", r.get("news_id"));
        a.addProperty("view_count", String.valueOf(num(str(a, "view_count")) + 1));
        JsonObject o = ok();
        JsonArray one = new JsonArray();
        one.add(ad(a));
        o.add("posts", one);
        JsonArray info = new JsonArray();
        JsonObject values = a.getAsJsonObject("_options");
        for (JsonObject f : fields(lineage(str(a, "_cat")))) {
            String v = str(values, str(f, "id"));
            if (v.isEmpty()) continue;
            JsonArray row = new JsonArray();
            row.add(str(f, "title"));
            row.add(str(f, "type").equals("price-popup") ? priceText(v) : optionValue(f, v));
            info.add(row);
        }
        o.add("info", info);
        return o;
    }

    /** The fields of the categories, with the values of an ad (or none) as info_value and selected. */
    private JsonArray fieldsJson(Set<String> categories, JsonObject values) {
        JsonArray list = new JsonArray();
        for (JsonObject f : fields(categories)) {
            JsonObject o = out(f);
            String v = str(values, str(f, "id"));
            o.addProperty("info_value", v);
            if (!o.has("options")) o.add("options", new JsonArray());
            for (JsonElement op : o.getAsJsonArray("options")) {
                op.getAsJsonObject().addProperty("custom_field_id", str(f, "id"));
                op.getAsJsonObject().addProperty("selected", str(op.getAsJsonObject(), "option_key").equals(v));
            }
            list.add(o);
        }
        return list;
    }

    private JsonElement readCustomFields(ApiServer.Req r) {
        Set<String> ids = new HashSet<>();
        for (String key : new String[]{"Category", "SubCategory", "ParentSubcategory"}) ids.addAll(lineage(r.get(key)));
        if (ids.isEmpty()) return err("unknown category");
        JsonObject o = ok();
        o.add("CustomField", fieldsJson(ids, null));
        return o;
    }

    private JsonElement readAdForEdit(ApiServer.Req r) {
        JsonObject a = need("ads", r.get("news_id"));
        JsonObject o = ok();
        JsonArray one = new JsonArray();
        one.add(ad(a));
        o.add("posts", one);
        o.add("categories", db.get("bazaarCategories"));
        o.add("locations", db.get("locations"));
        o.add("CustomField", fieldsJson(lineage(str(a, "_cat")), a.getAsJsonObject("_options")));
        return o;
    }

    /** Custom-field values (JSON {fieldId: value}); every required field of the category must have one. */
    private JsonObject options(String json, String category) {
        JsonObject values;
        try {
            values = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(200, "bad custom field values");
        }
        for (JsonObject f : fields(lineage(category)))
            if (str(f, "is_required").equals("1") && str(values, str(f, "id")).isEmpty())
                throw new Fail(200, "required field missing: " + str(f, "title"));
        return values;
    }

    private void place(JsonObject a, String city, String state) {
        a.remove("_city");
        a.remove("_state");
        if (byId("locations", city) != null) a.addProperty("_city", num(city));
        else if (byId("locations", state) != null) a.addProperty("_state", num(state));
        else throw new Fail(200, "unknown place");
    }

    private JsonElement insertAd(ApiServer.Req r) {
        JsonObject u = needUser(r);
        if (r.get("title").isEmpty()) return err("title needed");
        if (category(r.get("category_id")) == null) return err("unknown category");
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId("ads"));
        a.addProperty("title", r.get("title"));
        a.addProperty("slug", r.get("slug"));
        a.addProperty("description", r.get("description"));
        a.addProperty("phone", r.get("post_phone"));
        a.addProperty("latitude", r.get("latitude"));
        a.addProperty("longitude", r.get("longitude"));
        a.addProperty("show_map", r.get("show_map").equals("1") ? "1" : "0");
        a.addProperty("date", today());
        a.addProperty("_user", str(u, "id"));
        a.addProperty("_cat", num(r.get("category_id")));
        place(a, r.get("city"), r.get("state"));
        a.add("_options", options(r.get("options"), r.get("category_id")));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 8; i++) if (r.has("image_" + i)) images.add(url(r.get("image_" + i)));
        a.add("images", images);
        add("ads", a, true);
        JsonObject o = ok();
        o.addProperty("id", str(a, "id"));
        return o;
    }

    /** Saves the edit form; DeleteImage ("[a, b]") names images to drop by file name without .jpg, Image_1..8 are new uploads. */
    private JsonElement editAd(ApiServer.Req r) {
        JsonObject a = need("ads", r.get("news_id"));
        JsonObject owner = user(str(a, "_user"));
        if (r.has("Tel") && !str(owner, "phone").equals(r.get("Tel"))) return err("not your ad");
        if (r.get("Titel").isEmpty()) return err("title needed");
        if (category(r.get("Category")) == null) return err("unknown category");
        JsonObject values = options(r.has("Json") ? r.get("Json") : a.getAsJsonObject("_options").toString(), r.get("Category"));
        place(a, r.get("City"), r.get("State"));
        a.addProperty("title", r.get("Titel"));
        a.addProperty("slug", r.get("Slug"));
        a.addProperty("description", r.get("content"));
        a.addProperty("phone", r.get("Phone"));
        a.addProperty("email", r.get("EmailBazaar"));
        a.addProperty("show_map", r.get("ShowMap").equals("1") ? "1" : "0");
        a.addProperty("latitude", r.get("Latitude"));
        a.addProperty("longitude", r.get("Longitude"));
        a.addProperty("_cat", num(r.get("Category")));
        a.add("_options", values);
        Set<String> dropped = new HashSet<>();
        for (String name : r.get("DeleteImage").replaceAll("[\\[\\]]", "").split(",")) dropped.add(name.trim());
        JsonArray images = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("images")) {
            String u = e.getAsString();
            if (!dropped.contains(u.substring(u.lastIndexOf('/') + 1).replace(".jpg", ""))) images.add(e);
        }
        for (int i = 1; i <= 8; i++) if (r.has("Image_" + i)) images.add(url(r.get("Image_" + i)));
        a.add("images", images);
        JsonObject o = ok();
        JsonArray one = new JsonArray();
        one.add(ad(a));
        o.add("posts", one);
        o.addProperty("user_id", str(a, "_user"));
        return o;
    }
}
