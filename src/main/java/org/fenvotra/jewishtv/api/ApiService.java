/*
 * Calls the site's JSON API from a cached thread pool and hands each result to a callback on the
 * main looper through post. Each public call builds a relative path, then call logs in first if no
 * token is stored in Defaults.prefs, and send does the HTTP exchange into a Response. Response
 * parses the body on demand and turns bad JSON into InvalidResponse, so callbacks get either data
 * or a RequestError. The token and device id in prefs are shared by all calls, and loginLock keeps
 * concurrent first requests from logging in twice. Searches share pendingSearch state under the
 * instance lock, so only the newest search reports results.
 */
package org.fenvotra.jewishtv.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.models.Comment;
import org.fenvotra.jewishtv.utils.Defaults;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the site's JSON API. Requests run on a worker thread and every callback is delivered on
 * the main thread. The base URL is the system property "jewishtv.api.url" when set.
 */
public class ApiService {

    /**
     * One shared client; its search state and login lock belong to the instance, so only callers
     * that use this same instance share them.
     */
    public static ApiService sharedInstance = new ApiService();

    // Id of the root container, whose children are the channels.
    public static int ROOT_ARTICLE = 1;

    /**
     * Paths are appended straight onto the base URL (for example base + "login"), so a base URL
     * must end with a slash.
     */
    static String DEFAULT_BASE_URL = "https://api.beacon-media.example/v1/";
    /**
     * Used as both the connect and the read timeout; send multiplies it by 1000, so 30 gives 30000
     * ms for each.
     */
    static int TIMEOUT_SECONDS = 30;

    /**
     * A null error means success. ConnectionFailure comes from an IOException, AuthFailed from
     * HTTP 401 or 403, and InvalidResponse from any other non-2xx status, a body that does not
     * parse or a missing field.
     */
    public enum RequestError { ConnectionFailure, AuthFailed, InvalidResponse }

    public interface onLoginResponseReceived {
        void onResponse(RequestError error, String token);
    }

    /**
     * categories and headers are parallel: headers.get(i) titles categories.get(i). On error, both
     * lists and nextUpdate are null.
     */
    public interface onRootResponseReceived {
        void onResponse(List<List<Article>> categories, List<String> headers, RequestError error, String nextUpdate);
    }

    /**
     * In articlesRequest, description receives the URL that was requested, and articles is null
     * whenever error is set.
     */
    public interface onArticlesResponseReceived {
        void onResponse(List<Article> articles, RequestError error, String description);
    }

    public interface onArticleResponseReceived {
        void onResponse(Article article, RequestError error, String description);
    }

    /**
     * A replaced search gets null articles, isCancelledRequest true and a null error. A finished
     * one gets isCancelledRequest false.
     */
    public interface onSearchResponseReceived {
        void onResponse(List<Article> response, boolean isCancelledRequest, RequestError requestError, String requestUrl);
    }

    /**
     * Has the same shape as onArticlesResponseReceived, which lets listGetArticles pass
     * callback::onResponse to articlesRequest.
     */
    public interface onListGetArticlesResponseReceived {
        void onResponse(List<Article> articles, RequestError error, String description);
    }

    public interface onListContainsResponseReceived {
        void onResponse(Boolean result, RequestError error, String description);
    }

    public interface onListAddResponseReceived {
        void onResponse(RequestError error, String description);
    }

    /**
     * Has the same shape as onListAddResponseReceived, so listRemove can adapt it with a method
     * reference and share listChange.
     */
    public interface onListRemoveResponseReceived {
        void onResponse(RequestError error, String description);
    }

    public interface onCommentsResponseReceived {
        void onResponse(List<Comment> comments, RequestError error, String description);
    }

    /**
     * responseBody is the raw text the server returned, or null when the request failed.
     */
    public interface onPostCommentResponseReceived {
        void onResponse(RequestError error, String responseBody);
    }

    /**
     * A cached pool starts a thread whenever none is idle, so requests run side by side with no
     * fixed limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Held while checking for a token and while logging in, so a request waits for a login already
     * under way instead of starting another.
     */
    private final Object loginLock = new Object();

