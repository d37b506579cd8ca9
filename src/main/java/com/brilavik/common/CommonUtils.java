/*
 * Shared helpers: a lazily created common instance, a check that the app's assets hold a readable
 * mz.txt, and random UUID strings.
 */
package com.brilavik.common;

import android.content.Context;

import java.io.InputStream;
import java.util.UUID;

/**
 * <pre>
 * com.brilavik.common
 *    |_ CommonUtils.java
 * </pre>
 *
 * 공통사용 유틸 클래스
 *
 */
public class CommonUtils {
    private static CommonUtils instance = null;
    public CommonUtils(){}

    // assets 에 mz.txt 파일이 있어 읽을 수 있으면 true
    public boolean check( Context context ){
        boolean readable = false;
        try {
            // Returns true only if opening, reading and closing all succeed. A missing file or any
            // read error is swallowed and gives false.
            InputStream is = context.getAssets().open("mz.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            readable = true;
        } catch (Exception e) {

        }
        return readable;
    }


    public static CommonUtils getInstance(){
        // Built on the first call and reused afterwards. The public constructor still allows
        // separate instances.
        if(instance == null){
            instance = new CommonUtils();
        }
        return instance;
    }
    
    
    /**
    * <PRE>
    *
    * UUID 생성
    *
    * </PRE>
    *
    * @return 무작위 UUID 문자열
    */
    public String getUUIDKey(){
        return UUID.randomUUID().toString();
    }
}
