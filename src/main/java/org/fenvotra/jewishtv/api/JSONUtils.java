/*
 * Turns server JSON objects into Comment and Article models field by field. Small readers supply
 * defaults for missing or empty values. toArticle recurses over ChildVideos to build the nested
 * list. It also reads the optional BroadcastData object into the broadcast fields, shifting the
 * start date and recording how far the device clock is from the server's current time. Dates
 * arrive as epoch milliseconds embedded in a string.
 */
package org.fenvotra.jewishtv.api;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.models.Comment;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {

    static String parseString(JSONObject json, String key) {
        // optString yields an empty string when the key is absent, so an absent key, an empty
        // value and the literal "null" in any letter case all come back as null.
        String res = json.optString(key);
        if (res == null || res.length() < 1 || res.equalsIgnoreCase("null")) {
            return null;
        }
        return res;
    }

    static int parseInt(JSONObject json, String key) {
        // Absent or non-numeric values give 0.
        return json.optInt(key);
    }

    static boolean parseBool(JSONObject json, String key) {
        // Absent or non-boolean values give false.
        return json.optBoolean(key);
    }

    static Double parseDouble(JSONObject json, String key) {
        // optDouble gives NaN, not null, when the key is absent or the value is not numeric.
        return json.optDouble(key);
    }

    static DateTime parseDate(JSONObject json, String key) {
        String date = json.optString(key);
        // Strings shorter than 16 characters count as no date, and this includes the empty string
        // that optString returns for an absent key.
        if (date == null || date.length() < 16) {
            return null;
        }

        // Drops the first six and last two characters and keeps the middle part; for a
        // 21-character value that is characters 6 through 18. Long.valueOf throws
        // NumberFormatException unless the middle part is a plain integer, and the result is read
        // as milliseconds since the epoch.
        String ds = date.substring(6, date.length() - 2);
        System.out.println("DS = " + ds);
        return new DateTime(Long.valueOf(ds));
    }

    static Comment toComment(JSONObject json) {
        if (json == null) {
            return null;
        }

        Comment c = new Comment();
        c.id = parseInt(json, "Id");
        c.parentId = parseInt(json, "ParentId");
        c.author = parseString(json, "Author");
        c.location = parseString(json, "Location");
        c.affiliateSite = parseString(json, "AffiliateSite");
        c.datePosted = parseDate(json, "DatePosted");
        c.body = parseString(json, "Body");
        c.subject = parseString(json, "Subject");
        c.inResponseTo = parseString(json, "InResponseTo");
        c.isAdminComment = parseBool(json, "IsAdminComment");
        return c;
    }

    static Article toArticle(JSONObject json) {

        if (json == null) {
            return null;
        }

        Article a = new Article();
        a.setId( parseInt(json, "Id"));
        a.setTitle(parseString(json, "Title"));
        a.setSubtitle(parseString(json, "Subtitle"));
        a.setAuthor(parseString(json, "Author"));
        a.setSynopsis(parseString(json, "Synopsis"));
        a.setThumbnailSmallURL(parseString(json, "ThumbnailSmall"));
        a.setThumbnailLargeURL(parseString(json, "ThumbnailLarge"));
        a.setDuration(parseString(json, "Duration"));
        a.setVideoURLSD(parseString(json, "VideoUrlSD"));
        a.setVideoURLHD(parseString(json, "VideoUrlHD"));
        a.setNumberOfChildren(parseString(json, "NumberOfChildren"));
        a.setBroadcastType(parseString(json, "BroadcastType"));
        a.setMoreInProgramTitle(parseString(json, "MoreInProgramTitle"));
        a.setPublisher(parseString(json, "Publisher"));
        a.setAdText(parseString(json, "AdText"));
        a.setAdTextLinkURL(parseString(json, "AdTextLinkUrl"));
        a.setAdImageURL(parseString(json, "AdImageUrl"));
        a.setAdLinkURL(parseString(json, "AdLinkUrl"));
        a.setAdBannerImageURL(parseString(json, "AdBannerImageUrl"));
        a.setAdBannerLinkURL(parseString(json, "AdBannerLinkUrl"));

        // Entries that are not objects are skipped, and each child goes through this same method,
        // so nesting can be any depth.
        JSONArray childVideos = json.optJSONArray("ChildVideos");
        if (childVideos != null) {
            List<Article> childArticles = new ArrayList<>();
            for (int i = 0; i < childVideos.length(); i++) {
                JSONObject o = childVideos.optJSONObject(i);
                if (o != null) {
                    Article childArticle = toArticle(o);
                    if (childArticle != null) {
                        childArticles.add(childArticle);
                    }
                }
            }
            // Set only when the array exists; without ChildVideos the article's child list keeps
            // whatever the model starts with.
            a.setChildVideos(childArticles);
        }

        JSONObject broadcastData = json.optJSONObject("BroadcastData");
        // An empty BroadcastData object is treated like a missing one and leaves every broadcast
        // field unset.
        if (broadcastData != null && broadcastData.length() > 0) {
            a.setBroadcastTitle(parseString(broadcastData, "Title"));
            a.setBroadcastAuthor(parseString(broadcastData, "ByLine"));
            a.setBroadcastVideoURLSD(parseString(broadcastData, "VideoUrlSD"));
            a.setBroadcastVideoURLHD(parseString(broadcastData, "VideoUrlHD"));

            DateTime start = parseDate(broadcastData, "StartDate");
            if (start == null) {
                a.setBroadcastStartDate(null);
            }
            else {
                // Adds the model's BROADCAST_REDUCE_START_DATE_BY duration once (scalar 1) to the
                // parsed start date.
                a.setBroadcastStartDate(start.withDurationAdded(Article.Companion.getBROADCAST_REDUCE_START_DATE_BY(), 1));
            }

            a.setBroadcastEndDate(parseDate(broadcastData, "EndDate"));
            a.setBroadcastCurrentTime(parseDate(broadcastData, "CurrentTime"));

            if (a.getBroadcastCurrentTime() == null) {
                a.setBroadcastCurrentTimeOffset(null);
            }
            else {
                // The duration runs from the server's current time to the device's current time,
                // so a device clock 5 seconds ahead of the server gives an offset of plus 5
                // seconds.
                a.setBroadcastCurrentTimeOffset(new Duration(a.getBroadcastCurrentTime(), new DateTime()));
            }
        }

        return a;
    }
}
