/*
 * Keeps one changeable error code for each ad slot id and turns a code into a readable name.
 * getInstance returns the same object for a slot id until removeInstance drops it. Code that
 * records a failure with setErrorCode and code that later reads getErrorCode, such as
 * AdResponseTask, therefore share the value without passing it around. Codes 0 to 11 have names,
 * and any other code reads as AD_UNKNOWN_ERROR.
 */
package kr.co.lanleno.dmpcontrol;

import java.util.HashMap;

/**
 * 
 * 광고를 요청시 발생하는 에러를 처리하는 클래스
 * 
 */
public final class AdErrorStatus {
    /**
     * It has no initializer, so it holds the int default 0, which errorName and toString call
     * AD_OK.
     */
    private static int CODE_OK;
    private static int CODE_SERVER_DB_ERROR  = 1;
    private static int CODE_IMAGE_TRANS_ERROR = 2;
    private static int CODE_INVALID_FORMAT   = 3;
    private static int CODE_NOT_SUPPORT_IMAGE   = 4;
    private static int CODE_NETWORK_ERROR    = 5;
    private static int CODE_REQUESTING       = 6;
    private static int CODE_INVALID_FORMAT_2 = 7;
    private static int CODE_UNKNOWN_ERROR    = 8;
    private static int CODE_REQUESTING_2     = 9;
    private static int CODE_DELIVERY_SERVER_ERROR = 10;
    private static int CODE_SLOT_OR_OS_ERROR = 11;
    private static int CODE_RESERVED         = 20;

    /**
     * The registry is keyed by slot id. HashMap accepts a null key, so a null slot id gets its own
     * entry.
     */
    private static HashMap<String, AdErrorStatus> instances = new HashMap<String, AdErrorStatus>();
    /**
     * Starts at 0, so a fresh instance reads as AD_OK until setErrorCode changes it.
     */
    private int errorCode = 0;

    /**
     * Synchronized so that two threads asking for a new slot at once cannot each create and store
     * an instance, which would split one slot's error code across two objects.
     */
    public static synchronized AdErrorStatus getInstance(String slotId){
    	AdErrorStatus instance = instances.get(slotId);
    	if(instance==null){
    		instance = new AdErrorStatus();
    		instances.put(slotId, instance);
    	}
    	return instance;
    }
    
    /**
     * Codes 3 and 7 both give AD_INVALID_FORMAT, and codes 6 and 9 both give AD_REQUESTING, so a
     * name does not always map back to one code.
     */
    private static String errorName(int errorCode) {
    	String errorName = "AD_UNKNOWN_ERROR";
    	switch (errorCode) {
		case 0:
			errorName = "AD_OK";
			break;
		case 1:
			errorName = "AD_SERVER_DB_ERROR";
			break;
		case 2:
			errorName = "AD_IMAGE_TRANS_ERROR";
			break;
		case 3:
			errorName = "AD_INVALID_FORMAT";
			break;
		case 4:
			errorName = "AD_NOT_SUPPORT_IMAGE";
			break;
		case 5:
			errorName = "AD_NETWORK_ERROR";
			break;
		case 6:
			errorName = "AD_REQUESTING";
			break;
		case 7:
			errorName = "AD_INVALID_FORMAT";
			break;
		case 8:
			errorName = "AD_UNKNOWN_ERROR";
			break;
		case 9:
			errorName = "AD_REQUESTING";
			break;
		case 10:
			errorName = "AD_DELIVERY_SERVER_ERROR";
			break;
		case 11:
			errorName = "AD_SLOT_OR_OS_ERROR";
			break;
		default:
			errorName = "AD_UNKNOWN_ERROR";
    		break;
		}
    	return errorName;
    }
    
    /**
     * After removal, the next getInstance for the same slot builds a new object whose code is back
     * to 0.
     */
    public static void removeInstance(String slotId){
    	if(instances!=null){
    		instances.remove(slotId);
    	}
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final String toString() {
        // No default branch is needed here. Any code outside 0 to 11, such as 20 or -1, keeps this
        // starting value.
        String error = "AD_UNKNOWN_ERROR";

        switch(errorCode) {
            case 0:
                error = "AD_OK";
                break;
            case 1:
                error = "AD_SERVER_DB_ERROR";
                break;
            case 2:
                error = "AD_IMAGE_TRANS_ERROR";
                break;
            case 3:
                error = "AD_INVALID_FORMAT";
                break;
            case 4:
                error = "AD_NOT_SUPPORT_IMAGE";
                break;
            case 5:
                error = "AD_NETWORK_ERROR";
                break;
            case 6:
                error = "AD_REQUESTING";
                break;
            case 7:
                error = "AD_INVALID_FORMAT";
                break;
            case 8:
                error = "AD_UNKNOWN_ERROR";
                break;
            case 9:
                error = "AD_REQUESTING";
                break;
            case 10:
                error = "AD_DELIVERY_SERVER_ERROR";
                break;
            case 11:
                error = "AD_SLOT_OR_OS_ERROR";
                break;
        }

        return error;
    }
}
