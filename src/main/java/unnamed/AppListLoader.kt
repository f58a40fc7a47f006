/*
 * Lists the installed apps that are not yet in the given apps list, reading labels and icons from
 * the hosting fragment's PackageManager. Packages equal to an entry in apps are not returned;
 * instead their freshly loaded icon is copied onto that entry.
 */
package unnamed

import android.content.pm.PackageManager
import applock.password.fingerprint.activity.ui.home.HomeFragment

class AppListLoader(
    private val fragment: HomeFragment,
    private val apps: List<AppMeta>
) {
    /**
     * Returns an empty list when the fragment has no context. The app's own package is skipped,
     * and each AppMeta starts with an empty third field and false as its last argument.
     */
    operator fun invoke(): ArrayList<AppMeta> {
        val context = fragment.context

        val pm = context?.packageManager
        val items = ArrayList<AppMeta>()

        if (pm != null) {
            for (packageInfo in pm.getInstalledPackages(PackageManager.GET_META_DATA) ?: emptyList()) {
                if (packageInfo.packageName != fragment.context?.packageName) {
                    val appName = pm.getApplicationLabel(packageInfo.applicationInfo)
                    val appIcon = pm.getApplicationIcon(packageInfo.applicationInfo)

                    val app = AppMeta(
                        packageInfo.packageName,
                        appName.toString(),
                        "",
                        appIcon,
                        false
                    )

                    // Matching goes through AppMeta's equals, so what counts as a match depends on
                    // that class.
                    if (apps.contains(app)) {
                        app.locked = true
                        apps[apps.indexOf(app)].icon = appIcon
                    } else {
                        items.add(app)
                    }
                }
            }
        }

        return items
    }
}
