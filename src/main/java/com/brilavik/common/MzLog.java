/*
 * Wraps android.util.Log with a single tag and adds a prefix naming the calling file, method and
 * line. Every method does nothing while the static ISLOG flag is false, which is its default.
 */
package com.brilavik.common;

import android.util.Log;

/**
*
* application logcat
*
*/
public class MzLog {
	
	
	/**
	 * Public and mutable: setting it to true at runtime turns on every MzLog method.
	 */
	public static boolean ISLOG = false;
	private static final boolean ISFILEPOSITION = true;
	private static final String TAG = "MZ";
	
	private static String buildLogInfo() {
        StackTraceElement caller = null;
        final StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // On Android the trace begins with two frames used to fetch it, so index 4 skips those,
        // buildLogInfo and the public log method, and lands on the code that called MzLog. Any
        // extra wrapper layer shifts this to the wrong frame. Example prefix: "[ Sample.java /
        // onClick / 42 ] ".
        caller = stacks[4];

        return "[ " + caller.getFileName() + " / " + caller.getMethodName() + " / " + caller.getLineNumber() + " ] ";
    }
    
    public final static void datalog(String log){
        if(ISLOG){
        	Log.d( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
        }
    }
    
    public final static void filelog(String log){
    	if(ISLOG){
    		Log.d( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
    	}
	}

    public final static void ntlog(String log){
        if(ISLOG){
            Log.d( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
        }
    }
	
	public final static void i(String log){
		if(ISLOG){
			Log.i( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
		}
	}
	
	public final static void v(String log){
		if(ISLOG){
			Log.v( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
		}
	}
	
	public final static void d(String log){
		if(ISLOG){
			Log.d( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
		}
	}
	
	public final static void w(String log){
		if(ISLOG){
			Log.w( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
		}
	}
	
	public final static void e(String log){
		if(ISLOG){
			Log.e( TAG, "\n-->("+buildLogInfo()+")<--\n\n" + log);
		}
	}
}
