/*
 * Holds one video article: its text, thumbnail and video URLs, ad links, child articles and
 * broadcast schedule, all as nullable fields filled in by the caller. The getters choose between
 * the regular fields and the broadcast fields depending on isBroadcast, which accepts only "live"
 * or "timed", ignoring case. Broadcast status and countdown read the device clock at call time and
 * compare it with broadcastStartDate and broadcastEndDate. Both generateBroadcastStartDate and
 * generateBroadcastCountdown expect broadcastStartDate to be set first.
 */
package org.fenvotra.jewishtv.models

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.Period
import org.joda.time.PeriodType

/**
 * Implements java.io.Serializable, so every field, including the child Article list and the Joda
 * time values, is written along with it.
 */
class Article : Serializable {
    var id: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var author: String? = null
    var synopsis: String? = null
    var thumbnailSmallURL: String? = null
    var thumbnailLargeURL: String? = null
    var duration: String? = null
    var videoURLSD: String? = null
    var videoURLHD: String? = null
    /**
     * Kept as text and parsed by isContainer.
     */
    var numberOfChildren: String? = null
    var moreInProgramTitle: String? = null
    var publisher: String? = null

    // Ad-related properties
    var adText: String? = null
    var adTextLinkURL: String? = null
    var adImageURL: String? = null
    var adLinkURL: String? = null
    var adBannerImageURL: String? = null
    var adBannerLinkURL: String? = null

    // Child videos (for containers)
    var childVideos: List<Article>? = null

    // Broadcast-related properties
    var broadcastType: String? = null // "live", "timed", "archive"
    var broadcastVideoURLSD: String? = null
    var broadcastVideoURLHD: String? = null
    var broadcastTitle: String? = null
    var broadcastAuthor: String? = null
    var broadcastStartDate: DateTime? = null
    var broadcastEndDate: DateTime? = null
    var broadcastCurrentTime: DateTime? = null
    var broadcastCurrentTimeOffset: Duration? = null

    // MARK: - Enums
    enum class BroadcastStatus {
        NOT_STARTED,
        EXPIRED,
        PLAY,
        NOT_A_BROADCAST,
        ERROR
    }

    // MARK: - Custom type for start dates
    inner class BroadcastStartDateResult {
        var countdown: String? = null
        var timeToStart: Boolean = false
    }

    // MARK: - Broadcast methods
    fun isBroadcast(): Boolean {
        if (broadcastType == null) {
            return false
        }
        return broadcastType.equals("live", ignoreCase = true) ||
               broadcastType.equals("timed", ignoreCase = true)
    }

    fun getTitleAndSubtitle(): String? {
        var titleAndSubTitle = getBestTitle()
        // A null or empty subtitle leaves the best title unchanged, so "Show" with subtitle "Part
        // 2" gives "Show: Part 2".
        if (subtitle != null) {
            if (subtitle!!.isNotEmpty()) {
                titleAndSubTitle += ": $subtitle"
            }
        }
        return titleAndSubTitle
    }

    fun isContainer(): Boolean {
        // Parses with toInt, so a non-numeric value throws NumberFormatException and "0" or a
        // negative count gives false.
        return numberOfChildren?.let { it.toInt() > 0 } ?: false
    }

    fun getBestTitle(): String? {
        // For a broadcast, a null broadcastTitle falls back to title; an empty one does not.
        return if (!isBroadcast()) title else (broadcastTitle ?: title)
    }

    fun getBestAuthor(): String? {
        return if (!isBroadcast()) author else (broadcastAuthor ?: author)
    }

    fun getAuthorPublisher(): String? {
        val publisherAuthor = getBestAuthor()
        val safePublisher = publisher ?: ""
        // A null or empty publisher returns the author alone, and a null or empty author returns
        // the publisher alone; author "A" with publisher "P" gives "A (P)".
        if (safePublisher.isEmpty()) {
            return publisherAuthor
        }
        return if (publisherAuthor == null || publisherAuthor.isEmpty()) {
            safePublisher
        } else {
            "$publisherAuthor ($publisher)"
        }
    }

    fun bestScreenshotURL(): String? {
        val bestURL = thumbnailLargeURL ?: thumbnailSmallURL
        // Prefers the large thumbnail and rewrites every "http:" in it to "https:".
        return bestURL?.replace("http:", "https:")
    }

    fun bestVideoURL(): String? {
        return if (!isBroadcast()) {
            // HD is preferred, and SD is used only when the HD URL is null.
            videoURLHD ?: videoURLSD
        } else {
            broadcastVideoURLHD ?: broadcastVideoURLSD
        }
    }

    fun hasSiblings(): Boolean {
        // Same as a non-empty check, since length >= 1 excludes only the empty string.
        return moreInProgramTitle?.let { it.length >= 1 } ?: false
    }

