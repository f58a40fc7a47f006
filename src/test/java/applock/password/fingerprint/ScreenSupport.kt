package applock.password.fingerprint

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import applock.password.fingerprint.data.LockDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Installs an app with [label] in the shadow PackageManager and returns the icon it was given. */
fun install(pkg: String, label: String): Drawable {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
    })
    return ColorDrawable(label.hashCode()).also { pm.setApplicationIcon(pkg, it) }
}

/** The rows of [sql] read back from the app's database, each as its column values. */
fun rows(sql: String): List<List<String?>> =
    LockDatabase.get().openHelper.readableDatabase.query(sql).use { c ->
        List(c.count) { c.moveToNext(); List(c.columnCount) { i -> c.getString(i) } }
    }

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
