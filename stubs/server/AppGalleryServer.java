/*
 * A stand-in for the App Gallery app's backend server, which can't be had here. It answers every
 * call the app makes (sign-in, device data, marketplace, search, app details, ratings and reviews,
 * My Apps, install reports, automatic updates) from the data file /server/data.json and the state
 * the calls build up: session tokens, devices, what each device reports installed, automatic-update
 * flags and reviews. It also serves the files its replies point at: icons and screenshots drawn on
 * the fly as small PNGs, a placeholder APK per app, and the system update's manifest and package
 * (/os/DeviceManifest.xml, /os/FullPackageUpdate.zip).
 *
 * Run it alone with `java server.AppGalleryServer [port]` (8089 by default), or in-process through
 * ensureRunning(port) and reset(), as the app's test harness does.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.zip.*;

import javax.imageio.ImageIO;

public final class AppGalleryServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern CATEGORY_PAGE = Pattern.compile("/api/android/marketplace/1/categories/(\\d+)");
    private static final Pattern REVIEWS = Pattern.compile("/api/android/marketplace/1/apps/(\\d+)/reviews(?:/(\\d+))?");
    private static final Pattern AUTO_UPDATE = Pattern.compile("/api/android/myapps/1/uuid/([^/]+)/auto_update");
    private static final Pattern FILE = Pattern.compile("/(icons|screenshots|files)/(\\d+)(?:/(\\d+))?\\.(png|apk)");

    /** The server started in this process (by ensureRunning or main); reset() and device() act on it. */
    private static AppGalleryServer sInProcess;

    private HttpServer mHttp;

    // State, guarded by this object's lock; load() sets it all from the data file.
    private Map<String, JsonObject> mApps;                  // app id (as text) -> app
    private Map<String, JsonObject> mUsers;                 // user id (as text) -> user
    private Map<String, JsonObject> mCategories;            // name -> category
    private JsonObject mOsUpdate;                           // the system update the store offers
    private Map<String, String> mTokens;                    // token -> user id
    private Map<String, JsonObject> mDevices;               // serial -> device data as posted
    private Map<String, Map<String, String>> mInstalled;    // serial -> bundle id -> installed version
    private Map<String, Map<Integer, Boolean>> mAutoUpdate; // serial -> app id -> automatic-update flag
    private List<JsonObject> mReviews;
    private int mNextReviewId;

    /** Ends a call with an error reply: the HTTP status, and the message put in the JSON body. */
    private static final class Fail extends RuntimeException {
        final int mCode;
        Fail(int pCode, String pMessage) { super(pMessage); mCode = pCode; }
    }

    /* ============================== starting, resetting ============================== */

    public static void main(String[] args) {
        int lPort = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        startInProcess(lPort, false);
        System.out.println("App Gallery stand-in server listening on http://127.0.0.1:" + lPort + "/");
    }

    /** Starts an in-process server on 127.0.0.1:pPort unless something already accepts connections there. */
    public static synchronized boolean ensureRunning(int pPort) {
        try (Socket lSocket = new Socket()) {
            lSocket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 1000);
            return false;
        } catch (IOException e) {
            startInProcess(pPort, true);   // nothing answers there
            return true;
        }
    }

    /** Gives the in-process server, if any, back the state of its data file. */
    public static synchronized void reset() {
        if (sInProcess != null) sInProcess.load();
    }

    /** A copy of the device data last posted for the serial to the in-process server, or null. */
    public static synchronized JsonObject device(String pSerial) {
        if (sInProcess == null) return null;
        synchronized (sInProcess) {
            JsonObject lDevice = sInProcess.mDevices.get(pSerial);
            return lDevice == null ? null : lDevice.deepCopy();
        }
    }

    private static synchronized void startInProcess(int pPort, final boolean pDaemon) {
        AppGalleryServer lServer = new AppGalleryServer();
        lServer.load();
        try {
            lServer.mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sInProcess = lServer;
        HttpServer lHttp = lServer.mHttp;
        lHttp.createContext("/", lServer::handle);
        lHttp.setExecutor(Executors.newCachedThreadPool(pRunnable -> {
            Thread lThread = new Thread(pRunnable, "app-gallery-server");
            lThread.setDaemon(pDaemon);
            return lThread;
        }));
        // The dispatcher thread takes its daemon flag from the thread that calls start().
        Thread lStarter = new Thread(lHttp::start, "app-gallery-server-start");
        lStarter.setDaemon(pDaemon);
        lStarter.start();
        try {
            lStarter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** (Re)reads the data file, dropping every token, device, install report, flag and review change. */
    private synchronized void load() {
        JsonObject lData;
        InputStream lIn = Objects.requireNonNull(AppGalleryServer.class.getResourceAsStream("/server/data.json"),
                "/server/data.json is not on the class path");
        try (Reader lReader = new InputStreamReader(lIn, StandardCharsets.UTF_8)) {
            lData = JsonParser.parseReader(lReader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mApps = index(lData, "apps", "app_id");
        mOsUpdate = lData.getAsJsonObject("os_update");
        mUsers = index(lData, "users", "user_id");
        mCategories = index(lData, "categories", "name");
        mTokens = new HashMap<>();
        mDevices = new HashMap<>();
        mInstalled = new HashMap<>();
        mAutoUpdate = new HashMap<>();
        mReviews = new ArrayList<>();
        mNextReviewId = 1;
        for (JsonElement lReview : lData.getAsJsonArray("reviews")) {
            JsonObject lCopy = lReview.getAsJsonObject().deepCopy();
            lCopy.addProperty("review_id", mNextReviewId++);
            mReviews.add(lCopy);
        }
    }

    private static Map<String, JsonObject> index(JsonObject pData, String pArray, String pKey) {
        Map<String, JsonObject> lIndex = new LinkedHashMap<>();
        for (JsonElement lItem : pData.getAsJsonArray(pArray)) lIndex.put(str(lItem.getAsJsonObject(), pKey), lItem.getAsJsonObject());
        return lIndex;
    }

    /* ============================== HTTP plumbing ============================== */

    private void handle(HttpExchange pExchange) throws IOException {
        try {
            String lPath = pExchange.getRequestURI().getPath().replaceAll("(.)/$", "$1");
            String lMethod = pExchange.getRequestMethod().toUpperCase(Locale.ROOT);
            if (!lPath.startsWith("/api/")) {
                file(pExchange, lMethod, lPath);
                return;
            }
            JsonObject lBody = readBody(pExchange.getRequestBody());
            Map<String, String> lQuery = parseQuery(pExchange.getRequestURI().getRawQuery());
            String lHost = pExchange.getRequestHeaders().getFirst("Host");
            String lBase = "http://" + (lHost != null && !lHost.isEmpty() ? lHost : "127.0.0.1:" + mHttp.getAddress().getPort());
            JsonObject lReply;
            synchronized (this) {
                lReply = api(lMethod, lPath, lQuery, lBody, lBase);
            }
            send(pExchange, 200, JSON, lReply);
        } catch (Fail e) {
            send(pExchange, e.mCode, JSON, error(e.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                | NumberFormatException | ClassCastException e) {
            send(pExchange, 400, JSON, error("Bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            send(pExchange, 500, JSON, error("Server error: " + e));
        } finally {
            pExchange.close();
        }
    }

    private static void send(HttpExchange pExchange, int pCode, String pType, Object pBody) throws IOException {
        byte[] lBytes = pBody instanceof byte[] ? (byte[]) pBody : GSON.toJson((JsonElement) pBody).getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", pType);
        pExchange.getResponseHeaders().set("Cache-Control", "no-cache");
        pExchange.sendResponseHeaders(pCode, lBytes.length);
        try (OutputStream lOut = pExchange.getResponseBody()) {
            lOut.write(lBytes);
        }
    }

    /** The JSON body (Volley's JsonObjectRequest sends one for POST and PUT); none gives {}. */
    private static JsonObject readBody(InputStream pIn) throws IOException {
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        byte[] lBuffer = new byte[8192];
        for (int lRead; (lRead = pIn.read(lBuffer)) > 0; ) lBytes.write(lBuffer, 0, lRead);
        String lText = new String(lBytes.toByteArray(), StandardCharsets.UTF_8).trim();
        JsonElement lJson = lText.isEmpty() ? new JsonObject() : JsonParser.parseString(lText);
        if (!lJson.isJsonObject()) throw new Fail(400, "The body must be a JSON object");
        return lJson.getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String pRawQuery) throws UnsupportedEncodingException {
        Map<String, String> lQuery = new HashMap<>();
        for (String lPair : pRawQuery == null ? new String[0] : pRawQuery.split("&")) {
            int lEquals = lPair.indexOf('=');
            lQuery.put(URLDecoder.decode(lEquals < 0 ? lPair : lPair.substring(0, lEquals), "UTF-8"),
                    lEquals < 0 ? "" : URLDecoder.decode(lPair.substring(lEquals + 1), "UTF-8"));
        }
        return lQuery;
    }

    /* ----- JSON helpers ----- */

    /** {"response": ...}, the envelope of every reply. */
    private static JsonObject respond(JsonElement pResponse) {
        return obj("response", pResponse);
    }

    private static JsonObject success(String pMessage) {
        return respond(obj("status", "success", "message", pMessage));
    }

    private static JsonObject error(String pMessage) {
        return respond(obj("status", "error", "message", pMessage));
    }

    /** A JSON object from key, value pairs; a null value leaves its key out. */
    private static JsonObject obj(Object... pPairs) {
        JsonObject lObject = new JsonObject();
        for (int i = 0; i < pPairs.length; i += 2) {
            if (pPairs[i + 1] != null) lObject.add((String) pPairs[i], GSON.toJsonTree(pPairs[i + 1]));
        }
        return lObject;
    }

    /** Adds pFrom's members to pTo and gives pTo back. */
    private static JsonObject merge(JsonObject pTo, JsonObject pFrom) {
        for (Map.Entry<String, JsonElement> lEntry : pFrom.entrySet()) pTo.add(lEntry.getKey(), lEntry.getValue());
        return pTo;
    }

    private static boolean has(JsonObject pObject, String pKey) {
        return pObject.has(pKey) && !pObject.get(pKey).isJsonNull();
    }

    /** The value as text (a number as its decimal text), or null when missing. */
    private static String str(JsonObject pObject, String pKey) {
        return has(pObject, pKey) ? pObject.get(pKey).getAsString() : null;
    }

    private static int num(JsonObject pObject, String pKey) {
        return pObject.get(pKey).getAsInt();
    }

    private static String required(JsonObject pBody, String pKey) {
        String lValue = str(pBody, pKey);
        if (lValue == null || lValue.trim().isEmpty()) throw new Fail(400, pKey + " is required");
        return lValue.trim();
    }

    /** An int sent as a number or as text (the app reads ids such as collection_id with getString). */
    private static int requiredInt(JsonObject pBody, String pKey) {
        return Integer.parseInt(required(pBody, pKey));
    }

    private static int intParam(Map<String, String> pQuery, String pName, int pDefault) {
        String lValue = pQuery.get(pName);
        return lValue == null || lValue.trim().isEmpty() ? pDefault : Integer.parseInt(lValue.trim());
    }

    /* ============================== the API ============================== */

    private JsonObject api(String pMethod, String pPath, Map<String, String> pQuery, JsonObject pBody, String pBase) {
        switch (pMethod + " " + pPath) {
            case "POST /api/android/2/session": return signIn(pBody);
            case "POST /api/android/1/device_data":
                mDevices.put(required(pBody, "device_serial"), pBody.deepCopy());
                return obj("response", "ag_success");
            case "GET /api/android/1/marketplace": return marketplace(pBase);
            case "GET /api/android/1/marketplace/new_apps": return page(sorted("released"), "new_apps", pQuery, pBase);
            case "GET /api/android/1/marketplace/popular_apps": return page(sorted("total_downloads"), "popular_apps", pQuery, pBase);
            case "GET /api/android/marketplace/1/search": return search(pQuery, pBase);
            case "POST /api/android/marketplace/1/app_details":
            case "POST /api/android/myapps/1/app_details": return appDetails(pBody, pBase);
            case "POST /api/android/marketplace/1/delete_review": return deleteReview(pBody);
            case "POST /api/android/myapps/1/installed_apps": return myApps(pBody, pBase, true);
            case "POST /api/android/myapps/1/all_apps": return myApps(pBody, pBase, false);
            case "POST /api/android/myapps/1/collections": return collections(pBody, pBase);
            case "POST /api/android/myapps/1/collection_apps": return collectionApps(pBody, pBase);
            case "POST /api/android/myapps/1/app_install": return appInstall(pBody, true);
            case "POST /api/android/myapps/1/app_uninstall": return appInstall(pBody, false);
            case "POST /api/android/myapps/1/automatic_updates": return automaticUpdates(pBody, pBase);
            default: break;
        }
        Matcher lCategory = CATEGORY_PAGE.matcher(pPath);
        Matcher lReviews = REVIEWS.matcher(pPath);
        Matcher lAutoUpdate = AUTO_UPDATE.matcher(pPath);
        if (lCategory.matches() && pMethod.equals("GET")) {
            return categoryPage(Integer.parseInt(lCategory.group(1)), pQuery, pBase);
        } else if (lReviews.matches()) {
            int lAppId = Integer.parseInt(lReviews.group(1));
            if (lReviews.group(2) == null && pMethod.equals("GET")) return reviews(lAppId);
            if (lReviews.group(2) == null && pMethod.equals("POST")) return createReview(lAppId, pBody);
            if (lReviews.group(2) != null && pMethod.equals("PUT")) return updateReview(lAppId, Integer.parseInt(lReviews.group(2)), pBody);
        } else if (lAutoUpdate.matches() && pMethod.equals("PUT")) {
            return saveAutomaticUpdates(lAutoUpdate.group(1), pBody);
        }
        throw new Fail(404, "No such endpoint: " + pMethod + " " + pPath);
    }

    /** The user the body's token was handed to; a missing or unknown token is a 401. */
    private JsonObject user(JsonObject pBody) {
        String lUserId = has(pBody, "token") ? mTokens.get(str(pBody, "token")) : null;
        if (lUserId == null) throw new Fail(401, "Invalid or expired token");
        return mUsers.get(lUserId);
    }

    private JsonObject app(int pAppId) {
        JsonObject lApp = mApps.get(String.valueOf(pAppId));
        if (lApp == null) throw new Fail(404, "No app with id " + pAppId);
        return lApp;
    }

    /** The apps whose ids a user's or a collection's "apps" list holds, in that order. */
    private List<JsonObject> appsOf(JsonObject pOwner) {
        List<JsonObject> lApps = new ArrayList<>();
        for (JsonElement lId : pOwner.getAsJsonArray("apps")) {
            if (mApps.containsKey(lId.getAsString())) lApps.add(mApps.get(lId.getAsString()));
        }
        return lApps;
    }

    /* ----- device state and app shapes ----- */

    /** The version the device reported installed for the app, or null. */
    private String installedVersion(JsonObject pApp, String pSerial) {
        Map<String, String> lInstalled = pSerial == null ? null : mInstalled.get(pSerial);
        return lInstalled == null ? null : lInstalled.get(str(pApp, "bundle_id"));
    }

    /** installed: at the app's version; update: at another version; else not_installed. */
    private String status(JsonObject pApp, String pSerial) {
        String lVersion = installedVersion(pApp, pSerial);
        return lVersion == null ? "not_installed" : lVersion.equals(str(pApp, "version")) ? "installed" : "update";
    }

    /** {app_id, app_name, app_icon_url, bundle_id}: the marketplace, listing and collection item. */
    private static JsonObject item(JsonObject pApp, String pBase) {
        return obj("app_id", num(pApp, "app_id"), "app_name", str(pApp, "app_name"),
                "app_icon_url", pBase + "/icons/" + num(pApp, "app_id") + ".png", "bundle_id", str(pApp, "bundle_id"));
    }

    /** The item with what the device's state says of it: the My Apps shape. */
    private JsonObject deviceItem(JsonObject pApp, String pBase, String pSerial) {
        String lInstalled = installedVersion(pApp, pSerial);
        return merge(item(pApp, pBase), obj("file_url", pBase + "/files/" + num(pApp, "app_id") + ".apk",
                "build_id", num(pApp, "build_id"), "company_name", str(pApp, "company_name"),
                "new_version", str(pApp, "version"), "current_version", lInstalled != null ? lInstalled : str(pApp, "version"),
                "status", status(pApp, pSerial)));
    }

    /** Items, or with pSerial given the device items, of the apps. */
    private JsonArray items(List<JsonObject> pApps, String pBase, String pSerial) {
        JsonArray lItems = new JsonArray();
        for (JsonObject lApp : pApps) lItems.add(pSerial != null ? deviceItem(lApp, pBase, pSerial) : item(lApp, pBase));
        return lItems;
    }

    /* ----- sign-in ----- */

    /** By e-mail and password, by badge (scanned_data), or by the StageNow auto-login's user and password. */
    private JsonObject signIn(JsonObject pBody) {
        String lBadge = str(pBody, "scanned_data");
        boolean lStageNow = has(pBody, "stage_now_username");
        String lName = lStageNow ? str(pBody, "stage_now_username") : str(pBody, "email_id");
        String lPassword = lStageNow ? str(pBody, "stage_now_password") : str(pBody, "password");
        JsonObject lFound = null;
        for (JsonObject lUser : mUsers.values()) {
            boolean lMatches = lBadge != null ? str(lUser, "badge").equals(lBadge.trim())
                    : (str(lUser, "email_id").equalsIgnoreCase(lName) || (lStageNow && str(lUser, "user_name").equals(lName)))
                    && str(lUser, "password").equals(lPassword);
            if (lMatches && lFound == null) lFound = lUser;
        }
        // The sign-in screen takes any error reply as bad credentials.
        if (lFound == null) throw new Fail(401, "Invalid credentials");
        StringBuilder lToken = new StringBuilder();
        for (int i = 0; i < 24; i++) lToken.append(String.format("%02x", RANDOM.nextInt(256)));
        mTokens.put(lToken.toString(), str(lFound, "user_id"));
        // Both sign-in readers take every field but the hide flag with getString.
        return respond(obj("token", lToken.toString(), "user_id", str(lFound, "user_id"),
                "email_id", str(lFound, "email_id"), "user_name", str(lFound, "user_name"),
                "first_name", str(lFound, "first_name"), "last_name", str(lFound, "last_name"),
                "organization_name", str(lFound, "organization_name"),
                "marketplace_hide_status", has(lFound, "marketplace_hide_status") && lFound.get("marketplace_hide_status").getAsBoolean()));
    }

    /* ----- marketplace ----- */

    /** All apps, the highest value of the key first: the newest released, or the most downloaded. */
    private List<JsonObject> sorted(final String pKey) {
        List<JsonObject> lApps = new ArrayList<>(mApps.values());
        lApps.sort((pA, pB) -> pKey.equals("released") ? str(pB, pKey).compareTo(str(pA, pKey)) : Integer.compare(num(pB, pKey), num(pA, pKey)));
        return lApps;
    }

    private List<JsonObject> inCategory(String pCategory) {
        List<JsonObject> lApps = new ArrayList<>();
        for (JsonObject lApp : mApps.values()) {
            if (pCategory == null || pCategory.isEmpty() || str(lApp, "category").equals(pCategory)) lApps.add(lApp);
        }
        return lApps;
    }

    private JsonObject marketplace(String pBase) {
        JsonArray lCategories = new JsonArray();
        for (JsonObject lCategory : mCategories.values()) {
            lCategories.add(obj("id", num(lCategory, "id"), "name", str(lCategory, "name"), "readable_name", str(lCategory, "readable_name")));
        }
        return respond(obj("zebra_apps", items(inCategory("zebra"), pBase, null),
                "new_and_updates", items(sorted("released"), pBase, null),
                "popular", items(sorted("total_downloads"), pBase, null), "categories", lCategories));
    }

    private JsonObject categoryPage(int pCategoryId, Map<String, String> pQuery, String pBase) {
        for (JsonObject lCategory : mCategories.values()) {
            if (num(lCategory, "id") == pCategoryId) return page(inCategory(str(lCategory, "name")), "apps", pQuery, pBase);
        }
        throw new Fail(404, "No category with id " + pCategoryId);
    }

    /** The apps of one page (page 1-based, limit 10 unless given), and {pages} as the parsers read it. */
    private static List<JsonObject> pageOf(List<JsonObject> pApps, Map<String, String> pQuery, JsonObject pPagination) {
        int lLimit = Math.max(1, Math.min(100, intParam(pQuery, "limit", 10)));
        int lFrom = Math.min(pApps.size(), (Math.max(1, intParam(pQuery, "page", 1)) - 1) * lLimit);
        pPagination.addProperty("pages", (pApps.size() + lLimit - 1) / lLimit);
        return pApps.subList(lFrom, Math.min(pApps.size(), lFrom + lLimit));
    }

    /** A listing page: the category, new and popular parsers read "pagination" beside "response". */
    private JsonObject page(List<JsonObject> pApps, String pKey, Map<String, String> pQuery, String pBase) {
        JsonObject lPagination = new JsonObject();
        JsonArray lItems = items(pageOf(pApps, pQuery, lPagination), pBase, null);
        return obj("response", obj(pKey, lItems), "pagination", lPagination);
    }

    /** Apps whose name holds the query, of the named category if any; "pagination" sits inside "response". */
    private JsonObject search(Map<String, String> pQuery, String pBase) {
        String lQuery = pQuery.containsKey("query") ? pQuery.get("query").trim().toLowerCase(Locale.ROOT) : "";
        List<JsonObject> lFound = new ArrayList<>();
        for (JsonObject lApp : inCategory(pQuery.get("category"))) {
            if (str(lApp, "app_name").toLowerCase(Locale.ROOT).contains(lQuery)) lFound.add(lApp);
        }
        JsonObject lPagination = new JsonObject();
        JsonArray lItems = new JsonArray();
        for (JsonObject lApp : pageOf(lFound, pQuery, lPagination)) {
            JsonObject lItem = item(lApp, pBase);
            lItem.addProperty("build_id", num(lApp, "build_id"));   // the search parser reads build_id, not bundle_id
            lItems.add(lItem);
        }
        return respond(obj("search", lItems, "pagination", lPagination));
    }

    /* ----- app details and reviews ----- */

    private JsonObject appDetails(JsonObject pBody, String pBase) {
        JsonObject lUser = user(pBody);
        JsonObject lApp = app(requiredInt(pBody, "app_id"));
        int lAppId = num(lApp, "app_id");
        JsonObject lDetails = deviceItem(lApp, pBase, str(pBody, "uuid"));
        JsonArray lScreenshots = new JsonArray();
        for (int i = 1; has(lApp, "screenshots") && i <= num(lApp, "screenshots"); i++) {
            lScreenshots.add(pBase + "/screenshots/" + lAppId + "/" + i + ".png");
        }
        JsonObject lCategory = mCategories.get(str(lApp, "category"));
        JsonArray lCategoryList = new JsonArray();
        lCategoryList.add(lCategory != null ? str(lCategory, "readable_name") : str(lApp, "category"));
        merge(lDetails, obj("description", str(lApp, "description"), "features", str(lApp, "features"),
                "whats_new", str(lApp, "whats_new"), "developer_contact", str(lApp, "developer_contact"),
                "screenshots", lScreenshots, "device_list", lApp.getAsJsonArray("devices").deepCopy(),
                "category_list", lCategoryList, "total_downloads", num(lApp, "total_downloads"),
                "owner_id", num(lApp, "owner_id")));
        addRatings(lDetails, lAppId);
        for (JsonObject lReview : mReviews) {
            if (num(lReview, "app_id") == lAppId && num(lReview, "user_id") == num(lUser, "user_id")) {
                // review_id goes as text: the parser reads it with getString and the app parses it back.
                merge(lDetails, obj("review_id", str(lReview, "review_id"), "first_name", str(lUser, "first_name"),
                        "last_name", str(lUser, "last_name"), "review", str(lReview, "review"), "rating", num(lReview, "rating")));
            }
        }
        // Related: other apps of the same category, then of the same company; six at most.
        List<JsonObject> lRelated = new ArrayList<>();
        for (String lKey : new String[]{"category", "company_name"}) {
            for (JsonObject lOther : mApps.values()) {
                if (lOther != lApp && !lRelated.contains(lOther) && lRelated.size() < 6 && str(lOther, lKey).equals(str(lApp, lKey))) {
                    lRelated.add(lOther);
                }
            }
        }
        return respond(obj("app", lDetails, "related_applications", items(lRelated, pBase, null)));
    }

    /**
     * rating_avg (one decimal), total_reviews, and rating_chart: the share in percent of the app's
     * reviews at 1, 2, 3, 4 and 5 stars, in that order; the app puts the first entry in the bar
     * labelled 1, and the chart bars run to 100.
     */
    private void addRatings(JsonObject pTarget, int pAppId) {
        int[] lCounts = new int[5];
        int lTotal = 0;
        int lSum = 0;
        for (JsonObject lReview : mReviews) {
            if (num(lReview, "app_id") == pAppId) {
                lCounts[num(lReview, "rating") - 1]++;
                lTotal++;
                lSum += num(lReview, "rating");
            }
        }
        JsonArray lChart = new JsonArray();
        for (int lCount : lCounts) lChart.add(lTotal == 0 ? 0 : (int) Math.round(lCount * 100.0 / lTotal));
        pTarget.addProperty("rating_avg", lTotal == 0 ? 0.0 : Math.round(lSum * 10.0 / lTotal) / 10.0);
        pTarget.addProperty("total_reviews", lTotal);
        pTarget.add("rating_chart", lChart);
    }

    /** Average, chart, and every review of the app with its writer's names, newest first. */
    private JsonObject reviews(int pAppId) {
        app(pAppId);
        JsonObject lResponse = new JsonObject();
        addRatings(lResponse, pAppId);
        JsonArray lList = new JsonArray();
        for (int i = mReviews.size() - 1; i >= 0; i--) {
            JsonObject lReview = mReviews.get(i);
            JsonObject lWriter = mUsers.get(str(lReview, "user_id"));
            if (num(lReview, "app_id") == pAppId) {
                lList.add(obj("review_id", str(lReview, "review_id"),
                        "first_name", lWriter != null ? str(lWriter, "first_name") : "",
                        "last_name", lWriter != null ? str(lWriter, "last_name") : "",
                        "rating", num(lReview, "rating"), "review", str(lReview, "review")));
            }
        }
        lResponse.add("ratings_and_reviews", lList);
        return respond(lResponse);
    }

    /** Writes rating (the app sends the rating bar's float, e.g. 4.0), review text, platform and build_id. */
    private static void fillReview(JsonObject pReview, JsonObject pBody) {
        long lRating = has(pBody, "rating") ? Math.round(pBody.get("rating").getAsDouble()) : 0;
        if (lRating < 1 || lRating > 5) throw new Fail(400, "rating must be 1 to 5");
        pReview.addProperty("rating", lRating);
        pReview.addProperty("review", has(pBody, "review") ? str(pBody, "review") : "");
        for (String lKey : new String[]{"platform", "build_id"}) {
            if (has(pBody, lKey)) pReview.add(lKey, pBody.get(lKey).deepCopy());
        }
    }

    private JsonObject createReview(int pAppId, JsonObject pBody) {
        JsonObject lUser = user(pBody);
        app(pAppId);
        for (JsonObject lReview : mReviews) {
            if (num(lReview, "app_id") == pAppId && num(lReview, "user_id") == num(lUser, "user_id")) {
                throw new Fail(409, "You have already reviewed this app");
            }
        }
        JsonObject lReview = obj("review_id", mNextReviewId, "app_id", pAppId, "user_id", num(lUser, "user_id"));
        fillReview(lReview, pBody);
        mNextReviewId++;
        mReviews.add(lReview);
        return success("The review is created");
    }

    /** The user's own review with that id, on that app when pAppId is given. */
    private JsonObject ownReview(JsonObject pUser, int pReviewId, Integer pAppId) {
        for (JsonObject lReview : mReviews) {
            if (num(lReview, "review_id") == pReviewId && (pAppId == null || num(lReview, "app_id") == pAppId)) {
                if (num(lReview, "user_id") != num(pUser, "user_id")) throw new Fail(403, "The review belongs to another user");
                return lReview;
            }
        }
        throw new Fail(404, "No review with id " + pReviewId + (pAppId != null ? " on app " + pAppId : ""));
    }

    private JsonObject updateReview(int pAppId, int pReviewId, JsonObject pBody) {
        fillReview(ownReview(user(pBody), pReviewId, pAppId), pBody);
        return success("The review is updated");
    }

    private JsonObject deleteReview(JsonObject pBody) {
        JsonObject lUser = user(pBody);
        Integer lAppId = has(pBody, "app_id") ? requiredInt(pBody, "app_id") : null;
        mReviews.remove(ownReview(lUser, requiredInt(pBody, "review_id"), lAppId));
        return success("The review is deleted");
    }

    /* ----- My Apps ----- */

    /**
     * installed_apps (the user's apps the device has) or all_apps (all the user's apps) as "apps";
     * "showcase_apps" holds the other catalogue apps the device reports installed (from the
     * marketplace), which the parsers tag MARKETPLACE and drop when "apps" has their bundle id.
     */
    private JsonObject myApps(JsonObject pBody, String pBase, boolean pInstalledOnly) {
        List<JsonObject> lMine = appsOf(user(pBody));
        String lSerial = str(pBody, "uuid") != null ? str(pBody, "uuid") : "";
        List<JsonObject> lApps = new ArrayList<>();
        List<JsonObject> lShowcase = new ArrayList<>();
        for (JsonObject lApp : lMine) {
            if (!pInstalledOnly || installedVersion(lApp, lSerial) != null) lApps.add(lApp);
        }
        for (JsonObject lApp : mApps.values()) {
            if (!lMine.contains(lApp) && installedVersion(lApp, lSerial) != null) lShowcase.add(lApp);
        }
        return respond(obj("apps", items(lApps, pBase, lSerial), "showcase_apps", items(lShowcase, pBase, lSerial)));
    }

    private JsonObject collections(JsonObject pBody, String pBase) {
        JsonArray lCollections = new JsonArray();
        for (JsonElement lElement : user(pBody).getAsJsonArray("collections")) {
            JsonObject lCollection = lElement.getAsJsonObject();
            List<JsonObject> lApps = appsOf(lCollection);
            // The parser reads collection_id with getString and total_count with getInt.
            lCollections.add(obj("collection_id", str(lCollection, "collection_id"), "total_count", lApps.size(),
                    "collection_name", str(lCollection, "collection_name"),
                    "apps", items(lApps, pBase, null), "showcase_apps", new JsonArray()));
        }
        return respond(obj("collections", lCollections));
    }

    private JsonObject collectionApps(JsonObject pBody, String pBase) {
        JsonObject lUser = user(pBody);
        String lSerial = str(pBody, "uuid") != null ? str(pBody, "uuid") : "";
        int lCollectionId = requiredInt(pBody, "collection_id");
        for (JsonElement lElement : lUser.getAsJsonArray("collections")) {
            if (num(lElement.getAsJsonObject(), "collection_id") == lCollectionId) {
                return respond(obj("apps", items(appsOf(lElement.getAsJsonObject()), pBase, lSerial), "showcase_apps", new JsonArray()));
            }
        }
        throw new Fail(404, "No collection with id " + lCollectionId);
    }

    /** app_install (status installed or updated, with app_version) and app_uninstall (status uninstall). */
    private JsonObject appInstall(JsonObject pBody, boolean pInstall) {
        user(pBody);
        String lSerial = required(pBody, "uuid");
        String lBundleId = required(pBody, "bundle_id");
        String lStatus = required(pBody, "status").toLowerCase(Locale.ROOT);
        if (pInstall && (lStatus.equals("installed") || lStatus.equals("updated"))) {
            mInstalled.computeIfAbsent(lSerial, pKey -> new HashMap<>()).put(lBundleId, has(pBody, "app_version") ? str(pBody, "app_version") : "1.0");
            return success(lStatus.equals("updated") ? "The app update is saved" : "The app install is saved");
        } else if (!pInstall && lStatus.equals("uninstall")) {
            mInstalled.getOrDefault(lSerial, new HashMap<>()).remove(lBundleId);
            return success("The app uninstall is saved");
        }
        throw new Fail(400, "status must be " + (pInstall ? "installed or updated" : "uninstall"));
    }

    /** The user's apps with this device's automatic-update flag (false until set); "response" is an array. */
    private JsonObject automaticUpdates(JsonObject pBody, String pBase) {
        Map<Integer, Boolean> lFlags = mAutoUpdate.get(str(pBody, "uuid"));
        JsonArray lApps = new JsonArray();
        for (JsonObject lApp : appsOf(user(pBody))) {
            JsonObject lItem = item(lApp, pBase);
            lItem.addProperty("auto_update", lFlags != null && Boolean.TRUE.equals(lFlags.get(num(lApp, "app_id"))));
            lApps.add(lItem);
        }
        return respond(lApps);
    }

    private JsonObject saveAutomaticUpdates(String pSerial, JsonObject pBody) {
        user(pBody);
        if (!has(pBody, "updates") || !pBody.get("updates").isJsonArray()) throw new Fail(400, "updates is required");
        Map<Integer, Boolean> lChanges = new HashMap<>();
        for (JsonElement lElement : pBody.getAsJsonArray("updates")) {
            JsonObject lUpdate = lElement.getAsJsonObject();
            lChanges.put(num(app(requiredInt(lUpdate, "app_id")), "app_id"), Boolean.parseBoolean(required(lUpdate, "auto_update")));
        }
        mAutoUpdate.computeIfAbsent(pSerial, pKey -> new HashMap<>()).putAll(lChanges);
        return success("The automatic updates are saved");
    }

    /* ============================== files ============================== */

    /** /icons/{app_id}.png, /screenshots/{app_id}/{n}.png and /files/{app_id}.apk; anything else is a 404. */
    private void file(HttpExchange pExchange, String pMethod, String pPath) throws IOException {
        // The system update: its manifest, and its package holding the manifest.
        if (pMethod.equals("GET") && (pPath.equals("/os/DeviceManifest.xml") || pPath.equals("/os/FullPackageUpdate.zip"))) {
            byte[] lManifest;
            synchronized (this) {
                lManifest = ("<DeviceManifest name=\"" + str(mOsUpdate, "name") + "\" version=\"" + str(mOsUpdate, "version")
                        + "\" description=\"" + str(mOsUpdate, "description") + "\"/>").getBytes(StandardCharsets.UTF_8);
            }
            if (pPath.endsWith(".xml")) {
                send(pExchange, 200, "text/xml", lManifest);
                return;
            }
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            try (ZipOutputStream lZip = new ZipOutputStream(lOut)) {
                lZip.putNextEntry(new ZipEntry("DeviceManifest.xml"));
                lZip.write(lManifest);
                lZip.closeEntry();
            }
            send(pExchange, 200, "application/zip", lOut.toByteArray());
            return;
        }
        Matcher lMatch = FILE.matcher(pPath);
        String lKind = lMatch.matches() && pMethod.equals("GET") ? lMatch.group(1) + "." + lMatch.group(4) : "";
        if (!lKind.equals("icons.png") && !lKind.equals("screenshots.png") && !lKind.equals("files.apk")) {
            throw new Fail(404, "Not found: " + pMethod + " " + pPath);
        }
        boolean lNumbered = lMatch.group(3) != null;
        if (lNumbered != lKind.equals("screenshots.png")) throw new Fail(404, "Not found: " + pPath);
        JsonObject lApp;
        synchronized (this) {
            lApp = app(Integer.parseInt(lMatch.group(2)));
        }
        int lAppId = num(lApp, "app_id");
        if (lKind.equals("files.apk")) {
            // An app whose package the store no longer holds ("apk": false in the data file).
            if (lApp.has("apk") && !lApp.get("apk").getAsBoolean()) throw new Fail(404, "No package for app " + lAppId);
            send(pExchange, 200, "application/vnd.android.package-archive", apk(lApp));
        } else if (!lNumbered) {
            send(pExchange, 200, "image/png", png(96, 96, lAppId, true));
        } else {
            int lNumber = Integer.parseInt(lMatch.group(3));
            if (lNumber < 1 || !has(lApp, "screenshots") || lNumber > num(lApp, "screenshots")) {
                throw new Fail(404, "No screenshot " + lNumber + " for app " + lAppId);
            }
            send(pExchange, 200, "image/png", png(180, 320, lAppId * 7 + lNumber, false));
        }
    }

    /** A white picture with one shape (a disc for icons, a block for screenshots) coloured from the seed. */
    private static byte[] png(int pWidth, int pHeight, int pSeed, boolean pDisc) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage lImage = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D lGraphics = lImage.createGraphics();
        lGraphics.setColor(Color.WHITE);
        lGraphics.fillRect(0, 0, pWidth, pHeight);
        lGraphics.setColor(Color.getHSBColor((pSeed * 0.618034f) % 1f, 0.6f, 0.85f));
        if (pDisc) lGraphics.fillOval(pWidth / 8, pHeight / 8, pWidth * 3 / 4, pHeight * 3 / 4);
        else lGraphics.fillRect(pWidth / 8, pHeight / 8, pWidth * 3 / 4, pHeight * 3 / 4);
        lGraphics.dispose();
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        ImageIO.write(lImage, "png", lOut);
        return lOut.toByteArray();
    }

    /** The placeholder APK: a zip holding package.properties with package, versionName and label. */
    private static byte[] apk(JsonObject pApp) throws IOException {
        Properties lProperties = new Properties();
        lProperties.setProperty("package", str(pApp, "bundle_id"));
        lProperties.setProperty("versionName", str(pApp, "version"));
        lProperties.setProperty("label", str(pApp, "app_name"));
        StringWriter lText = new StringWriter();
        lProperties.store(lText, null);
        // store() escapes the values; its first line, a date comment, is dropped.
        String lContent = lText.toString().replaceFirst("^#[^\n]*\r?\n", "");
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        try (ZipOutputStream lZip = new ZipOutputStream(lOut)) {
            lZip.putNextEntry(new ZipEntry("package.properties"));
            lZip.write(lContent.getBytes(StandardCharsets.ISO_8859_1));
            lZip.closeEntry();
        }
        return lOut.toByteArray();
    }
}