    // The search still in flight, if any, and the number of the latest search.
    private Future<?> pendingSearch;
    /**
     * The callback and path of the search still in flight, told of its cancellation when a newer
     * search starts.
     */
    private onSearchResponseReceived pendingSearchCallback;
    private String pendingSearchUrl;
    /**
     * Each search takes the next number; a finishing task compares its number with this to know
     * whether it is still the latest.
     */
    private int searchCount;

    /**
     * Read on every request, so setting the property at any time redirects the next request.
     */
    static String baseURL() {
        return System.getProperty("jewishtv.api.url", DEFAULT_BASE_URL);
    }

    //
    // Calls
    //

    public void login(final onLoginResponseReceived callback) {
        executor.execute(() -> {
            // Always logs in afresh, even when a token is already stored.
            RequestError error = doLogin();
            // On success the token is read back from prefs, where doLogin stored it; on failure
            // the callback gets a null token.
            String token = error == null ? Defaults.prefs.getString(Defaults.AUTH_KEY, null) : null;
            post(() -> callback.onResponse(error, token));
        });
    }

    public void loadRoot(final int count, final onRootResponseReceived callback, final int timeoutSeconds) {
        executor.execute(() -> {
            // The caller chooses the timeout here; the other calls use TIMEOUT_SECONDS.
            Response r = call("GET", "root?count=" + count, false, null, timeoutSeconds);
            List<List<Article>> categories = new ArrayList<>();
            List<String> headers = new ArrayList<>();
            String nextUpdate = null;
            // Returns null if the request failed or the body is not a JSON object, and sets
            // r.error in the second case.
            JSONObject json = r.object();
            if (json != null) {
                try {
                    JSONArray headersJson = json.getJSONArray("Headers");
                    JSONArray categoriesJson = json.getJSONArray("Categories");
                    // Loops over the headers and takes each category at the same index. With 3
                    // headers and only 2 categories, i = 2 throws and the whole result becomes
                    // InvalidResponse; any extra categories are ignored.
                    for (int i = 0; i < headersJson.length(); i++) {
                        headers.add(headersJson.getString(i));
                        categories.add(toArticles(categoriesJson.getJSONArray(i)));
                    }
                    nextUpdate = JSONUtils.parseString(json, "NextUpdate");
                } catch (JSONException e) {
                    // Anything already added to the lists is dropped, because the error branch
                    // below passes nulls.
                    r.error = RequestError.InvalidResponse;
                }
            }
            final String next = nextUpdate;
            // r.error covers a failed request, a non-object body and a JSONException alike.
            if (r.error != null) {
                post(() -> callback.onResponse(null, null, r.error, null));
            } else {
                post(() -> callback.onResponse(categories, headers, null, next));
            }
        });
    }

    public void continueWatching(int count, onArticlesResponseReceived callback) {
        // Thin wrappers: each only builds a path with count and delegates to articlesRequest.
        articlesRequest("continuewatching?count=" + count, false, callback);
    }

    public void recommended(int count, onArticlesResponseReceived callback) {
        articlesRequest("recommended?count=" + count, false, callback);
    }

    public void browse(int id, boolean withChildren, int count, onArticlesResponseReceived callback) {
        articlesRequest(getBrowsePath(id, withChildren, count), false, callback);
    }

    public String getBrowsePath(int id, boolean withChildren, int count) {
        // For example, id 5, withChildren true and count 20 give
        // "browse/5?children=true&count=20".
        return "browse/" + id + "?children=" + withChildren + "&count=" + count;
    }

    /**
     * Loads a list of articles from path, which is relative to the base URL unless isFullURL.
     */
    public void articlesRequest(final String path, final boolean isFullURL, final onArticlesResponseReceived callback) {
        executor.execute(() -> {
            Response r = call("GET", path, isFullURL, null, TIMEOUT_SECONDS);
            // articles() parses the array and sets r.error if it fails, so the callback sees the
            // parse error too.
            List<Article> articles = r.articles();
            post(() -> callback.onResponse(articles, r.error, r.url));
        });
    }