    fun hasAuthor(): Boolean {
        return getBestAuthor()?.let { it.isNotEmpty() } ?: false
    }

    fun hasDuration(): Boolean {
        return duration?.let { it.isNotEmpty() } ?: false
    }

    fun broadcastStatus(): BroadcastStatus {
        if (!isBroadcast()) {
            return BroadcastStatus.NOT_A_BROADCAST
        }

        if (broadcastType?.equals("archive", ignoreCase = true) == true) {
            return BroadcastStatus.PLAY
        }

        // The offset only has to be present; the comparison below uses the start and end dates
        // against the local clock.
        if (broadcastCurrentTimeOffset == null || broadcastStartDate == null || broadcastEndDate == null) {
            return BroadcastStatus.ERROR
        }

        val currentDate = DateTime()
        return when {
            // The end is checked first, so a time past both dates is EXPIRED; a time exactly equal
            // to the start is not after it and gives NOT_STARTED.
            currentDate.isAfter(broadcastEndDate!!) -> BroadcastStatus.EXPIRED
            currentDate.isAfter(broadcastStartDate!!) -> BroadcastStatus.PLAY
            else -> BroadcastStatus.NOT_STARTED
        }
    }

    fun generateBroadcastStartDate(): String {
        // Throws if broadcastStartDate is null; the pattern gives the abbreviated month, day,
        // year, 12-hour time with AM/PM and the short zone name.
        return broadcastStartDate!!.toString("MMM d, yyyy 'at' h:mm a zzz")
    }

    fun generateBroadcastCountdown(longFormat: Boolean): BroadcastStartDateResult {
        val result = BroadcastStartDateResult()

        val currentDate = DateTime()

        // Once the start has passed, the countdown stops at "-" and timeToStart tells the caller
        // to begin.
        if (currentDate.isAfter(broadcastStartDate)) {
            result.countdown = "-"
            result.timeToStart = true
            return result
        }

        // A day-time period counts the whole span in days, with no months, years or weeks, so 40
        // days stays 40.
        val interval = Period(currentDate, broadcastStartDate, PeriodType.dayTime())

        val days = interval.days
        val hours = interval.hours
        val minutes = interval.minutes
        val seconds = interval.seconds

        var timeRemainingInString: String

        if (longFormat) {
            var daysText = ""
            // Example: 1 day 2 h 3 min 4 s gives "1 Day : 2 hours : 3 minutes : 4 seconds" in long
            // form and "1:02:03:04" in short form; with 0 days the long form drops the day part
            // and the short form becomes "02:03:04".
            if (days > 1) {
                daysText = "$days Days : "
            } else if (days == 1) {
                daysText = "$days Day : "
            }
            timeRemainingInString = "$daysText$hours hours : $minutes minutes : $seconds seconds"
        } else {
            timeRemainingInString = if (days >= 1) {
                String.format("%d:%02d:%02d:%02d", days, hours, minutes, seconds)
            } else {
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            }
        }

        result.countdown = timeRemainingInString
        result.timeToStart = false
        return result
    }

    fun printDebug() {
        println("ID: $id")
        // Every field is asserted non-null, so the first null field stops the printout with a
        // NullPointerException.
        println("Title: ${title!!}")
        println("Subtitle: ${subtitle!!}")
        println("Author: ${author!!}")
        println("Synopsis: ${synopsis!!}")
        println("Thumb Small: ${thumbnailSmallURL!!}")
        println("Thumb Large: ${thumbnailLargeURL!!}")
        println("Duration: ${duration!!}")
        println("Video URL (SD): ${videoURLSD!!}")
        println("Video URL (HD): ${videoURLHD!!}")
        println("Number of Children: ${numberOfChildren!!}")
        println("Broadcast Type: ${broadcastType!!}")
        println("More in Program Title: ${moreInProgramTitle!!}")

        if (isBroadcast()) {
            println("***Broadcast Info***")
            println("Broadcast Type: ${broadcastType!!}")
            println("Broadcast Title: ${broadcastTitle!!}")
            println("Broadcast Author: ${broadcastAuthor!!}")
            println("Broadcast Video URL (SD): ${broadcastVideoURLSD!!}")
            println("Broadcast Video URL (HD): ${broadcastVideoURLHD!!}")
            println("Broadcast Start Date: ${broadcastStartDate!!}")
            println("Broadcast End Date: ${broadcastEndDate!!}")
            println("Broadcast Current Time: ${broadcastCurrentTime!!}")
            println("Broadcast Time Offset: ${broadcastCurrentTimeOffset!!}")
        }
        println("-------------------------------------------------")
    }

    companion object {
        /**
         * Mutable and shared by all Article instances through the companion object.
         */
        var BROADCAST_REDUCE_START_DATE_BY = 5
    }
}
