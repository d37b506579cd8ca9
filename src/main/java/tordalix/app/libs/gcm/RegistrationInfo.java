/*
 * Plain name/value/type holder, plus a static entry point that starts GCM registration on a
 * background thread.
 */
package tordalix.app.libs.gcm;

import android.content.Context;

public class RegistrationInfo {
    public String name; 
    public String value;
    public String type;
    
    public RegistrationInfo() {

    }

    public RegistrationInfo(String name, String value, String type) {        
        this.name = name;
        this.value = value;
        this.type = type;         
    }
    
    /**
     * Returns at once. Each call starts another thread running a new RegisterTask, and no result
     * or error comes back to the caller.
     */
    public static void startRegistration(Context context) {
        Runnable runnable = new RegisterTask(context);
        new Thread(runnable).start();
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }
    
    public String getType() {
        return type;
    }
    
}