    /**
     * Searches customURL (a path) when given, else the default search path. A newer search cancels
     * the one still in flight, whose callback then gets isCancelledRequest true.
     */
    public void search(String query, String customURL, Context context, final onSearchResponseReceived callback) {
        String path = customURL != null ? customURL : "search";
        // The query joins with & when the path already has a query. For example, customURL
        // "browse/5?children=true" and query "a b" give "browse/5?children=true&q=a+b", since
        // URLEncoder writes a space as +.
        final String url = path + (path.contains("?") ? "&" : "?") + "q=" + encode(query);
        // Uses the same lock as the task's synchronized (ApiService.this) block, so a finishing
        // search and a new search never interleave their state changes.
        synchronized (this) {
            if (pendingSearch != null) {
                // cancel(true) interrupts the worker, but the HTTP call may still complete; the
                // number check below keeps it from answering.
                pendingSearch.cancel(true);
                final onSearchResponseReceived cancelled = pendingSearchCallback;
                final String cancelledUrl = pendingSearchUrl;
                // The replaced search is answered here, before its own task ends.
                post(() -> cancelled.onResponse(null, true, null, cancelledUrl));
            }
            final int number = ++searchCount;
            pendingSearchCallback = callback;
            pendingSearchUrl = url;
            // submit rather than execute, so that the Future can be cancelled by the next search.
            pendingSearch = executor.submit(() -> {
                Response r = call("GET", url, false, null, TIMEOUT_SECONDS);
                List<Article> articles = r.articles();
                synchronized (ApiService.this) {
                    // A newer search took over and has already told this callback.
                    if (number != searchCount) {
                        return;
                    }
                    // Cleared so that the next search does not report a search that has already
                    // finished as cancelled.
                    pendingSearch = null;
                    pendingSearchCallback = null;
                }
                // Posted outside the lock so the main-thread callback never runs under it.
                post(() -> callback.onResponse(articles, false, r.error, r.url));
            });
        }
    }

    public void listGetArticles(String category, int count, onListGetArticlesResponseReceived callback) {
        // The category is URL-encoded because it becomes a path segment.
        articlesRequest("list/" + encode(category) + "?count=" + count, false, callback::onResponse);
    }

    public void listContains(int id, String category, final onListContainsResponseReceived callback) {
        final String path = "list/" + encode(category) + "/" + id;
        executor.execute(() -> {
            Response r = call("GET", path, false, null, TIMEOUT_SECONDS);
            JSONObject json = r.object();
            // Contains is read only when the body is a JSON object; otherwise result is null and
            // r.error explains why.
            Boolean result = json != null ? JSONUtils.parseBool(json, "Contains") : null;
            post(() -> callback.onResponse(result, r.error, r.url));
        });
    }

    public void listAdd(int id, String category, onListAddResponseReceived callback) {
        // Passes the callback as it is, since listChange takes this interface; listRemove adapts
        // its own.
        listChange("PUT", id, category, callback);
    }

    public void listRemove(int id, String category, onListRemoveResponseReceived callback) {
        listChange("DELETE", id, category, callback::onResponse);
    }

    /** Adds (PUT) or removes (DELETE) an article of a My List category. */
    private void listChange(String method, int id, String category, final onListAddResponseReceived callback) {
        // The same path is used for PUT and DELETE, for example "list/favorites/42".
        final String path = "list/" + encode(category) + "/" + id;
        executor.execute(() -> {
            Response r = call(method, path, false, null, TIMEOUT_SECONDS);
            // Only checks that the body is JSON.
            r.object();
            // On success the callback gets a null error and the URL; nothing from the body is
            // passed on.
            post(() -> callback.onResponse(r.error, r.url));
        });
    }

    public void related(int id, String customApiParameter, onArticlesResponseReceived callback) {
        // customParameter adds "?custom=..." or nothing at all.
        articlesRequest("related/" + id + customParameter(customApiParameter), false, callback);
    }

