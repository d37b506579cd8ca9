/*
 * Heuristics for telling whether the device is rooted. isRooted tries to start the su command. The
 * private helpers build candidate su and superuser file paths under the external storage directory
 * and report whether any of them exists as a regular file.
 */
package tordalix.app.libs.http;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class RootChecker {
    private static String suBinPath = "/system/bin/su";
    private static String suXBinPath = "/system/xbin/su";
    private static String superUserApkPath = "/system/app/SuperUser.apk";
    private static String superUserPackage = "com.noshufou.android.su";

    private static String cachedRootPath;

    private static boolean rootCheckDone;

    /**
     * Evaluated once at class load; the string concatenation turns the File into its path.
     */
    private static String externalStorageRoot = "" + Environment.getExternalStorageDirectory();

    /**
     * True whenever exec manages to start su, and false on any exception, such as su not being
     * found. The started process is not read or waited on.
     */
    public static boolean isRooted() {
        boolean isRootingFlag = false;

        try {
            Process pc = Runtime.getRuntime().exec("su");
            isRootingFlag = true;

        } catch (Exception e) {
            isRootingFlag = false;
        }
        Log.d("test", "isRootingFlag = " + isRootingFlag);
        return isRootingFlag;
    }
    
    /**
     * Null entries are skipped and directories do not count. An empty array or no match gives
     * false.
     */
    private static boolean anyFileExists(File... files) {
        boolean fileExists = false;
        
        for(File file:files) {
            if(file == null) {
                continue;
            }
            if(file.exists()) {
                if(file.isFile()) {
                    fileExists = true;
                    break;
                }
            }
        }
        
        return fileExists;
    }

    private static File[] getRootCandidateFiles(Context context) {
        String filesDirPath;
        filesDirPath = context.getFilesDir().getPath();
        // Cuts the files directory path at the package name, so /data/data/com.example.app/files
        // becomes /data/data/. If the package name is absent, the whole path is kept.
        int index = filesDirPath.indexOf(context.getPackageName());
        String trimmedFilesDirPath = filesDirPath.substring(0, index != -1 ? index : filesDirPath.length());

        String[] rootPaths;
        // Each candidate is prefixed with externalStorageRoot. The last one joins the trimmed
        // files path with superUserPackage.
        rootPaths = new String[]{
                externalStorageRoot + suBinPath,
                externalStorageRoot + suXBinPath,
                externalStorageRoot + superUserApkPath,
                externalStorageRoot + trimmedFilesDirPath + superUserPackage
        };

        File[] rootFiles = new File[rootPaths.length];
        for(int i=0; i < rootFiles.length; i++) {
            rootFiles[i] = new File(rootPaths[i]);
        }

        return rootFiles;
    }


}
