/*
 * Checks how JSONUtils turns literal JSON into dates and Article fields, including broadcast data,
 * so each case shows its own input. Dates use the /Date(millis)/ form; articles are built with
 * toArticle and read back through their getters.
 */
package org.fenvotra.jewishtv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import org.fenvotra.jewishtv.models.Article;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    private static Article article(String json) throws Exception {
        // Parses the text and converts the resulting object.
        return JSONUtils.toArticle(new JSONObject(json));
    }

    @Test
    public void datesStringsAndChildVideos() throws Exception {
        // A full millisecond value parses, while the shorter value in the same form and a missing
        // key both give null.
        JSONObject dates = new JSONObject("{\"D\": \"/Date(1704164645000)/\", \"Short\": \"/Date(12345)/\"}");
        assertEquals(1704164645000L, JSONUtils.parseDate(dates, "D").getMillis());
        assertNull(JSONUtils.parseDate(dates, "Short"));
        assertNull(JSONUtils.parseDate(dates, "Missing"));

        // A null title and an empty subtitle both read as null. ChildVideos entries that are not
        // objects (a number, a string, null) are skipped, which leaves 11 and 12 in order.
        Article container = article("{\"Id\": 10, \"Title\": null, \"Subtitle\": \"\", \"NumberOfChildren\": \"2\","
                + " \"ChildVideos\": [{\"Id\": 11, \"Title\": \"Alpha\"}, 5, \"x\", null, {\"Id\": 12}]}");
        assertNull(container.getTitle());
        assertNull(container.getSubtitle());
        assertEquals("[11, 12]", container.getChildVideos().stream().map(Article::getId).collect(Collectors.toList()).toString());
        assertEquals("Alpha", container.getChildVideos().get(0).getTitle());
        // An empty array gives an empty list but a missing key gives null, so callers can tell the
        // two cases apart.
        assertTrue(article("{\"Id\": 4, \"ChildVideos\": []}").getChildVideos().isEmpty());
        assertNull(article("{\"Id\": 4}").getChildVideos());
    }

    @Test
    public void broadcastData() throws Exception {
        // Empty BroadcastData leaves the broadcast fields null and the status ERROR.
        Article empty = article("{\"Id\": 30, \"Title\": \"Live\", \"BroadcastType\": \"timed\", \"BroadcastData\": {}}");
        assertNull(empty.getBroadcastTitle());
        assertEquals(Article.BroadcastStatus.ERROR, empty.broadcastStatus());

        // Times are set relative to now: the start in an hour, the end in two hours, and the
        // server's CurrentTime a minute behind.
        long now = System.currentTimeMillis();
        Article live = article("{\"Id\": 30, \"BroadcastType\": \"timed\", \"BroadcastData\": {\"Title\": \"Live Now\", \"ByLine\": \"Eve\","
                + " \"VideoUrlSD\": \"sd\", \"VideoUrlHD\": \"hd\", \"StartDate\": \"/Date(" + (now + 3600000) + ")/\","
                + " \"EndDate\": \"/Date(" + (now + 7200000) + ")/\", \"CurrentTime\": \"/Date(" + (now - 60000) + ")/\"}}");
        assertEquals("Live Now", live.getBroadcastTitle());
        assertEquals("Eve", live.getBroadcastAuthor());
        assertEquals("sd", live.getBroadcastVideoURLSD());
        assertEquals("hd", live.getBroadcastVideoURLHD());
        // The start date is shifted by BROADCAST_REDUCE_START_DATE_BY, while the end and current
        // dates are kept as given.
        assertEquals(now + 3600000 + Article.Companion.getBROADCAST_REDUCE_START_DATE_BY(), live.getBroadcastStartDate().getMillis());
        assertEquals(now + 7200000, live.getBroadcastEndDate().getMillis());
        assertEquals(now - 60000, live.getBroadcastCurrentTime().getMillis());
        long offset = live.getBroadcastCurrentTimeOffset().getMillis();
        // The offset is expected between 60 and 70 seconds: the minute that CurrentTime lags now
        // by, plus the time the test took since now was read.
        assertTrue("offset " + offset, offset >= 60000 && offset < 70000);
        assertEquals(Article.BroadcastStatus.NOT_STARTED, live.broadcastStatus());

        Article noClock = article("{\"Id\": 31, \"BroadcastType\": \"live\", \"BroadcastData\": {\"Title\": \"T\"}}");
        // Without StartDate or CurrentTime, the start date and the offset are both null.
        assertNull(noClock.getBroadcastStartDate());
        assertNull(noClock.getBroadcastCurrentTimeOffset());
    }
}