    /**
     * The next article of the same program, or null when there is none.
     */
    public void nextInProgram(int id, String customApiParameter, final onArticleResponseReceived callback) {
        // For example, id 12 with parameter "x y" gives "next/12?custom=x+y".
        final String path = "next/" + id + customParameter(customApiParameter);
        executor.execute(() -> {
            Response r = call("GET", path, false, null, TIMEOUT_SECONDS);
            Article article = null;
            if (r.error == null) {
                try {
                    // nextValue reads the first JSON value, so the body can be an object or the
                    // literal null.
                    Object json = new JSONTokener(r.body).nextValue();
                    if (json instanceof JSONObject) {
                        article = JSONUtils.toArticle((JSONObject) json);
                    } else if (json != JSONObject.NULL) {
                        r.error = RequestError.InvalidResponse;
                    }
                } catch (JSONException e) {
                    r.error = RequestError.InvalidResponse;
                }
            }
            final Article next = article;
            post(() -> callback.onResponse(next, r.error, r.url));
        });
    }

    public void comments(int id, final onCommentsResponseReceived callback) {
        executor.execute(() -> {
            // r.array() returns null and sets r.error when the body is not a JSON array.
            Response r = call("GET", "comments/" + id, false, null, TIMEOUT_SECONDS);
            List<Comment> comments = null;
            JSONArray json = r.array();
            if (json != null) {
                try {
                    comments = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        comments.add(JSONUtils.toComment(json.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // A list that was partly filled is dropped, so the callback never gets some of
                    // the comments.
                    comments = null;
                    r.error = RequestError.InvalidResponse;
                }
            }
            final List<Comment> result = comments;
            post(() -> callback.onResponse(result, r.error, r.url));
        });
    }

    public void postComment(int articleId, String name, String email, Comment comment, boolean optIn, boolean subscribe, final onPostCommentResponseReceived callback) {
        // Built on the caller's thread, so the comment's fields are read when postComment is
        // called, not when the request runs.
        Map<String, Object> body = new HashMap<>();
        body.put("Name", name);
        body.put("Email", email);
        body.put("Location", comment.location);
        body.put("Subject", comment.subject);
        body.put("Body", comment.body);
        body.put("ParentId", comment.parentId);
        body.put("InResponseTo", comment.inResponseTo);
        body.put("OptIn", optIn);
        body.put("Subscribe", subscribe);
        final JSONObject json = new JSONObject(body);
        executor.execute(() -> {
            Response r = call("POST", "comments/" + articleId, false, json, TIMEOUT_SECONDS);
            // Only checks that the body is JSON.
            r.object();
            // The raw body is handed on even on success, after r.object() has checked that it is
            // JSON.
            post(() -> callback.onResponse(r.error, r.body));
        });
    }

    /**
     * Keeps the push token under DEVICE_TOKEN and sends it to the server.
     */
    public void deviceRegistration(String token) {
        // Stored before sending, so the token is kept even if the request below fails.
        Defaults.modifyPref(Defaults.DEVICE_TOKEN, token);
        Map<String, Object> body = new HashMap<>();
        body.put("DeviceToken", token);
        final JSONObject json = new JSONObject(body);
        // The Response is discarded and nothing reports the outcome.
        executor.execute(() -> call("POST", "device", false, json, TIMEOUT_SECONDS));
    }

    //
    // HTTP
    //

    /** The outcome of one request: the body, or the error that ended it. */
    private static class Response {
        /**
         * The full URL that was sent, base URL included unless the caller passed a full URL.
         */
        String url;
        /**
         * Set only for a 2xx status; null otherwise.
         */
        String body;
        /**
         * Set by send, or later by object, array or articles when parsing fails.
         */
        RequestError error;

        /**
         * Once error is set, this returns null; a parse failure sets InvalidResponse, which the
         * callbacks then see.
         */
        JSONObject object() {
            if (error != null) {
                return null;
            }
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                error = RequestError.InvalidResponse;
                return null;
            }
        }

        /**
         * Works like object(), for bodies that must be a top-level array.
         */
        JSONArray array() {
            if (error != null) {
                return null;
            }
            try {
                return new JSONArray(body);
            } catch (JSONException e) {
                error = RequestError.InvalidResponse;
                return null;
            }
        }

        /**
         * Fails with InvalidResponse when the body is not an array or any element is not an
         * object.
         */
        List<Article> articles() {
            JSONArray json = array();
            if (json == null) {
                return null;
            }
            try {
                return toArticles(json);
            } catch (JSONException e) {
                error = RequestError.InvalidResponse;
                return null;
            }
        }
    }

    /**
     * Throws on the first element that is not an object; callers turn that into InvalidResponse.
     */
    private static List<Article> toArticles(JSONArray json) throws JSONException {
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            articles.add(JSONUtils.toArticle(json.getJSONObject(i)));
        }
        return articles;
    }

