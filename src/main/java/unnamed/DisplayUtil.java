/*
 * Converts dp values to pixels and rewrites an activity's display metrics so layouts scale from a
 * 640-unit-wide design. setCompatDensity stores the application's density and scaled density
 * whenever the density differs from the stored static value, and keeps the scaled value current
 * through a registered configuration callback. The new density is written only into the activity's
 * metrics; the application's metrics are left as they are.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.beldevo.network.LaunchApplication;

public class DisplayUtil{

    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast: density 2.0 and 10.3 dip give
     * 20.6 + 0.5 = 21.1, so 21.
     */
    public static int dip2px(Context context,float dipValue){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(density*dipValue+0.5F);
    }

    /**
     * Same rounding as dip2px, but reads density from the LaunchApplication singleton, so that
     * instance must already exist.
     */
    public static int dp2px(float dpValue){
        LaunchApplication appLication=LaunchApplication.getInstance();
        DisplayMetrics metrics=appLication.getResources().getDisplayMetrics();
        float density=metrics.density;
        return (int)(density*dpValue+0.5F);
    }
    /**
     * Both start at 0, so the first setCompatDensity call always stores the values and registers
     * the callback.
     */
    private static float noncompatDensity;
    private static float noncompatScaledDensity;

    public static void setCompatDensity(Activity activity,boolean landscape){
        final Application application=activity.getApplication();
        final DisplayMetrics appDisplayMetrics=application.getResources().getDisplayMetrics();
        System.out.println(" appDisplayMetrics.density = " + appDisplayMetrics.density + ", landscape = " + landscape);
        if(noncompatDensity!=appDisplayMetrics.density){
            noncompatDensity=appDisplayMetrics.density;
            noncompatScaledDensity=appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks(){
                @Override
                public void onConfigurationChanged(Configuration newConfig){
                    if(newConfig!=null && newConfig.fontScale>0){
                        noncompatScaledDensity=application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {}
            });
        }

        // 以640宽度的设计稿为基准换算目标密度
        float referenceDensity = (float) Math.sqrt(1.700096E06) / 4.0F / 160.0F;
        // targetDensity works out to widthPixels * referenceDensity / 640, so a screen with twice
        // as many pixels gets twice the reference density.
        float screenWidth = appDisplayMetrics.widthPixels;
        float temp = 640.0F / referenceDensity;
        float targetDensity = screenWidth / temp;
        if(landscape)
            targetDensity = appDisplayMetrics.heightPixels / temp;
        // Scaled density is set equal to density, so the user's font scale does not enlarge text
        // in this activity.
        float targetScaledDensity=targetDensity;
        int targetDensityDpi=(int)(160*targetDensity);
        DisplayMetrics activityDisplayMetrics=activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density=targetDensity;
        activityDisplayMetrics.scaledDensity=targetScaledDensity;
        activityDisplayMetrics.densityDpi=targetDensityDpi;
        System.out.println("setCompatDensity sNoncompatDensity = " + noncompatDensity + " sNoncompatScaledDensity = " +
                noncompatScaledDensity + " targetScaleDensity = " + targetScaledDensity + " targetDensity = " + targetDensity);
    }
}
