/*
 * Thin wrapper that forwards each query to the stored context's PackageManager, fetched anew on
 * every call. Lookups by package name throw NameNotFoundException for unknown packages. The
 * context field is protected so subclasses can reuse it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(@NonNull Context context) {
        this.context = context;
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Looks up ApplicationInfo with flags 0 and then asks the manager for its label, so an unknown
     * package throws before any label lookup.
     */
    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; takes the permission first
     * and the package second.
     */
    public int checkPermission(String perm, String packageName) {
        return this.context.getPackageManager().checkPermission(perm, packageName);
    }
}
