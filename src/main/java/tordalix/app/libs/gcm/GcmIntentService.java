/*
 * Handles GCM callbacks for the app, and only onMessage does anything. A push closes all the app's
 * activities through BaseActivity2.clearAllActivity when three things hold: it carries a "kill"
 * extra, a process of this package is running, and its "ver" number is above the installed
 * versionCode. The registration, unregistration and error callbacks are empty, so the registration
 * id is not kept here. The running check happens twice: first by process name in isAppRunning,
 * then inside onMessage by task or by process package list, depending on API level.
 */
package tordalix.app.libs.gcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import tordalix.app.libs.activity.BaseActivity2;

import java.util.Iterator;
import java.util.List;

public final class GcmIntentService extends GCMBaseIntentService {

    private GcmIntentService(String projectNumber) {
        super(projectNumber);
    }

    /**
     * Public no-argument constructor, needed because the system creates the service itself.
     */
    public GcmIntentService() {
        super();
    }

    /**
     * True when any running process has a name equal to this app's package name. Any exception
     * during the lookup is swallowed and leaves the result false.
     */
    private static boolean isAppRunning(final Context context) {
        boolean isAppRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();

            Iterator<ActivityManager.RunningAppProcessInfo> itr = list.iterator();

            while (itr.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = itr.next();
                if (info.processName.equals(context.getApplicationInfo().packageName) == true) {
                    isAppRunning = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        return isAppRunning;
    }

    @Override
    protected final void onRegistered(Context context, String registrationId) {
    }

    @Override
    protected final void onUnregistered(final Context context, String registrationId) {
    }

    @Override
    protected final void onMessage(final Context context, final Intent intent) {
        // Only GCM receive intents are handled and other actions fall through. A null action
        // throws here, because equals is called on it.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

            // The value of the "kill" extra is never read; only its presence matters, and only
            // while the app is running.
            if (isAppRunning(context) && intent.getExtras().getString("kill") != null) {
                
                // With no "ver" extra the string stays empty, so parseInt below throws
                // NumberFormatException and the catch turns the message into a no-op.
                String version = "";
                if(intent.hasExtra("ver")) {
                    version = intent.getExtras().getString("ver");
                }
                
                PackageManager packageManager = context.getPackageManager();

                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationInfo().packageName, 0);
                    Log.d("trace", "server version = " + version + "    app version = " + packageInfo.versionCode );
                    // The comparison is strictly greater: with ver "12" and versionCode 10 the
                    // activities are cleared, but with ver "10" nothing happens.
                    if (Integer.parseInt(version) > packageInfo.versionCode) {
                        // Below API 20 the first task whose top activity belongs to this package
                        // triggers one clear. From API 20 on, the process list is scanned instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1000);

                            Iterator<ActivityManager.RunningTaskInfo> itr = list.iterator();

                            while (itr.hasNext()) {
                                ActivityManager.RunningTaskInfo info = itr.next();
                                if (info.topActivity.getPackageName().toString().equals(context.getPackageName()) == true) {
                                    BaseActivity2.clearAllActivity();
                                    break;
                                }
                            }
                        } else {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                            Iterator<ActivityManager.RunningAppProcessInfo> processItr = processes.iterator();

                            while(processItr.hasNext()) {
                                ActivityManager.RunningAppProcessInfo process = processItr.next();
                                String[] packages = process.pkgList;
                                int count = packages.length;

                                // The break leaves only this inner loop, so clearAllActivity can
                                // run once for each process whose package list includes this
                                // package.
                                for(int index = 0; index < count; ++index) {
                                    String packageName = packages[index];
                                    if(packageName.equals(context.getPackageName())) {
                                        BaseActivity2.clearAllActivity();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                }



            }



        }
    }

    @Override
    protected final void onError(Context context, String errorId) {

    }

}
