/*
 * Unit tests of Article that need no Android runtime: broadcast kind and status, the countdown
 * text to a broadcast's start, and which plain or broadcast fields the best-of getters return.
 * Time is fixed at NOW through Joda's DateTimeUtils. tearDown restores the system clock and the
 * default zone, since tests change both.
 */
package org.fenvotra.jewishtv.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Test;

public class ArticleTest {
    /**
     * A fixed instant in UTC from which every broadcast offset is measured.
     */
    private static final long NOW = new DateTime(2024, 1, 10, 12, 0, DateTimeZone.UTC).getMillis();
    /**
     * The default zone is captured per instance, so tearDown can put back whatever a test set.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
    }

    /**
     * The start and end offsets are in milliseconds from NOW, and the current-time offset is zero.
     */
    private static Article broadcast(String type, long startFromNow, long endFromNow) {
        Article a = new Article();
        a.setTitle("Title");
        a.setBroadcastType(type);
        a.setBroadcastStartDate(new DateTime(NOW + startFromNow));
        a.setBroadcastEndDate(new DateTime(NOW + endFromNow));
        a.setBroadcastCurrentTimeOffset(Duration.ZERO);
        return a;
    }

    private static String countdown(long startFromNow, boolean longFormat) {
        // The end comes 1 ms after the start, so only the time to start matters.
        return broadcast("live", startFromNow, startFromNow + 1).generateBroadcastCountdown(longFormat).getCountdown();
    }

    @Test
    public void broadcastKindAndStatus() {
        DateTimeUtils.setCurrentMillisFixed(NOW);
        // Broadcast types match regardless of case: "LIVE" and "Timed" count, while "archive" and
        // no type do not.
        assertTrue(broadcast("LIVE", 0, 0).isBroadcast());
        assertTrue(broadcast("Timed", 0, 0).isBroadcast());
        assertFalse(broadcast("archive", 0, 0).isBroadcast());
        assertFalse(new Article().isBroadcast());
        assertEquals(Article.BroadcastStatus.NOT_A_BROADCAST, new Article().broadcastStatus());
        Article noOffset = broadcast("live", -1000, 1000);
        noOffset.setBroadcastCurrentTimeOffset(null);
        // A null current-time offset gives ERROR even though NOW lies inside the broadcast window.
        assertEquals(Article.BroadcastStatus.ERROR, noOffset.broadcastStatus());
        assertEquals(Article.BroadcastStatus.EXPIRED, broadcast("live", -2000, -1000).broadcastStatus());
        // The status follows where NOW falls against the window: after it EXPIRED, inside it PLAY,
        // before it NOT_STARTED.
        assertEquals(Article.BroadcastStatus.PLAY, broadcast("timed", -1000, 1000).broadcastStatus());
        assertEquals(Article.BroadcastStatus.NOT_STARTED, broadcast("timed", 1000, 2000).broadcastStatus());
    }

    @Test
    public void countdownFormats() {
        // UTC keeps day boundaries from moving with the machine's zone.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        DateTimeUtils.setCurrentMillisFixed(NOW);
        long h = 3600000, m = 60000, s = 1000, d = 24 * h;
        // 10 days, 3 hours, 4 minutes and 5 seconds: the long form names each unit, and the short
        // form pads all but the days to two digits.
        assertEquals("10 Days : 3 hours : 4 minutes : 5 seconds", countdown(10 * d + 3 * h + 4 * m + 5 * s, true));
        assertEquals("10:03:04:05", countdown(10 * d + 3 * h + 4 * m + 5 * s, false));
        // More than a month away still counts in days.
        assertEquals("40 Days : 3 hours : 4 minutes : 5 seconds", countdown(40 * d + 3 * h + 4 * m + 5 * s, true));
        // One day takes the singular "Day", and zero units are still shown.
        assertEquals("1 Day : 0 hours : 0 minutes : 2 seconds", countdown(d + 2 * s, true));
        assertEquals("1:00:00:02", countdown(d + 2 * s, false));
        // Under a day the day part is left out entirely.
        assertEquals("3 hours : 4 minutes : 5 seconds", countdown(3 * h + 4 * m + 5 * s, true));
        assertEquals("03:04:05", countdown(3 * h + 4 * m + 5 * s, false));
        // A start one second in the past gives "-" with timeToStart true.
        Article.BroadcastStartDateResult started = broadcast("live", -s, h).generateBroadcastCountdown(true);
        assertEquals("-", started.getCountdown());
        assertTrue(started.getTimeToStart());
        assertFalse(broadcast("live", s, h).generateBroadcastCountdown(false).getTimeToStart());
    }

    @Test
    public void titlesAuthorsUrlsAndContainers() {
        Article a = new Article();
        a.setTitle("Alpha");
        a.setBroadcastTitle("Ignored");
        a.setAuthor("Ann");
        a.setBroadcastAuthor("Eve");
        a.setVideoURLSD("sd");
        // Without a broadcast type the broadcast title and author are ignored.
        assertEquals("Alpha", a.getBestTitle());
        assertEquals("Alpha", a.getTitleAndSubtitle());
        a.setSubtitle("");
        // An empty subtitle is treated like a missing one; otherwise a colon joins it to the
        // title.
        assertEquals("Alpha", a.getTitleAndSubtitle());
        a.setSubtitle("First");
        assertEquals("Alpha: First", a.getTitleAndSubtitle());
        assertEquals("Ann", a.getAuthorPublisher());
        a.setPublisher("Pub");
        // The publisher is added in parentheses after the author.
        assertEquals("Ann (Pub)", a.getAuthorPublisher());
        assertEquals("sd", a.bestVideoURL());
        a.setVideoURLHD("hd");
        // The HD URL is preferred over SD.
        assertEquals("hd", a.bestVideoURL());

        // Once the article is a live broadcast, the broadcast fields win: its title and author,
        // and its SD URL even over the plain HD one.
        a.setBroadcastType("live");
        a.setBroadcastVideoURLSD("bsd");
        assertEquals("Ignored", a.getBestTitle());
        assertEquals("Eve (Pub)", a.getAuthorPublisher());
        assertEquals("bsd", a.bestVideoURL());
        a.setBroadcastTitle(null);
        a.setBroadcastAuthor(null);
        a.setAuthor(null);
        // With the broadcast title null, the plain title is used; with both authors null, the
        // publisher stands alone.
        assertEquals("Alpha", a.getBestTitle());
        assertEquals("Pub", a.getAuthorPublisher());

        assertFalse(a.isContainer());
        a.setNumberOfChildren("0");
        // numberOfChildren is a string; "0" is not a container, while "2" is.
        assertFalse(a.isContainer());
        a.setNumberOfChildren("2");
        assertTrue(a.isContainer());
    }
}
