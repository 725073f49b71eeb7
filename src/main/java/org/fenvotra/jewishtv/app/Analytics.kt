/*
 * Wraps a FirebaseAnalytics instance to log screen views and named events. setScreenName remembers
 * the last screen name, and every later sendEvent attaches it as the "screen" parameter, so a
 * screen's name should be set before its events are sent. Integer dimension and metric keys become
 * Firebase parameter names, and the gathered map is copied into a Bundle. Companion helpers find
 * the shared instance through the application's Provider and skip the call when that yields null.
 */
package org.fenvotra.jewishtv.app

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

import org.fenvotra.jewishtv.models.Article

class Analytics(private val mFirebaseAnalytics: FirebaseAnalytics) {
    /**
     * Implemented by the Application so that from(context) can find the shared instance; a null
     * value turns every companion call into a no-op.
     */
    interface Provider {
        val analytics: Analytics?
    }

    /**
     * Last name passed to setScreenName, attached as the "screen" parameter of every sendEvent
     * call.
     */
    internal var mLastScreenName = ""
    @JvmOverloads
    fun setScreenName(screenName: String, activity: Activity? = null, screenClassOverride: String? = null) {
        // Repeated calls with the same name log nothing. Without an activity no screen_view is
        // logged, but the name is still stored, so later events carry it.
        if (mLastScreenName != screenName) {
            if (null != activity) {
                val screenViewEventParams = ParametersBuilder()
                screenViewEventParams.param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                val screenClass = screenClassOverride ?: activity.localClassName
                screenViewEventParams.param(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, screenViewEventParams.bundle)
            }
            mLastScreenName = screenName
        }
    }

    /**
     * Copies only String and Long values into the Bundle; values of any other type are left out,
     * so an Int parameter never reaches Firebase.
     */
    private fun bundleWithHashMap(parameters: HashMap<String, Any?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in parameters) {
            if (value!!.javaClass == String::class.java) {
                bundle.putString(key, value as String)
            } else if (value.javaClass == Long::class.javaObjectType || value.javaClass == Long::class.java) {
                bundle.putLong(key, value as Long)
            }
        }
        return bundle
    }

    @JvmOverloads
    fun sendEventForItem(action: String, article: Article, itemList: String? = null, customDimensions: HashMap<Int, String>? = null, customMetrics: HashMap<Int, Long>? = null) {
        // When the caller passes a map, the item keys below are written into that same map, so the
        // caller sees them afterwards.
        var cd = customDimensions
        if(null == cd) {
            cd = HashMap<Int, String>()
        }

        cd[ITEM_ID] = article.id.toString()
        cd[ITEM_NAME] = article.getBestTitle()!!
        if (null != itemList) {
            cd[ITEM_LIST] = itemList
        }
        // The title goes both to the item_name dimension and, lowercased, to the label.
        sendEvent(action, article.getBestTitle(), null, cd, customMetrics)
    }

    @JvmOverloads
    fun sendEvent(action: String, label: String? = null, value: Long? = null, customDimensions: HashMap<Int, String>? = null, customMetrics: HashMap<Int, Long>? = null) {
        val params = object : HashMap<String, Any?>() { init {
            put("screen", mLastScreenName)
        }}

        if (null != label) {
            params["label"] = label.lowercase()
        }
        if (null != value) {
            params["value"] = value
        }
        // Dimension and metric numbers are separate key spaces: dimension 1 becomes item_id while
        // metric 1 becomes success.
        customDimensions?.forEach { (k,v) -> params[getFirebaseDimensionParamKey(k)] = v }
        customMetrics?.forEach { (k,v) -> params[getFirebaseMetricParamKey(k)] = v }
        // The event name has spaces turned into underscores and is lowercased, so "Add To List"
        // becomes "add_to_list".
        mFirebaseAnalytics.logEvent(action.replace(" ".toRegex(), "_").lowercase(), bundleWithHashMap(params))
    }

    companion object {
        // Custom dimension keys
        const val ITEM_ID = 1
        const val ITEM_NAME = 2
        const val ITEM_LIST = 3
        const val SEARCH_TERM = 4
        private fun getFirebaseDimensionParamKey(key: Int): String {
            return when (key) {
                ITEM_ID -> "item_id"
                ITEM_NAME -> "item_name"
                ITEM_LIST -> "item_list_name"
                SEARCH_TERM -> "search_term"
                else -> ""
            }
        }

        // Custom metric keys
        const val SUCCESS = 1
        const val RESULT = 2
        const val ADD_REMOVE = 3
        const val NUM_ROWS = 4
        private fun getFirebaseMetricParamKey(key: Int?): String {
            return when (key) {
                SUCCESS -> "success"
                RESULT -> "result"
                ADD_REMOVE -> "add_remove"
                NUM_ROWS -> "num_rows"
                else -> ""
            }
        }

        /**
         * Requires the application class to implement Provider; the cast throws otherwise.
         */
        fun from(context: Context): Analytics? {
            return (context.applicationContext as Provider).analytics
        }

        fun from(fragment: Fragment): Analytics? {
            return from(fragment.activity)
        }

        fun from(fragment: androidx.fragment.app.Fragment): Analytics? {
            // The androidx fragment must be attached to an activity; a detached one throws here.
            return from(fragment.activity!!)
        }

        @JvmStatic
        @JvmOverloads
        fun setScreenName(context: Context, screenName: String, activity: Activity? = null, screenClassOverride: String? = null) {
            // The static helpers do nothing when no instance is available, for example when
            // Firebase could not be initialised.
            val analytics = from(context)
            analytics?.setScreenName(screenName, activity, screenClassOverride)
        }

        @JvmStatic
        @JvmOverloads
        fun sendEventForItem(context: Context, action: String, article: Article, itemList: String? = null, customDimensions: HashMap<Int, String>? = null, customMetrics: HashMap<Int, Long>? = null) {
            val analytics = from(context)
            analytics?.sendEventForItem(action, article, itemList, customDimensions, customMetrics)
        }
        @JvmStatic
        @JvmOverloads
        fun sendEvent(context: Context, action: String, label: String? = null, value: Long? = null, customDimensions: HashMap<Int, String>? = null, customMetrics: HashMap<Int, Long>? = null) {
            val analytics = from(context)
            analytics?.sendEvent(action, label, value, customDimensions, customMetrics)
        }
    }
}
