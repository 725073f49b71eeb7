/*
 * Exercises ApiService.sharedInstance against the stub that the TestHost.Api rule starts for each
 * test. It covers login, root and browse lists, search, named lists, related and next videos,
 * comments, device registration, error mapping and search cancellation. Every asynchronous call
 * goes through call, which hands the callback a Sink that stores its arguments, then pumps the
 * main looper until they arrive. Results come back as Object arrays in the order each test passes
 * arguments to the sink, so the indexes in the assertions follow that order.
 */
package org.fenvotra.jewishtv.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.fenvotra.jewishtv.TestHost.idleUntil;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.models.Comment;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Covers the casts from the Object arrays back to lists.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ApiServiceTest {
    @Rule
    public final TestHost.Api host = new TestHost.Api();

    private final ApiService api = ApiService.sharedInstance;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes all of a callback's arguments at once; AtomicReference.set fits it because the varargs
     * arrive as one array.
     */
    interface Sink { void set(Object... args); }

    // Starts a call and returns the arguments its callback got.
    private static Object[] call(Consumer<Sink> start) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        start.accept(result::set);
        // The varargs array is never null even when every argument is, so any callback ends the
        // wait; if the callback never runs, idleUntil fails after ten seconds.
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Returns the list and the error from articlesRequest, and drops the third argument.
     */
    private Object[] articles(String path, boolean isFullURL) throws InterruptedException {
        return call(done -> api.articlesRequest(path, isFullURL, (list, e, d) -> done.set(list, e)));
    }

    /**
     * Keeps list order, so the assertions on ids also check order.
     */
    private static List<Integer> ids(Object articles) {
        List<Integer> ids = new ArrayList<>();
        for (Article a : (List<Article>) articles) {
            ids.add(a.getId());
        }
        return ids;
    }

    @Test
    public void loginRootBrowseAndNamedLists() throws Exception {
        // Login returns no error, stores the token it returns under AUTH_KEY and sets an AUTH_ID.
        Object[] login = call(done -> api.login((e, token) -> done.set(e, token)));
        assertNull(login[0]);
        assertEquals(login[1], Defaults.prefs.getString(Defaults.AUTH_KEY, null));
        assertNotNull(Defaults.prefs.getString(Defaults.AUTH_ID, null));

        // loadRoot's first argument holds one article list per header, parallel to the headers in
        // the second.
        Object[] root = call(done -> api.loadRoot(20, (cats, headers, e, next) -> done.set(cats, headers, e, next), 120));
        assertNull(root[2]);
        assertEquals(Arrays.asList("Continue Watching", "Recommended For You"), root[1]);
        assertEquals(Arrays.asList(11), ids(((List<?>) root[0]).get(0)));
        assertEquals(Arrays.asList(12, 21), ids(((List<?>) root[0]).get(1)));

        assertEquals(Arrays.asList(11), ids(call(done -> api.continueWatching(18, (list, e, d) -> done.set(list)))[0]));
        assertEquals(Arrays.asList(12), ids(call(done -> api.recommended(1, (list, e, d) -> done.set(list)))[0]));

        // The root browse returns the channels with their child videos filled in, including the HD
        // URLs.
        List<Article> channels = (List<Article>) call(done -> api.browse(ApiService.ROOT_ARTICLE, true, 10, (list, e, d) -> done.set(list)))[0];
        assertEquals(Arrays.asList(10, 20, 40), ids(channels));
        assertEquals(Arrays.asList(11, 12), ids(channels.get(0).getChildVideos()));
        assertEquals("https://media.beacon-media.example/11.m3u8", channels.get(0).getChildVideos().get(0).getVideoURLHD());
        assertEquals(Arrays.asList(21), ids(articles(api.getBrowsePath(20, false, 0), false)[0]));

        // The first upcoming article is a broadcast titled Live Now that has not started.
        Article live = ((List<Article>) articles("upcoming", false)[0]).get(0);
        assertEquals("Live Now", live.getBestTitle());
        assertEquals(Article.BroadcastStatus.NOT_STARTED, live.broadcastStatus());
    }

    @Test
    public void searchMyListRelatedNextCommentsAndDevice() throws Exception {
        Object[] search = call(done -> api.search("ann", null, ctx, (list, cancelled, e, url) -> done.set(list, cancelled)));
        assertEquals(Arrays.asList(11, 12), ids(search[0]));

        // Adds and then removes article 21 from My List, checking contains and the list contents
        // on each side. The calls share the stub's list state, so their order matters.
        String my = "My List";
        assertEquals(false, call(done -> api.listContains(21, my, (result, e, d) -> done.set(result, e)))[0]);
        assertNull(call(done -> api.listAdd(21, my, (e, d) -> done.set(e, d)))[0]);
        assertEquals(true, call(done -> api.listContains(21, my, (result, e, d) -> done.set(result, e)))[0]);
        assertEquals(Arrays.asList(21), ids(call(done -> api.listGetArticles(my, 10000, (list, e, d) -> done.set(list)))[0]));
        assertNull(call(done -> api.listRemove(21, my, (e, d) -> done.set(e, d)))[0]);
        assertTrue(ids(call(done -> api.listGetArticles(my, 10000, (list, e, d) -> done.set(list)))[0]).isEmpty());

        // Related videos for 11 are expected in the order 21, then 12.
        assertEquals(Arrays.asList(21, 12), ids(call(done -> api.related(11, "p", (list, e, d) -> done.set(list)))[0]));
        assertEquals(12, ((Article) call(done -> api.nextInProgram(11, null, (next, e, d) -> done.set(next, e)))[0]).getId());
        // Article 12 has no next video: both the next article and the error are null, so the end
        // of a program is not an error.
        assertArrayEquals(new Object[]{null, null}, call(done -> api.nextInProgram(12, null, (next, e, d) -> done.set(next, e))));

        List<Comment> comments = (List<Comment>) call(done -> api.comments(11, (list, e, d) -> done.set(list)))[0];
        assertEquals("Nice", comments.get(0).body);
        // The comment's date is read to the millisecond.
        assertEquals(1704164645000L, comments.get(0).datePosted.getMillis());
        assertTrue(comments.get(1).isReply());
        assertEquals("Bo", comments.get(1).inResponseTo);

        Comment mine = new Comment();
        mine.body = "Hello";
        // The body the stub returns for a new comment is expected to contain AwaitingApproval.
        Object[] post = call(done -> api.postComment(11, "Me", "me@example.com", mine, true, false, (e, body) -> done.set(e, body)));
        assertNull(post[0]);
        assertTrue(((String) post[1]).contains("AwaitingApproval"));

        // The token is stored in prefs at once, while the registration reaches the stub later, so
        // the test waits for it.
        api.deviceRegistration("push-1");
        assertEquals("push-1", Defaults.prefs.getString(Defaults.DEVICE_TOKEN, null));
        idleUntil(() -> host.stub.registeredDevices().contains("push-1"));
    }

    @Test
    public void errors() throws Exception {
        // A server that answers 200 with HTML rather than the expected data makes the call end in
        // InvalidResponse.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] body = "<html>hi</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        assertEquals(ApiService.RequestError.InvalidResponse, articles("http://127.0.0.1:" + html.getAddress().getPort() + "/", true)[1]);
        html.stop(0);

        // A token the stub does not know makes the call end in AuthFailed.
        Defaults.modifyPref(Defaults.AUTH_KEY, "unknown-token");
        assertEquals(ApiService.RequestError.AuthFailed, articles("upcoming", false)[1]);

        // With the stub stopped nothing answers, which ends in ConnectionFailure.
        host.stub.stop();
        assertEquals(ApiService.RequestError.ConnectionFailure, articles("upcoming", false)[1]);
    }

    @Test
    public void newerSearchCancelsOlder() throws Exception {
        List<Object[]> results = new ArrayList<>();
        // The stub answers under its own lock: holding it keeps the first search in flight.
        synchronized (host.stub) {
            // The second search starts while the first still waits on the stub, so the first
            // callback reports cancelled and the second returns its results.
            api.search("alpha", null, ctx, (list, cancelled, e, url) -> results.add(new Object[]{list, cancelled}));
            api.search("gamma", null, ctx, (list, cancelled, e, url) -> results.add(new Object[]{list, cancelled}));
        }
        idleUntil(() -> results.size() == 2);
        assertEquals(true, results.get(0)[1]);
        assertEquals(false, results.get(1)[1]);
        // The gamma search finds only article 21.
        assertEquals(Arrays.asList(21), ids(results.get(1)[0]));
    }
}
