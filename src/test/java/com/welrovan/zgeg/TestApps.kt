/*
 * Builds fake launchable apps in Robolectric's shadow package manager and, through installAndLoad,
 * makes the process-wide AppRepository list them. install has to come before load, since load
 * reads what the package manager holds at that moment.
 */
package com.welrovan.zgeg

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import com.welrovan.zgeg.core.AppRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Installs launchable apps in Robolectric's package manager, as a phone would have them. */
object TestApps {
    /** Installs one app per label (package "test.app.<label lowercased>", activity ".Main"). */
    fun install(vararg labels: String, system: Boolean = false): List<String> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val pm = shadowOf(context.packageManager)
        return labels.map { label ->
            val pkg = "test.app." + label.lowercase().replace(' ', '_')
            val app = ApplicationInfo().apply {
                packageName = pkg
                name = label
                nonLocalizedLabel = label
                // FLAG_SYSTEM marks the app as a system app, which AppRepositoryTest expects to be
                // skipped.
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
            val component = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(component)
            // The MAIN/LAUNCHER filter makes the activity turn up in launcher queries, the way a
            // home screen finds apps.
            pm.addIntentFilterForActivity(component, android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            pkg
        }
    }

    /** Installs the apps and (re)loads the process-wide AppRepository with them. */
    fun installAndLoad(vararg labels: String): List<String> {
        val packages = install(*labels)
        load()
        return packages
    }

    fun load() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {
            AppRepository.initialize(context)
            // initialize is followed by refresh, and runBlocking holds the test until both suspend
            // calls finish.
            AppRepository.refresh(context)
        }
    }
}
