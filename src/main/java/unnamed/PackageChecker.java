package unnamed;

import android.app.Activity;

import video.dvc.connect.R;

/**
 * Checks that the app runs under the package its resources were built for. A repackaged copy has
 * a different package name, and its launch activity is closed.
 */
public class PackageChecker {

    public void check(Activity activity, String packageName) {
        String resourcePackage = activity.getResources().getResourcePackageName(R.string.app_name);
        String installedPackage = activity.getApplicationInfo().packageName;
        if (packageName != null && packageName.equals(resourcePackage) && packageName.equals(installedPackage)) {
            return;
        }
        LogFacade.info("PackageChecker: package " + packageName + " is not " + resourcePackage + ", closing");
        activity.finish();
    }
}
