/*
 * Keeps an ordered list of downloaded-file records, newest first, saved as a JSON string in
 * SharedPreferences and checked against the files on disk. create() must run first: a worker
 * thread loads the stored list, then a Handler on the caller's Looper builds the DownloadThread.
 * That thread's ready callback runs endDateCheck, requsetSync, reset and request in that order.
 * request trims the list to the count limit and rejects expired entries, then either reuses a file
 * already on disk or downloads it and puts its record at index 0. Worker threads and Handler
 * callbacks both read and change the list, and most changes are saved back at once.
 */
package com.brilavik.common.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavik.common.MzLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DownloadListManger {
	
	public static final String VERSION = "0.1";
	
	/**
	 * Built only inside create's handler, so every method that calls it needs create to have
	 * finished.
	 */
	DownloadThread downloadThread;
	
	/**
	 * Index 0 holds the newest record: downloads are inserted there, and trimming removes from the
	 * tail.
	 */
	ArrayList<FileData> downloadlist;
	
	/**
	 * Set on create's worker thread; isEffecTimeOther and isResetTime use it directly.
	 */
	DownloadJson downloadJson;
	
	/**
	 * Also set on create's worker thread, so create must finish before any read or save goes
	 * through it.
	 */
	DownloadSharedList sharedList;
	
	
	Context context;
	
	/**
	 * 보관 가능 파일 갯수<br>
	 * 기본값 5개
	 */
	int saveLimitCount = 5;  // 개
	/**
	 * 보관 가능 시간 <br>
	 * 기본값 7일
	 */
	long resetTime = 7*24*60*60*1000; // in mills (1000mills : 1초), (1~7일 : 60초*60분*24시간*(1~7))
	
	
	// Sync 타이머 데이
	private int syncDay = 1;
	
	
	public DownloadListManger(Context context, boolean isFileLog){
		
		// Replaced in create by the list loaded from storage.
		downloadlist = new ArrayList<FileData>();
		
		
		// ISLOG is a static field, so this choice applies to MzLog across the process, and the
		// last manager constructed decides it.
		MzLog.ISLOG = isFileLog;
		
		setContext(context);
		
	}
	

	
	private Handler createHandler = new Handler(){
		
		public void dispatchMessage(android.os.Message msg) {
			
			
			
			
			super.dispatchMessage(msg);
		};
	};
	
	
	/**
	 * Logs every record with its index; fileDelete calls it after each removal.
	 */
	private void downloadlistDebug(){
		
		for(int i = 0 ; i < downloadlist.size() ; i++){
			
			FileData data  = downloadlist.get(i);
			
			MzLog.filelog(i +" : " +data.toString());
			
		}
		
	}
	
	
	/**
	 * 종료일이 없거나 지난 파일 삭제
	 */
	final void endDateCheck(){
		
		if(downloadlist != null){
			
			// Current time in millis, compared with end dates that are stored as millis strings.
			Long today = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
			
			
			// Walks by index so fileDelete can remove in place. The i-- makes the next pass
			// re-read the record that shifted into slot i. With records A(expired), B, C, A is
			// removed, B moves to 0 and is checked next instead of being skipped.
			for(int i = 0 ; i < downloadlist.size() ; i++){
				
				FileData data = downloadlist.get(i);
				
				// A record with no end date counts as expired and is removed.
				if(data.getEndDate() == null || "".equals(data.getEndDate())){
					
					MzLog.filelog("data.getEndDate() == null");
					
					fileDelete(i);
					
					i--;
					
				}else{
				
					Long endDate = Long.valueOf(data.getEndDate());
	
					// An end date of 0 means no end date, as in request.
					if(endDate != 0 && today > endDate){
						
						MzLog.filelog("today > endDate");
						
						fileDelete(i);
						
						i--;
					}
				
				}
			}
			
		}
		
		
	}
	
	
	/**
	 * 파일 삭제 작업
	 * @param i
	 */
	private void fileDelete(int i){
		
		
		// Removes the record, then its file, then saves the whole list, so each deletion costs one
		// SharedPreferences commit.
		FileData data = downloadlist.remove(i);
		
		MzLog.filelog("fileDelete : " +data.toString());
		
		downloadThread.removeFileFromDir(data.getFileName());
		
		downloadlistDebug();
		
		sharedList.saveDownload(downloadJson.make(downloadlist));
		
		
	}
	
	/**
	 * 리스트 저장 개수 초과 처리<br>
	 * (오래된 순으로 삭제)
	 * @param handler
	 */
	private void overDataRemove(final Handler handler){
		
		// Trimming runs on its own thread. The handler gets its message whether or not anything
		// was removed, so request always continues. Removing from the tail drops the oldest
		// records first.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Trims from the tail while the size is at or above the limit, to leave room for
				// the new entry, and saves the trimmed list. With limit 5 and 6 entries, two
				// passes leave 4.
				if(downloadlist.size() >= saveLimitCount){
					
					
					
					while(downloadlist.size() >= saveLimitCount){
						
						if(downloadlist.size() >= saveLimitCount){
							
							FileData data = downloadlist.remove(downloadlist.size() -1);
							
							String deleteFileName = data.getFileName();
							
							downloadThread.removeFileFromDir(deleteFileName);
							
						}
						
					}
					
					sharedList.saveDownload(downloadJson.make(downloadlist));
					
				}
				
				handler.sendEmptyMessage(0);
				
			}
		}).start();
		
	}
	
	

	/**
	 * 검색 리스트에서 다운로드 파일의 행 번호 값을 가져옴
	 * @param searchList
	 * @param fileName
	 * @return
	 */
	final int searchDataIndex(final ArrayList<FileData> searchList,String fileName){
		
		// Linear scan that returns the first matching index, or -1 when there is none; each
		// record's file name must be non-null because equals is called on it.
		int indexNum = -1;
		
		for(int i = 0 ; i < searchList.size() ; i++){
			
			if(searchList.get(i).getFileName().equals(fileName)){
				
				indexNum = i;
				
				break;
			}
			
			
		}
		
		return indexNum;
	}
	
	
	
	public void create(final String url,final FileData data,final DownloadResultListener listener,final String sharedFileName){
		
		// Handler() binds to the calling thread's Looper, so create must be called from a thread
		// that has one; the DownloadThread is then built back on that thread after loading.
		final Handler threadHandler = new Handler(){
			
			public void dispatchMessage(android.os.Message msg) {
				
				downloadThread = new DownloadThread(context, new Handler(), new DownloadThread.OnReadyCompleteListener() {
					
					@Override
					public void OnReady() {
						// Expired records go first, then untracked disk files are added, then the
						// reset check, then the request. reset's check runs on another thread, so
						// its result arrives after request has begun.
						endDateCheck();
						
						requsetSync();
						
						reset();
						
						request(url, data, listener);
						
						
						
					}
				});
									
					
				
				
				super.dispatchMessage(msg);
			};
		};
				
		
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				info();
				
				downloadJson = new DownloadJson(context);
				sharedList = new DownloadSharedList(context, sharedFileName);
				
				final String download = sharedList.getDownload();
				
				// Replaces the empty list made by the constructor with the stored one.
				downloadlist = downloadJson.get(download);
				
				
				threadHandler.sendEmptyMessage(0);
			}
		});
		
	
		
		t.start();
		
	}
	
	/**
	 * 
	 * 다운로드할 파일 이름 가져오기
	 * 
	 */
	public String downloadFileName(){
		return downloadThread.requestUrlForString().trim();
	}
	
	
	
	public Context getContext() {
		
		return context;
	}
	
	
	/**
	 * 다운로드 매니저 정보 반환<br>
	 * ( 버전, 데이터 보관 일수 )
	 */
	public void info(){
		
		MzLog.filelog("★☆★☆★☆★☆★☆★☆★☆★☆★☆★☆");
		MzLog.filelog("   다운로드 매니져 버젼: "+ VERSION);		
		MzLog.filelog("   리셋 시간 : (mills)" + resetTime);
		MzLog.filelog("   파일 최대 저장 개수: (ea)" + saveLimitCount);
		
		MzLog.filelog("★☆★☆★☆★☆★☆★☆★☆★☆★☆★☆");
		
		
	}
	
	/**
	 * 
	 * 리스트 가져오려는 시간과  저장된 리스트의 시간이 다른지 판별
	 * 
	 */
	public boolean isEffecTimeOther(){
		
		// Returns true when no time is stored (null, "", "0") or the stored minute matches the
		// current one. It returns false only when the minutes differ.
		boolean isEffec = true;
		
		final String download = sharedList.getDownload();
	
		final String modifiedTime = downloadJson.getModifiedTime(download);
		
		
		if(modifiedTime != null){
		if(!"".equals(modifiedTime)){
		if(!"0".equals(modifiedTime)){	
		
			
			int oldMinutes = downloadJson.requestMinute(modifiedTime);
			
			int newMinutes = downloadJson.requestMinute(downloadJson.modifideTime());
			
			
			if(Math.abs(newMinutes - oldMinutes) == 0){
				
				isEffec = true;
				
			}else{
				
				isEffec = false;
				
			}
			
		}
		}
		}
		
		
		return isEffec;
	
	}
	/**
	 * 
	 * 리셋 시간 
	 * 
	 * @param handler
	 */
	public void isResetTime(final Handler handler){
		
		// Reads the stored modification time on a worker thread and delivers the result to the
		// handler's thread as a Boolean in msg.obj.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				boolean isResetTime = false;
				
				
				String download = sharedList.getDownload();
				
				String modifiedTime = downloadJson.getModifiedDateMills(download);
				
				if(modifiedTime != null){
				if(!"".equals(modifiedTime)){
				if(!"0".equals(modifiedTime)){	
					
					Long modifiedMills = Long.valueOf(modifiedTime);
					
					Long currentTime = downloadJson.modifideMillis();
					
					
					
					// The default resetTime is 604,800,000 ms (7 days), which fits in an int. A
					// list saved 8 days ago gives 691,200,000 > limit, so the flag is set; with no
					// stored time it stays false.
					if((currentTime - modifiedMills) > resetTime){
						isResetTime = true;
					}
					
					
					
				}
				}
				}		
				
				
				Message msg = new Message();
				msg.obj = isResetTime;
				
				handler.sendMessage(msg);
				
				
			}
		}).start();
		
		
	}
	
	
