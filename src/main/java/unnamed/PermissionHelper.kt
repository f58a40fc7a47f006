package unnamed

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager

/**
 * Tells whether this app may read the usage statistics (usage access).
 */
class PermissionHelper(val context: Context) {
    fun hasUsageAccess(): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.packageName)
        // MODE_DEFAULT defers to the PACKAGE_USAGE_STATS permission grant.
        return if (mode == AppOpsManager.MODE_DEFAULT) {
            context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
        } else {
            mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
