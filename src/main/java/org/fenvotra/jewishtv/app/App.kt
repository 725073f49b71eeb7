/*
 * Application class that builds the shared Analytics wrapper on first request. While attaching its
 * base context, it installs multidex support and starts an asynchronous security provider update
 * whose outcome is only logged.
 */
package org.fenvotra.jewishtv.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.multidex.MultiDex

import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class App : Application(), Analytics.Provider, ProviderInstaller.ProviderInstallListener {

    /**
     * Volatile so the double-checked lock below publishes the fully built wrapper to other
     * threads.
     */
    @Volatile private var mAnalytics: Analytics? = null
    override val analytics: Analytics?
        get() {
            if (null == mAnalytics) {
                synchronized(this) {
                    if (null == mAnalytics) {
                        // If Firebase initialisation returns null, the field stays null, callers
                        // get null, and the next access tries again.
                        if(FirebaseApp.initializeApp(this) != null) {
                            // Obtain the FirebaseAnalytics instance, and wrap.
                            mAnalytics = Analytics(Firebase.analytics)
                        }
                    }
                }
            }
            return mAnalytics
        }

    override fun onCreate() {
        super.onCreate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so classes in secondary dex files can load from
        // then on.
        MultiDex.install(this)
        Log.d("App", "About to install provider for TLS 1.2")
        ProviderInstaller.installIfNeededAsync(base, this)
    }

    override fun onProviderInstalled() {
        Log.d("App", "Install provider for TLS 1.2 Success")
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        Log.d("App", "Install provider for TLS 1.2 Failure")
    }
}
