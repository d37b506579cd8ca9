/*
 * Holds fixed SDK identification values, set once in a static initializer, plus an optional
 * per-instance Key that is passed to the constructor and returned by getKey().
 */
package tordalix.app.libs;

import java.security.Key;

public class SdkInfo {
    private static String libraryPackage;
    private static String buildType;
    private static String extraTag;
    private static int sdkRevision;
    private static String sdkVersion;
    private static boolean initialized;
    
    /**
     * Null when built with the no-argument constructor; because the field is public, it can also
     * be reassigned directly.
     */
    public Key key;
    
    static {
        SdkInfo.libraryPackage = "tordalix.app.libs";
        SdkInfo.buildType = "release";
        SdkInfo.extraTag = "";
        SdkInfo.sdkRevision = 27;
        SdkInfo.sdkVersion = "1.1.7";
    }
    
    public SdkInfo() {
        super();

    }
        
    public SdkInfo( Key key ) {
    	this.key = key;
    }
    
    public Key getKey() {
    	return this.key;
    }

}
