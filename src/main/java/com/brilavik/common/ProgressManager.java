/*
 * Manages one shared ProgressBar centred in a RelativeLayout. create builds the bar, attaches it
 * and remembers that layout; show and hide toggle its visibility; destroy detaches it. show and
 * hide act only while the bar is still a child of the remembered layout, so they do nothing before
 * create or after destroy.
 */
package com.brilavik.common;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * <pre>
 * com.brilavik.common
 *    |_ ProgressManager.java
 * </pre>
 *
 * Progress 매니저 클래스
 *
 */
public class ProgressManager {
    private static ProgressManager instance = null;
    private ProgressBar progressBar = null;
    private RelativeLayout root;
    public static ProgressManager getInstance(){
        if(instance == null){
            instance = new ProgressManager();
        }
        return instance;
    }
    

    //ProgressBar 를 생성하여 root 에 추가
    public void create(Context c, RelativeLayout root){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Each call builds a new bar and replaces the stored reference, so only the bar from the
        // latest create is shown, hidden or removed.
        progressBar = new ProgressBar(c);
        progressBar.setLayoutParams(params);
        if(progressBar!=null&&progressBar.getParent()!=root){
            root.addView(progressBar);
            this.root = root;
        }
    }
    public void destroy(Context c, RelativeLayout root){
        if(progressBar!=null&&progressBar.getParent()==root){
            // The fields are left set, so afterwards show and hide find the bar without its saved
            // parent and do nothing until create runs again.
            root.removeView(progressBar);
        }
    }
    
    public void hide(){
        if(progressBar!=null&&progressBar.getParent()==root){
            if(progressBar.getVisibility() == View.VISIBLE){
                // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    public void show(){

        if(progressBar!=null&&progressBar.getParent()==root){
            if(progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE){
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
