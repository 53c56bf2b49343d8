/*
 * Lists installed packages as AppInfo records that hold a package name, a label and the requested
 * permissions. getInstalledApps asks getInstalledPackages for packages with metadata and
 * permissions, can skip names that start with com.google or com.android, and loads a label for
 * each package. getInstalledPackages calls PackageManager directly. If that call throws, it runs
 * "pm list packages" and looks up each listed name in turn. Errors are printed rather than thrown,
 * so the returned list can be empty or hold only part of the packages.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstalledAppScanner {

    public static class AppInfo {
        /**
         * The package name of the app
         */
        @SerializedName("pkg")
        public String packageName;

        /**
         * Its human readable name
         */
        @SerializedName("label")
        public String label;

        /**
         * As built by getInstalledApps, this is an empty list rather than null when a package
         * requested no permissions.
         */
        @SerializedName("permissions")
        public List<String> permissions;

        public AppInfo(String packageName, String label, List<String> permissions) {
            this.packageName = packageName;
            this.label = label;
            this.permissions = permissions;
        }
    }

    public static List<AppInfo> getInstalledApps(Context context, boolean excludeSystemApps) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            List<PackageInfo> packageInfos = getInstalledPackages(context, PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
            for (PackageInfo packageInfo : packageInfos) {
                List<String> permissions = new ArrayList<String>();
                if (packageInfo.requestedPermissions != null)
                    permissions.addAll(Arrays.asList(packageInfo.requestedPermissions));

                // The filter looks only at the package name prefix.
                if (excludeSystemApps)
                    if (packageInfo.packageName.startsWith("com.google") || packageInfo.packageName.startsWith("com.android"))
                        continue;

                // The label stays "" when loadLabel returns null.
                String label = "";
                CharSequence cs = packageInfo.applicationInfo.loadLabel(context.getPackageManager());

                if (cs != null)
                    label = cs.toString();

                apps.add(new AppInfo(packageInfo.packageName, label, permissions));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apps;
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getInstalledPackages(flags);
        } catch (Exception e) {
            List<PackageInfo> packages = new ArrayList<PackageInfo>();
            BufferedReader reader = null;

            try {
                Process process = Runtime.getRuntime().exec("pm list packages");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // The text after the first colon is taken, so "package:com.example.app" gives
                    // "com.example.app". A line with no colon is used whole, because indexOf
                    // returns -1 and substring then starts at 0.
                    String pkg = line.substring(line.indexOf(':') + 1);
                    packages.add(pm.getPackageInfo(pkg, flags));
                }
                // This waits for the process only after its output has been read to the end.
                process.waitFor();
            } catch (Exception e1) {
                // A failed lookup ends the fallback loop, and the packages found before it are
                // still returned.
                e1.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return packages;
        }
    }

}