/**
 * 다운로드 요청
 *  
 * @param url
 * @param data
 * @param listener
 */
	public void request(final String url,final FileData data,final DownloadResultListener listener){
		
		
		
		// 다운로드 할 정보 적용
		final DownloadData downloadReqeuestData = new DownloadData();
		downloadReqeuestData.setUrl(url);
		downloadReqeuestData.setFileName(data.getFileName());
		// The creation date is the current time in millis, as a string.
		downloadReqeuestData.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
		
		downloadThread.setData(downloadReqeuestData);
		
		
		// Every decision below runs only after trimming has finished.
		overDataRemove(new Handler(){
			@Override
			public void dispatchMessage(android.os.Message msg) {
				
				
				Long today = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
				
				MzLog.filelog(" today :" +today);
				
				
				// The end date must be a numeric millis string, and 0 means no end date. Unlike
				// endDateCheck, a value equal to today already counts as expired here.
				Long endDate = Long.valueOf(data.getEndDate());
				
				MzLog.filelog(" endDate :" +endDate);
				
				
				if(endDate != 0 && today >= endDate){	// 데이터가 오늘 날ㅉ 보다 작으면
					
					
					listener.downloadManager(DownloadThread.RESULT.OVERDATE);
					
					MzLog.filelog("   data enddate가 오늘보다 적음");
					
				}else{

				
				// (데이터가 오늘날짜 보다 크면..)
				downloadThread.exists(new Handler(){
					@Override
					public void dispatchMessage(android.os.Message msg) {
												
						// msg.obj carries the Boolean existence result from DownloadThread.exists.
						if((boolean)msg.obj){
							
							MzLog.filelog("   다운로드 파일 있음 / 다운로드 필요없음");
							
							listener.downloadManager(DownloadThread.RESULT.AREADY);
							
							
							Thread t1 = new Thread(new Runnable() {
								public void run() {
									
									int resultIndex = searchDataIndex(downloadlist, data.getFileName());    // 리스트안에 다운로드할 파일이름 (url 받아온것)과 리스트안에 파일있는지 검색

									
									MzLog.filelog("   이동 할 파일명 " +data.toString());
									MzLog.filelog("   파일 인덱스가 (" +resultIndex +" )");
									
									// The record moves to the front only when it is found past
									// index 0. At 0 it is already first, and at -1 it isn't
									// listed, so nothing changes and nothing is saved. The
									// caller's data object replaces the stored record.
									if(resultIndex > 0){
									
										downloadlist.remove(resultIndex);
										
										downloadlist.add(0, data);
										
										MzLog.filelog("   파일 존재하지만, 인덱스가 처리가 필요 ("+ resultIndex + "-->0 이동 )");
										
										
										
										sharedList.saveDownload(downloadJson.make(downloadlist));
										
										downloadThread.fileDebug("   ☆ 이동 후 파일리스트 : ");
										
									}
									
								};
							});
							t1.start();
							
						}else{
							
							MzLog.filelog("   다운로드 파일 없음/ 다운로드 시작");
							
							listener.downloadManager(DownloadThread.RESULT.DOWNLOAD);
							
							
							downloadThread.setListener(listener, new DownloadStateListener() {
								
								@Override
								public void downloadState(int downloadState) {
									
									switch (downloadState) {
									case DownloadThread.DOWNLOAD.FAIL:
										
										MzLog.filelog("   다운로드 파일 없음 다운로드 실패");
										
										break;
										
									case DownloadThread.DOWNLOAD.SUCCESS:
										
										MzLog.filelog("   다운로드 파일 없음 다운로드 완료");
										
										MzLog.filelog("   addFile--> : " + data.toString());
										
										
										Thread t1 = new Thread(new Runnable() {
											
											@Override
											public void run() {
												
												
												// The record is added only after a successful
												// download; a failure leaves the list unchanged.
												downloadlist.add(0, data);
												
												
												sharedList.saveDownload(downloadJson.make(downloadlist));
												
												
												downloadThread.fileDebug("   ☆ 추가 후 파일리스트 : ");
											}
										});
										t1.start();
										
										
										break;
									default:
										break;
									}
									
								}
							});
							
							downloadThread.start();
							
						}
						
						
						
						super.dispatchMessage(msg);
						
					};
					
				});
				
				}
				
				
			};
		});
		
		
	}
	
	/**
	 * 다운로드 취소
	 */	
	public void requestCancel(){
		
		// Does nothing until create has built the thread.
		if(downloadThread != null){
			
			downloadThread.requestCancel();
			
		}
		
	}
	

	/**
	 * DownloadList 의 갯수를 정한다.   ( ◀ 다운로드 파일 리스트 (FileData 의 ArrayList)) 
	 */
	public void setTime(int limitCount) {
		
		// Sets the maximum record count, not a time; zero or negative values are ignored and the
		// previous limit kept.
		if(limitCount > 0){
			this.saveLimitCount = limitCount;
		}
		
		
	}
	
	
	/**
	 * 저장된 리스트와 디렉토리 파일이 맞지 않으면 디렉토리 파일을 리스트에 추가하고 저장
	 */
	public void requsetSync(){
		
		boolean isSyncPass = syncCheckFiletoList();
		
		
		// The sync work runs only when syncCheckFiletoList reports a mismatch.
		if(!isSyncPass){
			
				MzLog.filelog("   저장 파일 리스트와 실제 리스트가 싱크가 안맞아 싱크 작업 시작");
			
				ArrayList<String> list = downloadThread.getList();	// 디렉토리 파일 리스트 업 
				
				
				// (처음 다운로드 받은 시간을 startDate 로 처리)
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				long startDate = calendar.getTimeInMillis();
				
				calendar.setTime(new Date());
				// Added records run from now to syncDay (1) calendar day later: one synced now
				// expires tomorrow at the same clock time, and endDateCheck then removes it.
				calendar.add(Calendar.DAY_OF_YEAR, syncDay);
				long endDate = calendar.getTimeInMillis();
				
				MzLog.d("endDate : " + endDate);
				
				// DownlodFileList 추가 (files already listed are kept as they are)
				for(int i = 0 ; i < list.size() ; i++){
					
					// Files already listed are skipped. New ones are appended at the tail, so
					// trimming removes them before any downloaded record.
					if(searchDataIndex(downloadlist, list.get(i)) >= 0){
						continue;
					}
					
					FileData data = new FileData();
					data.setFileName(list.get(i));
					
					data.setStartDate(String.valueOf(startDate));
					data.setEndDate(String.valueOf(endDate));
					
					downloadlist.add(data);
					
				}
				
				// Saves even when no record was appended.
				sharedList.saveDownload(downloadJson.make(downloadlist));
				
				
				
		}
		
		
	}
	
	
	public void reset(){
		
		
		isResetTime(new Handler(){
			
			public void dispatchMessage(android.os.Message msg) {
				
				if((Boolean)msg.obj){
				
					// If create has not built downloadThread yet, a reset that is due is skipped.
					if(downloadThread != null){
						
						MzLog.filelog("   리셋 적용!");
					
						
						// Deletes all files, then empties the list and clears every key in this
						// prefs file, not only the list.
						downloadThread.removeFileAllFromDirInThread(new Handler(){

							@Override
							public void dispatchMessage(Message msg) {
								
								MzLog.filelog("   리셋 완료");
								
								downloadlist.clear();
								
								sharedList.removeAllDownloadList();
								
							}
							
						});
						
						
					}
					
					
				}
				super.dispatchMessage(msg);
				
			};
			
		});
		
	}
	
	
	public void setContext(Context context){
	
		this.context = context;
		
	}
	
	
	/**
	 * 저장 파일 리스트와 실제 리스트 파일의  같은지 확인 
	 * @return
	 */
	public boolean syncCheckFiletoList(){
		
		// Sync means the counts are equal and every file on disk is found in the list. With 3
		// records and 3 files, one file not listed gives count 2, so the result is false. With
		// different counts the loop is skipped and false is returned.
		boolean isSync = false;
		
		int downloadListSize = downloadThread.downloadListSize();
		
		int count = 0;
		
		if(downloadlist.size() == downloadListSize){
		
			ArrayList<String> list = downloadThread.getList();
			
			for(int i = 0 ; i < list.size(); i++){
				
				String fileName = list.get(i);
				
				int resultIndex = searchDataIndex(downloadlist, fileName);
				
				// Because the sizes are equal here, any index that is found is already below
				// downloadListSize.
				if(resultIndex >= 0 && resultIndex < downloadListSize){
					
					count++;
					
				}
				
			}
			
			if(count == downloadListSize){
				
				isSync = true;
				
			}else{
				
				isSync = false;
				
			}
			
			
			
			if(isSync){
				
				MzLog.filelog("★파일리스트와 저장소 리스트 개수 및 파일 데이타 동일");
				
			}else{
				
				MzLog.filelog("★파일리스트와 저장소 리스트 개수 및 파일 데이타 차이가 남");
				
			}
			
			MzLog.v("★파일리스트와 저장소 리스트 개수 확인 : " + count);
			
		}
		
		return isSync;
	}
	
	
	
}