    /** Logs in first when there is no token yet, then sends the request with the token. */
    private Response call(String method, String path, boolean isFullURL, JSONObject body, int timeoutSeconds) {
        // With isFullURL the path is used as given, for example a "next" link from the server;
        // otherwise it is appended to baseURL().
        String url = isFullURL ? path : baseURL() + path;
        RequestError loginError = null;
        // The check and the login happen under one lock. A second thread arriving during a login
        // waits, then finds the token and skips its own login.
        synchronized (loginLock) {
            if (Defaults.prefs.getString(Defaults.AUTH_KEY, null) == null) {
                loginError = doLogin();
            }
        }
        // A failed login becomes this request's error and the request itself is never sent.
        if (loginError != null) {
            Response r = new Response();
            r.url = url;
            r.error = loginError;
            return r;
        }
        // The token is read again after the lock is released, so it is the one doLogin just
        // stored.
        return send(method, url, body, Defaults.prefs.getString(Defaults.AUTH_KEY, null), timeoutSeconds);
    }

    /** Gets a new token for this device's id (made once) and stores it under AUTH_KEY. */
    private RequestError doLogin() {
        // Java locks are reentrant, so call can reach here while it already holds loginLock.
        synchronized (loginLock) {
            String deviceId = Defaults.prefs.getString(Defaults.AUTH_ID, null);
            // The device id is made once with a random UUID and kept in prefs; every later login
            // sends the same id.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                Defaults.modifyPref(Defaults.AUTH_ID, deviceId);
            }
            Map<String, Object> body = new HashMap<>();
            body.put("DeviceId", deviceId);
            // Login is sent without an Authorization header.
            Response r = send("POST", baseURL() + "login", new JSONObject(body), null, TIMEOUT_SECONDS);
            // Parsing before the error check lets a non-JSON body count as InvalidResponse.
            JSONObject json = r.object();
            String token = json != null ? JSONUtils.parseString(json, "Token") : null;
            if (r.error != null) {
                return r.error;
            }
            // A JSON reply without Token fails the login and leaves any stored token unchanged.
            if (token == null) {
                return RequestError.InvalidResponse;
            }
            // Stored before returning, so call's next read of AUTH_KEY sees it.
            Defaults.modifyPref(Defaults.AUTH_KEY, token);
            return null;
        }
    }

    private static Response send(String method, String url, JSONObject body, String token, int timeoutSeconds) {
        Response r = new Response();
        r.url = url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Seconds are turned into milliseconds, so 30 becomes 30000.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // setDoOutput must come before getOutputStream; requests without a body skip this
            // block.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode completes the exchange. Failures while connecting, writing or
            // reading all land in the IOException handler as ConnectionFailure.
            int status = connection.getResponseCode();
            // 401 and 403 become AuthFailed. Any other status outside 200 to 299, for example 404
            // or 500, becomes InvalidResponse and the body is not read.
            if (status == 401 || status == 403) {
                r.error = RequestError.AuthFailed;
            } else if (status < 200 || status > 299) {
                r.error = RequestError.InvalidResponse;
            } else {
                r.body = read(connection.getInputStream());
            }
        } catch (IOException e) {
            r.error = RequestError.ConnectionFailure;
        } finally {
            // Runs on every path, whether the request succeeded, got an error status or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return r;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies 8192-byte chunks until read returns -1 at end of stream.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decodes all the bytes at once, so a multi-byte UTF-8 character split across two chunks
        // still decodes whole.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String customParameter(String customApiParameter) {
        // Starts with "?", so it only fits paths that have no query of their own, such as
        // "related/" and "next/".
        return customApiParameter != null ? "?custom=" + encode(customApiParameter) : "";
    }

    private static String encode(String text) {
        try {
            // Every Java platform must support UTF-8, so the checked exception only needs
            // wrapping.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static void post(Runnable runnable) {
        // Queues the runnable on the main looper; callbacks run on the main thread after the
        // worker has finished.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
