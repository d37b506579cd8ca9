/*
 * Stores the download list string under one key in a private SharedPreferences file whose name is
 * given at construction, so different names keep separate lists. Each write uses commit, which
 * writes synchronously before returning.
 */
package com.brilavik.common.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavik.common.MzLog;

public class DownloadSharedList {
	
	private String saveFileName = "downloadsharedlist";
	
	/**
	 * DownloadSharedList 클레스의 생성자
	 * 
	 * @param context
	 * 
	 * @param saveFileName	저장될 파일 이름
	 */
	public DownloadSharedList(Context context	,String saveFileName){
		
		this.context = context;
		
		this.saveFileName = saveFileName;

		
		
	}
	
	private Context context;
	
	
	
	
	/**
	 * SharedPreferences 키
	 */
	public static final class KEY{
		public static final String DOWNLOADLIST = "downloadlist";
	}
	
	
	
	
	
	
	
	
	
	
	
	public String getDownload(){
		
		SharedPreferences prefs = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
		
		// Returns "" when no list has been saved.
		return prefs.getString(KEY.DOWNLOADLIST, "");
	}
	
	public void removeAllDownloadList(){
		
		SharedPreferences prefs = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in this preferences file, not just the list key;
		// removeDownloadList removes only that key.
		editor.clear();
		editor.commit();
		
		MzLog.filelog("문서파일 모두 제거");
		
	}
	
	public void removeDownloadList(){
		
		SharedPreferences prefs = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(KEY.DOWNLOADLIST);
		editor.commit();
		
		MzLog.filelog("문서파일 리스트 제거");
		
	}
	
	/**
	 * 
	 * SharedPreferencess 로 된 다운로드 리스트 문자열 저장
	 * 
	 * @param downloadlist
	 */
	public void saveDownload(String downloadlist){
		
		SharedPreferences prefs = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		// Overwrites the previous list string in full.
		editor.putString(KEY.DOWNLOADLIST, downloadlist);
		editor.commit();
		
		MzLog.filelog("문서파일 저장 : " + downloadlist);
		
	}
	
}
