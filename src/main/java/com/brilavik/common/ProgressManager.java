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
    private ProgressBar pr = null;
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
        pr = new ProgressBar(c);
        pr.setLayoutParams(params);
        if(pr!=null&&pr.getParent()!=root){
            root.addView(pr);
            this.root = root;
        }
    }
    public void destroy(Context c, RelativeLayout root){
        if(pr!=null&&pr.getParent()==root){
            root.removeView(pr);
        }
    }
    
    public void hide(){
        if(pr!=null&&pr.getParent()==root){
            if(pr.getVisibility() == View.VISIBLE){
                pr.setVisibility(View.GONE);
            }
        }
    }
    public void show(){

        if(pr!=null&&pr.getParent()==root){
            if(pr.getVisibility() == View.GONE || pr.getVisibility() == View.INVISIBLE){
                pr.setVisibility(View.VISIBLE);
            }
        }
    }
}
