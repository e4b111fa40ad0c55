/*
 * Serves every endpoint from in-memory JSON that is loaded once from backend.json. Most routes are
 * registered twice, under /index.php/api and /index.php/manage, and the scope decides which users
 * userInScope accepts. Each Endpoint merges three sources into one parameter map: the URL query,
 * the path tail after its context as _path, and a urlencoded or multipart body. It then writes the
 * JSON that answer returns with HTTP status 200 whatever the result, so outcomes show only in the
 * body's code, status or success field. Handlers and BackendGroups lock on the server instance
 * around the shared maps and arrays. start builds the data and seeds the IM cloud's groups, and
 * only then opens the socket. getBaseUrl turns stored /Uploads paths into addresses, which the
 * /Uploads/ handler serves from the uploads map.
 */
package com.quatenor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yuntongxun.cloud.ImCloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend server (the /index.php/api and /index.php/manage endpoints).
 * A small HTTP server on 127.0.0.1 that does the work of each endpoint the app calls, over
 * in-memory data seeded from backend.json beside this file.
 */
public class BackendServer {

    /** Where the app's update APK is served */
    public static final String APK_PATH = "/Uploads/apk/quatenor.apk";
    private final HttpServer server;
    private final BackendGroups groupsApi = new BackendGroups(this);
    /** username -> user record */
    final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    /** username -> friends' usernames */
    final JsonObject friends;
    /** username -> (friend's username -> the remark the user gave the friend) */
    final JsonObject remarks;
    final JsonArray groups;
    /** The service columns of the 我的 tab */
    final JsonArray columns;
    /** path -> uploaded file */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** The 资讯 news, banners and videos, goods, company news, notices, big events and meetings */
    final JsonObject content;
    /** category id -> how often its goods were asked for */
    final Map<String, Integer> goodsRequests = new HashMap<String, Integer>();
    /** push client id -> the user, kind and level it was registered for */
    final Map<String, JsonObject> pushClients = new HashMap<String, JsonObject>();
    /** push client id -> the device it was registered from */
    final Map<String, JsonObject> pushDevices = new HashMap<String, JsonObject>();

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("backend.json");
        JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject();
        in.close();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        friends = data.getAsJsonObject("friends");
        remarks = data.getAsJsonObject("remarks");
        groups = data.getAsJsonArray("groups");
        columns = data.getAsJsonArray("columns");
        content = data.getAsJsonObject("content");
        for (Map.Entry<String, JsonElement> upload : data.getAsJsonObject("uploads").entrySet()) {
            uploads.put(upload.getKey(), java.util.Base64.getDecoder().decode(upload.getValue().getAsString()));
        }
        uploads.put(APK_PATH, makeApk());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String scope : new String[]{"api", "manage"}) {
            String prefix = "/index.php/" + scope;
            server.createContext(prefix + "/friends/friendlist", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return friendList(params);
                }
            });
            server.createContext(prefix + "/friends/getfriends", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return searchUsers(params);
                }
            });
            server.createContext(prefix + "/friends/remark", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return setRemark(params);
                }
            });
            server.createContext(prefix + "/friends/delfriend", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return deleteFriend(params);
                }
            });
            server.createContext(prefix + "/friends/agreefriends", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return agreeFriends(params);
                }
            });
            server.createContext(prefix + "/user/login", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return login(params);
                }
            });
            final boolean staffScope = scope.equals("api");
            server.createContext(prefix + "/user/index", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return userInfo(params, staffScope);
                }
            });
            server.createContext(prefix + "/user/updateinfo", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return updateInfo(params, staffScope);
                }
            });
            server.createContext(prefix + "/user/updatehead", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return updateHead(params, staffScope);
                }
            });
            server.createContext(prefix + "/user/checkpassword", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return checkPassword(params);
                }
            });
            server.createContext(prefix + "/user/resetpassword", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return resetPassword(params);
                }
            });
            server.createContext(prefix + "/column/columnlist", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return columnList(params);
                }
            });
            groupsApi.register(server, prefix);
            server.createContext(prefix + "/push/registerPush", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return registerPush(params);
                }
            });
            server.createContext(prefix + "/push/updatePush", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return updatePush(params);
                }
            });
        }
        server.createContext("/index.php/api/information/banner", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return newsBanner(params);
            }
        });
        server.createContext("/index.php/api/information/newslist", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return newsList(params);
            }
        });
        server.createContext("/index.php/api/movie/index", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return movieHome();
            }
        });
        server.createContext("/index.php/api/movie/lists", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return movieList(params);
            }
        });
        server.createContext("/_goods/category", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return goodsCategories();
            }
        });
        server.createContext("/_goods/list", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return goodsList(params);
            }
        });
        for (String prefix : new String[]{"/index.php/api", "/index.php/manage"}) {
            server.createContext(prefix + "/information/search", new Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return searchNews(params);
                }
            });
        }
        server.createContext("/_goods/search", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return searchGoods(params);
            }
        });
        server.createContext("/index.php/api/news/index", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return companyPage(params, "company_news");
            }
        });
        server.createContext("/index.php/api/news/getmsglist", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return companyPage(params, "company_notices");
            }
        });
        server.createContext("/index.php/api/news/bigevent", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return bigEvents(params);
            }
        });
        server.createContext("/index.php/api/meeting/index", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return meetings(params);
            }
        });
        server.createContext("/_user/login", new Endpoint() {
            @Override
            JsonObject answer(Map<String, String> params) {
                return webLogin(params);
            }
        });
        server.createContext("/Uploads/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file;
                synchronized (BackendServer.this) {
                    file = uploads.get(exchange.getRequestURI().getPath());
                }
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    exchange.getResponseBody().write(file);
                }
                exchange.close();
            }
        });
        server.createContext("/mobile/user.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                register(exchange);
            }
        });
    }

    /** A small APK (a zip with a manifest entry) that the app's update downloads. */
    private static byte[] makeApk() throws IOException {
        java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk);
        zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
        zip.write(new byte[4096]);
        zip.close();
        return apk.toByteArray();
    }

    /** Starts a server on the port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.groupsApi.start();
        backend.server.start();
        return backend;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        groupsApi.stop();
        server.stop(0);
    }

    /** @return a copy of the user's record, or null */
    public synchronized JsonObject user(String username) {
        return users.containsKey(username) ? users.get(username).deepCopy() : null;
    }

    /** @return what the push client id is registered for, or null */
    public synchronized JsonObject pushClient(String clientId) {
        return pushClients.get(clientId);
    }

    /** @return the device the push client id was registered from, or null */
    public synchronized JsonObject pushDevice(String clientId) {
        return pushDevices.get(clientId);
    }

    /** @return the file uploaded to the path, or null */
    public synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    /** @return the user that holds this token, or null */
    synchronized JsonObject userByToken(String token) {
        for (JsonObject user : users.values()) {
            if (user.get("token").getAsString().equals(token)) {
                return user;
            }
        }
        return null;
    }

    /** Checks the account (user name or mobile phone) and password; answers the user's profile. */
    synchronized JsonObject login(Map<String, String> params) {
        String account = params.get("username");
        for (JsonObject user : users.values()) {
            if (user.get("username").getAsString().equals(account)
                    || user.get("moilePhone").getAsString().equals(account)) {
                if (!user.get("password").getAsString().equals(params.get("password"))) {
                    break;
                }
                JsonObject data = new JsonObject();
                for (String key : new String[]{"username", "token", "headimg", "sign", "nickname", "gender",
                        "status", "address", "grade", "scheme_name", "team_name"}) {
                    data.add(key, user.get(key));
                }
                JsonObject answer = result(200, "登录成功");
                answer.add("data", data);
                return answer;
            }
        }
        return result(201, "账号或密码错误");
    }

    /**
     * The user of the token, when the scope fits the user's kind: the api scope serves the "38_"
     * users, the manage scope the others; null otherwise.
     */
    synchronized JsonObject userInScope(Map<String, String> params, boolean staffScope) {
        JsonObject user = userByToken(params.get("token"));
        if (user == null || user.get("username").getAsString().startsWith("38_") != staffScope) {
            return null;
        }
        return user;
    }

    /** The user's profile; headimg as an URL on this server. */
    synchronized JsonObject userInfo(Map<String, String> params, boolean staffScope) {
        JsonObject user = userInScope(params, staffScope);
        if (user == null) {
            return result(400, "获取信息失败或者上传参数错误");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"sign", "lv", "nickname", "gender", "status", "birthday", "points",
                "address", "grade", "scheme_name", "team_name", "count"}) {
            data.add(key, user.get(key));
        }
        String headimg = user.get("headimg").getAsString();
        data.addProperty("headimg", headimg.isEmpty() ? "" : getBaseUrl() + headimg);
        JsonObject answer = result(200, "ok");
        answer.add("data", data);
        return answer;
    }

    synchronized JsonObject updateInfo(Map<String, String> params, boolean staffScope) {
        JsonObject user = userInScope(params, staffScope);
        if (user == null) {
            return result(400, "修改失败");
        }
        user.addProperty("birthday", params.get("birthday"));
        user.addProperty("sign", params.get("sign"));
        user.addProperty("gender", Integer.parseInt(params.get("gender")));
        return result(200, "修改成功");
    }

    /** Keeps the uploaded avatar (form field headimg) as the user's new avatar of version count. */
    synchronized JsonObject updateHead(Map<String, String> params, boolean staffScope) {
        JsonObject user = userInScope(params, staffScope);
        if (user == null || !params.containsKey("headimg")) {
            return result(400, "修改失败");
        }
        String path = "/Uploads/Picture/uid_" + user.get("uid").getAsInt() + "/head_" + params.get("count") + ".jpg";
        uploads.put(path, params.get("headimg").getBytes(StandardCharsets.ISO_8859_1));
        user.addProperty("headimg", path);
        user.addProperty("count", Integer.parseInt(params.get("count")));
        return result(200, "修改成功");
    }

    /** Checks the account's password, sent as Base64. */
    synchronized JsonObject checkPassword(Map<String, String> params) {
        JsonObject user = users.get(params.get("username"));
        if (user == null || !user.get("password").getAsString().equals(decodePassword(params.get("password")))) {
            return result(201, "原密码错误");
        }
        return result(200, "验证成功");
    }

    /** Sets the token's user's password, sent as Base64. */
    synchronized JsonObject resetPassword(Map<String, String> params) {
        JsonObject user = userByToken(params.get("token"));
        String password = decodePassword(params.get("password"));
        if (user == null || password == null || password.isEmpty()) {
            return result(400, "重置失败");
        }
        user.addProperty("password", password);
        return result(200, "重置成功");
    }

    static String decodePassword(String encoded) {
        try {
            return new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** All service columns, their addresses on this server; the app keeps those of the user's grade. */
    synchronized JsonObject columnList(Map<String, String> params) {
        if (userByToken(params.get("token")) == null) {
            return result(401, "token已失效");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : columns) {
            JsonObject column = element.getAsJsonObject().deepCopy();
            column.addProperty("url", getBaseUrl() + column.get("url").getAsString());
            column.addProperty("img", getBaseUrl() + column.get("img").getAsString());
            list.add(column);
        }
        JsonObject answer = result(200, "ok");
        answer.add("data", list);
        return answer;
    }

    /** Registers the push client id with its device: type, system version and model. */
    synchronized JsonObject registerPush(Map<String, String> params) {
        if (params.get("clientid") == null) {
            return result(400, "参数错误");
        }
        JsonObject device = new JsonObject();
        for (String key : new String[]{"d_type", "d_deviceversion", "d_info"}) {
            device.addProperty(key, params.get(key));
        }
        pushDevices.put(params.get("clientid"), device);
        return result(200, "ok");
    }

    /** Registers the push client id for the user, with the user's kind and level. */
    synchronized JsonObject updatePush(Map<String, String> params) {
        if (!users.containsKey(params.get("d_username")) || params.get("clientid") == null) {
            return result(400, "参数错误");
        }
        JsonObject client = new JsonObject();
        for (String key : new String[]{"d_username", "d_usertype", "d_userlevel"}) {
            client.addProperty(key, params.get(key));
        }
        pushClients.put(params.get("clientid"), client);
        return result(200, "ok");
    }

    /** Token of the public news, video and big-event requests. */
    static final String API_TOKEN = "YOUR_API_TOKEN";
    static final int COMPANY_PAGE_SIZE = 10;

    /** The news items marked as banners: {status, data[]}. */
    synchronized JsonObject newsBanner(Map<String, String> params) {
        if (!API_TOKEN.equals(params.get("token"))) {
            return status(0, "token错误");
        }
        JsonArray banners = new JsonArray();
        for (JsonElement news : content.getAsJsonArray("news")) {
            if (news.getAsJsonObject().get("banner").getAsInt() == 1) {
                banners.add(news);
            }
        }
        JsonObject answer = status(1, "ok");
        answer.add("data", banners);
        return answer;
    }

    /** A page of the news, newest first, with the total count and the new items: {status, data{list, count, new}}. */
    synchronized JsonObject newsList(Map<String, String> params) {
        if (!API_TOKEN.equals(params.get("token"))) {
            return status(0, "token错误");
        }
        JsonArray all = content.getAsJsonArray("news");
        JsonArray fresh = new JsonArray();
        for (JsonElement news : all) {
            if (news.getAsJsonObject().get("isnew").getAsInt() == 1 && fresh.size() < 3) {
                fresh.add(news);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", page(all, Integer.parseInt(params.get("page")), Integer.parseInt(params.get("limit"))));
        data.addProperty("count", all.size());
        data.add("new", fresh);
        JsonObject answer = status(1, "ok");
        answer.add("data", data);
        return answer;
    }

    /** The recommended videos, and each category with its first four videos: {status, data{recommend, list}}. */
    synchronized JsonObject movieHome() {
        JsonArray recommend = new JsonArray();
        for (JsonElement movie : content.getAsJsonArray("movies")) {
            if (movie.getAsJsonObject().get("recommend").getAsInt() == 1) {
                recommend.add(movie(movie));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : content.getAsJsonArray("movie_categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            JsonArray movies = new JsonArray();
            for (JsonElement movie : moviesOf(category.get("id").getAsString())) {
                if (movies.size() < 4) {
                    movies.add(movie);
                }
            }
            category.add("custom_view", movies);
            list.add(category);
        }
        JsonObject data = new JsonObject();
        data.add("recommend", recommend);
        data.add("list", list);
        JsonObject answer = status(1, "ok");
        answer.add("data", data);
        return answer;
    }

    /** A page of a category's videos; the path ends in /limit/L/page/P/cid/C: {status, data{list, count}}. */
    synchronized JsonObject movieList(Map<String, String> params) {
        Map<String, String> path = new HashMap<String, String>();
        String[] segments = params.get("_path").split("/");
        for (int i = 0; i + 1 < segments.length; i++) {
            path.put(segments[i], segments[i + 1]);
        }
        JsonArray movies = moviesOf(path.get("cid"));
        if (!path.containsKey("cid")) {
            return status(0, "分类不存在");
        }
        JsonObject data = new JsonObject();
        data.add("list", page(movies, Integer.parseInt(path.get("page")), Integer.parseInt(path.get("limit"))));
        data.addProperty("count", movies.size());
        JsonObject answer = status(1, "ok");
        answer.add("data", data);
        return answer;
    }

    JsonArray moviesOf(String cid) {
        JsonArray movies = new JsonArray();
        for (JsonElement movie : content.getAsJsonArray("movies")) {
            if (movie.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                movies.add(movie(movie));
            }
        }
        return movies;
    }

    /** A video with its stream's address on this server. */
    JsonObject movie(JsonElement element) {
        JsonObject movie = element.getAsJsonObject().deepCopy();
        movie.addProperty("url", getBaseUrl() + movie.get("url").getAsString());
        return movie;
    }

    /** The mall's goods categories: {success, result{categoryInfo[]}}. */
    synchronized JsonObject goodsCategories() {
        JsonObject result = new JsonObject();
        result.add("categoryInfo", content.getAsJsonArray("goods_categories"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("result", result);
        return answer;
    }

    /** The goods of the category_id: {success, result{goodsInfo{data[]}}}. */
    synchronized JsonObject goodsList(Map<String, String> params) {
        String category = params.get("category_id");
        goodsRequests.put(category, goodsRequests.containsKey(category) ? goodsRequests.get(category) + 1 : 1);
        JsonArray goods = new JsonArray();
        for (JsonElement item : content.getAsJsonArray("goods")) {
            if (item.getAsJsonObject().get("category_id").getAsString().equals(category)) {
                goods.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.add("data", goods);
        JsonObject result = new JsonObject();
        result.add("goodsInfo", info);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("result", result);
        return answer;
    }

    /** The news whose title or description holds the "search" text: {status, data[]}. */
    synchronized JsonObject searchNews(Map<String, String> params) {
        if (!API_TOKEN.equals(params.get("token"))) {
            return status(0, "token错误");
        }
        JsonArray found = new JsonArray();
        for (JsonElement news : content.getAsJsonArray("news")) {
            JsonObject item = news.getAsJsonObject();
            if ((item.get("title").getAsString() + item.get("description").getAsString()).contains(params.get("search"))) {
                found.add(item);
            }
        }
        JsonObject answer = status(1, "ok");
        answer.add("data", found);
        return answer;
    }

    /** The goods whose name holds the keywords: {success, goods_list[]} or {success, msg}. */
    synchronized JsonObject searchGoods(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", API_TOKEN.equals(params.get("salt")));
        if (!API_TOKEN.equals(params.get("salt"))) {
            answer.addProperty("msg", "salt错误");
            return answer;
        }
        JsonArray found = new JsonArray();
        for (JsonElement item : content.getAsJsonArray("goods")) {
            if (item.getAsJsonObject().get("goods_name").getAsString().contains(params.get("keywords"))) {
                found.add(item);
            }
        }
        answer.add("goods_list", found);
        return answer;
    }

    /** @return how often the goods of the category were asked for */
    public synchronized int goodsRequests(String category) {
        return goodsRequests.containsKey(category) ? goodsRequests.get(category) : 0;
    }

    /** A page of the company news or notices for a signed-in user, links on this server: {code, data[]}. */
    synchronized JsonObject companyPage(Map<String, String> params, String list) {
        if (userByToken(params.get("token")) == null) {
            return result(401, "token已失效");
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : page(content.getAsJsonArray(list), Integer.parseInt(params.get("page")),
                COMPANY_PAGE_SIZE)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("url", getBaseUrl() + item.get("url").getAsString());
            items.add(item);
        }
        JsonObject answer = result(200, "ok");
        answer.add("data", items);
        return answer;
    }

    synchronized JsonObject bigEvents(Map<String, String> params) {
        if (!API_TOKEN.equals(params.get("token"))) {
            return result(400, "token错误");
        }
        JsonObject answer = result(200, "ok");
        answer.add("data", content.getAsJsonArray("big_events"));
        return answer;
    }

    /** The meetings, for a signed-in user: {code, data[]}. */
    synchronized JsonObject meetings(Map<String, String> params) {
        if (userByToken(params.get("token")) == null) {
            return result(401, "token已失效");
        }
        JsonObject answer = result(200, "ok");
        answer.add("data", content.getAsJsonArray("meetings"));
        return answer;
    }

    /** Page (from 1) of size items of the list. */
    static JsonArray page(JsonArray all, int page, int size) {
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            items.add(all.get(i));
        }
        return items;
    }

    static JsonObject status(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    /** The web mall's login, by the id without its kind prefix and the password. */
    synchronized JsonObject webLogin(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        for (JsonObject user : users.values()) {
            String name = user.get("username").getAsString();
            if (name.substring(name.indexOf('_') + 1).equals(params.get("user_name"))
                    && user.get("password").getAsString().equals(params.get("password"))) {
                JsonObject session = new JsonObject();
                session.addProperty("user_name", params.get("user_name"));
                session.addProperty("session_id", "mall-" + user.get("token").getAsString());
                answer.addProperty("success", true);
                answer.add("result", session);
                return answer;
            }
        }
        answer.addProperty("success", false);
        answer.addProperty("message", "用户名或密码错误");
        return answer;
    }

    /** The IM cloud app whose accounts the users have (cloud.json). */
    static final String IM_APP_KEY = "quatenor_im_appkey";

    /** The register page (GET) and its form (POST), which adds a user and the user's IM account. */
    void register(HttpExchange exchange) throws IOException {
        String page;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String name = form.get("username");
            synchronized (this) {
                if (name == null || name.isEmpty() || users.containsKey(name)) {
                    page = "<p>注册失败：账号已存在或为空</p>";
                } else {
                    JsonObject user = new JsonObject();
                    user.addProperty("uid", 100 + users.size());
                    user.addProperty("username", name);
                    user.addProperty("password", form.get("password"));
                    user.addProperty("token", "tok-" + name);
                    user.addProperty("moilePhone", form.containsKey("mobile") ? form.get("mobile") : "");
                    for (String key : new String[]{"nickname", "sign", "headimg", "address", "email",
                            "scheme_name", "team_name", "birthday"}) {
                        user.addProperty(key, "");
                    }
                    for (String key : new String[]{"gender", "grade", "lv", "status", "points", "count"}) {
                        user.addProperty(key, key.equals("grade") ? 1 : 0);
                    }
                    users.put(name, user);
                    ImCloud.getInstance().addAccount(IM_APP_KEY, name);
                    page = "<p>注册成功</p>";
                }
            }
        } else {
            page = "<form method=\"post\" action=\"/mobile/user.php?act=act_register\">"
                    + "<input name=\"username\" placeholder=\"账号\"><input name=\"password\" type=\"password\""
                    + " placeholder=\"密码\"><input name=\"mobile\" placeholder=\"手机号\">"
                    + "<button type=\"submit\">注册</button></form>";
        }
        byte[] body = ("<html><head><meta charset=\"utf-8\"><title>注册</title></head><body>" + page
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The user's friends as contacts, and the groups the user is a member of with their members. */
    synchronized JsonObject friendList(Map<String, String> params) {
        JsonObject user = userByToken(params.get("token"));
        if (user == null) {
            return result(401, "token已失效");
        }
        String username = user.get("username").getAsString();
        JsonArray friendList = new JsonArray();
        if (friends.has(username)) {
            for (JsonElement name : friends.getAsJsonArray(username)) {
                friendList.add(withRemark(username, toContact(users.get(name.getAsString()))));
            }
        }
        JsonArray groupList = new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            JsonArray members = new JsonArray();
            boolean isMember = false;
            for (JsonElement m : group.getAsJsonArray("members")) {
                String memberName = m.getAsJsonObject().get("username").getAsString();
                isMember |= memberName.equals(username);
                members.add(toGroupMember(group, users.get(memberName),
                        m.getAsJsonObject().get("management").getAsInt()));
            }
            if (isMember) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"group_id", "group_name", "group_owner", "group_sign",
                        "create_time", "group_type", "permission"}) {
                    item.add(key, group.get(key));
                }
                item.addProperty("group_img", groupsApi.imageUrl(group));
                item.addProperty("group_target", group.has("discussion") && group.get("discussion").getAsBoolean() ? 2 : 1);
                item.add("group_mem", members);
                groupList.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("friendList", friendList);
        data.add("groupList", groupList);
        JsonObject answer = result(200, "ok");
        answer.add("data", data);
        return answer;
    }

    /** @return the user's friends' usernames, made when missing */
    synchronized JsonArray friendsOf(String username) {
        if (!friends.has(username)) {
            friends.add(username, new JsonArray());
        }
        return friends.getAsJsonArray(username);
    }

    /** @return the remark the user gave the friend, or null */
    public synchronized String remark(String username, String friend) {
        JsonObject given = remarks.getAsJsonObject(username);
        return given == null || !given.has(friend) ? null : given.get(friend).getAsString();
    }

    /** The contact with the remark ("comment") the user gave it, if any. */
    JsonObject withRemark(String username, JsonObject contact) {
        String remark = remark(username, contact.get("friendname").getAsString());
        if (remark != null) {
            contact.addProperty("comment", remark);
        }
        return contact;
    }

    /** Users whose account, nickname or phone holds the keyword, as contacts of the searcher. */
    synchronized JsonObject searchUsers(Map<String, String> params) {
        JsonObject user = userByToken(params.get("token"));
        String keyword = params.get("keyword");
        if (user == null || keyword == null || keyword.isEmpty()) {
            return result(400, "参数错误");
        }
        JsonArray found = new JsonArray();
        for (JsonObject other : users.values()) {
            for (String key : new String[]{"username", "nickname", "moilePhone"}) {
                if (other != user && other.get(key).getAsString().contains(keyword)) {
                    found.add(withRemark(user.get("username").getAsString(), toContact(other)));
                    break;
                }
            }
        }
        JsonObject answer = result(200, "ok");
        answer.add("data", found);
        return answer;
    }

    /** Makes the token's user and the named user friends of each other; answers the named user. */
    synchronized JsonObject agreeFriends(Map<String, String> params) {
        JsonObject user = userByToken(params.get("token"));
        if (user == null || params.get("username") == null) {
            return result(400, "参数错误");
        }
        JsonObject other = users.get(params.get("username"));
        if (other == null) {
            return result(402, "该用户已被平台注销");
        }
        String name = user.get("username").getAsString();
        String otherName = other.get("username").getAsString();
        if (friendsOf(name).contains(other.get("username"))) {
            return result(201, "你们已经是好友了");
        }
        friendsOf(name).add(otherName);
        friendsOf(otherName).add(name);
        JsonObject answer = result(200, "添加成功");
        answer.add("data", toContact(other));
        return answer;
    }

    /** Sets the remark the token's user gives a friend. */
    synchronized JsonObject setRemark(Map<String, String> params) {
        JsonObject user = userByToken(params.get("token"));
        String friend = params.get("friendname");
        String remark = params.get("remark");
        if (user == null || remark == null || !friendsOf(user.get("username").getAsString()).contains(new JsonPrimitive(friend))) {
            return result(400, "修改失败");
        }
        String username = user.get("username").getAsString();
        if (!remarks.has(username)) {
            remarks.add(username, new JsonObject());
        }
        remarks.getAsJsonObject(username).addProperty(friend, remark);
        return result(200, "修改成功");
    }

    /** Ends the friendship on both sides, and the remark the user gave the friend. */
    synchronized JsonObject deleteFriend(Map<String, String> params) {
        JsonObject user = userByToken(params.get("token"));
        String friend = params.get("friendname");
        if (user == null || friend == null || !friendsOf(user.get("username").getAsString()).remove(new JsonPrimitive(friend))) {
            return result(400, "删除失败，对方不是你的好友");
        }
        String username = user.get("username").getAsString();
        friendsOf(friend).remove(new JsonPrimitive(username));
        if (remarks.has(username)) {
            remarks.getAsJsonObject(username).remove(friend);
        }
        return result(200, "删除成功");
    }

    /** @return the user's friends' usernames */
    public synchronized java.util.List<String> friendNames(String username) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (JsonElement name : friendsOf(username)) {
            names.add(name.getAsString());
        }
        return names;
    }

    static JsonObject toContact(JsonObject user) {
        JsonObject contact = new JsonObject();
        contact.add("friendid", user.get("uid"));
        contact.add("friendname", user.get("username"));
        for (String key : new String[]{"nickname", "headimg", "sign", "gender", "lv", "grade", "status",
                "moilePhone", "email", "address", "scheme_name"}) {
            contact.add(key, user.get(key));
        }
        return contact;
    }

    static JsonObject toGroupMember(JsonObject group, JsonObject user, int management) {
        JsonObject member = new JsonObject();
        member.add("group_id", group.get("group_id"));
        member.add("username", user.get("username"));
        for (String key : new String[]{"nickname", "headimg", "sign", "gender", "lv", "grade"}) {
            member.add(key, user.get(key));
        }
        member.addProperty("management", management);
        member.addProperty("isban", 1);
        return member;
    }

    static JsonObject result(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    /** An endpoint that answers a form post (or query) with JSON. */
    abstract static class Endpoint implements HttpHandler {

        abstract JsonObject answer(Map<String, String> params) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = parseForm(query == null ? "" : query);
                params.put("_path", exchange.getRequestURI().getPath().substring(
                        exchange.getHttpContext().getPath().length()));
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    params.putAll(parseMultipart(readAll(exchange.getRequestBody()),
                            type.substring(type.indexOf("boundary=") + 9)));
                } else {
                    params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                }
                byte[] body = answer(params).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } finally {
                exchange.close();
            }
        }
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The parts of a multipart form; a file part's bytes as an ISO-8859-1 string. */
    static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> params = new HashMap<String, String>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            boolean file = part.substring(0, headerEnd).contains("filename=");
            params.put(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
