/*
 * Downloads one URL into a private folder under the app's files directory and reports the outcome,
 * and also lists, checks and deletes files in that folder. Construction starts a background thread
 * that creates the folder and then posts OnReady to the main handler. The folder fields are null
 * until that thread has run, so path, list and download calls belong after OnReady. run streams
 * the reply into a file named by the DownloadData. Every outcome is posted through the main
 * handler, as a RESULT code to the result listener and a DOWNLOAD code to the state listener.
 */
package com.brilavik.common.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadThread extends Thread{
	/**
	 * Codes handed to DownloadStateListener.downloadState; every failure path in run sends FAIL.
	 */
	public static final class DOWNLOAD{
		public static final int SUCCESS = 0;
		public static final int FAIL = 1;
	}

	/**
	 * Codes handed to DownloadResultListener.downloadResult; run sends only SUCCESS, NETWORK,
	 * TIMEOUT and OTHEREXCEPTION.
	 */
	public static final class RESULT{
		public static final int SUCCESS = 0;
		public static final int NETWORK = 1;
		public static final int TIMEOUT = 2;
		public static final int OTHEREXCEPTION = 3;
		public static final int DOWNLOAD = 4;
		public static final int AREADY = 5;
		public static final int OVERDATE = 6;
	}
	private Context context;
	/**
	 * Volatile because requestCancel writes it from another thread while the read loop in run
	 * polls it.
	 */
	private volatile boolean isRunning = true;
	private DownloadData data;
	private Handler mainHandler = null;
	private DownloadResultListener listener = null;
	private DownloadStateListener stateListener = null;
	private static final int CONNECTIONTIMEOUT = 3000;
	File movielistfolder;
	String folderName = "adDownloadlist" ;
	/**
	 * Set together with movielistfolder by the folder thread started in the constructor; both stay
	 * null until that thread has run.
	 */
	String folderPath ;
	public interface OnReadyCompleteListener {
		public void OnReady();
	}
	public DownloadThread(Context _context , Handler _mainHandler , OnReadyCompleteListener _listener) {
		init(_context, _mainHandler, _listener);

	}
	public DownloadThread( Context _context , DownloadData _data , Handler _mainHandler ,OnReadyCompleteListener _listener)  {
		init(_context, _mainHandler, _listener);
		setData(_data);

	}
	/**
	 * The handler is stored before makeFodeler starts its thread, since that thread posts OnReady
	 * through getMainHandler.
	 */
	private void init( Context _context , Handler _mainHandler ,OnReadyCompleteListener _listener){
		setContext(_context);
		setMainHandler(_mainHandler);
		makeFodeler(_listener);
		isRunning = true;
	}

	public void fileDebug(String msg){
		// The folder listing is only walked when logging is on.
		if(MzLog.ISLOG){
			MzLog.i(msg);
			int num = 0 ;
			for (String file : movielistfolder.list()) {
				MzLog.filelog("   ★ "+ num + " : " +file);
				num++;
			}
		}
	}

	private void makeFodeler(final OnReadyCompleteListener listener){
		new Thread( new Runnable() {
			@Override
			public void run() {
				folderPath = getContext().getFilesDir().getAbsolutePath()+ "/" + folderName;
				movielistfolder = new File(folderPath);
				if(!movielistfolder.exists()){
					movielistfolder.mkdirs();
				}
				// Posted so OnReady runs on the handler's thread, after the folder exists.
				getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						listener.OnReady();
					}
				});
			}
		}).start();

	}
	public void requestCancel(){
		isRunning = false;
	}
	/**
	 * Uses folderPath rather than movielistfolder, but both name the same folder once the folder
	 * thread has finished.
	 */
	public File requestUrlForFile(){
		return resolveInFolder(new File(folderPath) , getData().getFileName());
	}
	public File makeUrlForFile(String fileName)	{
		return resolveInFolder(movielistfolder , fileName);
	}

	public String requestUrlForString(){
		resolveInFolder(movielistfolder , getData().getFileName());
		// The resolveInFolder call only validates the name; the returned string is built
		// separately and is not canonical.
		return movielistfolder + "/" + getData().getFileName();
	}
	public String makeUrlForString(String fileName)	{
		resolveInFolder(movielistfolder , fileName);
		return movielistfolder + "/" + fileName ;
	}

	/**
	 * Accepts a name only if its canonical path lies strictly inside base. For example,
	 * "movie.mp4" gives base/movie.mp4, while "../x" resolves beside base and "." resolves to base
	 * itself, so both throw IllegalArgumentException, as does any IOException from canonicalizing.
	 */
	private File resolveInFolder(File base , String fileName) {
		File file = new File(base , fileName);
		try {
			String basePath = base.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			// fall through
		}
		throw new IllegalArgumentException("invalid file name: " + fileName);
	}

	/**
	 * Checks on a new thread and sends a Message whose obj is a Boolean; a name rejected by
	 * resolveInFolder is reported as false.
	 */
	public void exists(final Handler handler){
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean fileExists;
				try {
					fileExists = requestUrlForFile().exists();
				} catch (IllegalArgumentException e) {
					fileExists = false;
				}
				Message msg = new Message();
				msg.obj = fileExists;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void run() {
		if(MZUtils.networkCheck(context)){
			HttpURLConnection conn = null;
			File downloadFile = null;
			try {
				URL url = new URL(getData().getUrl());
				conn = (HttpURLConnection) url.openConnection(); 
				// connect and read timeouts
				conn.setConnectTimeout(CONNECTIONTIMEOUT);
				conn.setReadTimeout(CONNECTIONTIMEOUT);

				// A fixed buffer: the content length is -1 for a chunked reply and 0 for an empty one.
				byte[] buffer = new byte[4096];
				InputStream inputStream = conn.getInputStream();
				downloadFile = requestUrlForFile();
				FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
				int readCount = -1;
				// read runs before isRunning is tested, so after a cancel one more chunk may be
				// read, but it is never written.
				while ((readCount = inputStream.read(buffer)) != -1 && isRunning) {
					fileOutputStream.write(buffer, 0, readCount);
				}
				inputStream.close();
				fileOutputStream.close();
				conn.disconnect();
				// A cancelled download fails like any other, and its partial file is removed below.
				if(!isRunning){
					throw new IOException("download cancelled");
				}
				sendResult(RESULT.SUCCESS);
				sendstate(DOWNLOAD.SUCCESS);
				MzLog.ntlog("SUCCESS");
			} catch (SocketTimeoutException e) {
				MzLog.ntlog("TIMEOUT");
				if(downloadFile != null){
					downloadFile.delete();
				}
				sendResult(RESULT.TIMEOUT);
				sendstate(DOWNLOAD.FAIL);
			} catch (Exception e) {
				MzLog.ntlog("OTHEREXCEPTION");
				if(downloadFile != null){
					downloadFile.delete();
				}
				sendResult(RESULT.OTHEREXCEPTION);
				sendstate(DOWNLOAD.FAIL);
			} finally{
				if (conn != null) {
					conn.disconnect();
				}
			}
		}else{
			MzLog.ntlog("네트워크 에러");
			sendResult(RESULT.NETWORK);
			sendstate(DOWNLOAD.FAIL);
		}
	}
	/**
	 * Posts to the main handler so the listener runs on that handler's thread. A missing listener
	 * or handler throws, and sendResult prints and drops that exception, so the outcome is lost.
	 */
	private void resultListener(final int type) throws Exception{
		if(getListener() == null){
			throw new Exception("do connect DownloadResultListener!");
		}
		if(getMainHandler() == null){
			throw new Exception("do connect MainHandler!");
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				getListener().downloadResult(type);
			}
		});
	}

	private void sendResult(int type){
		try {
			resultListener(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void sendstate(int type){
		try {
			stateListener(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * @return the data
	 */
	public DownloadData getData() {
		return data;
	}
	/**
	 * @return the listener
	 */
	public DownloadResultListener getListener() {
		return listener;
	}
	/**
	 * @return the stateListener
	 */
	public DownloadStateListener getStateListener() {
		return stateListener;
	}
	/**
	 * @return the mainHandler
	 */
	public Handler getMainHandler() {
		return mainHandler;
	}
	public void setListener(DownloadResultListener _listener , DownloadStateListener _stateListener) {
		this.listener = _listener;
		this.stateListener = _stateListener;
	}
	/**
	 * Works like resultListener but for the state listener, and sendstate swallows its exceptions
	 * the same way.
	 */
	private void stateListener(final int type) throws Exception{
		if(getStateListener() == null){
			throw new Exception("do connect DownloadStateListener!");
		}
		if(getMainHandler() == null){
			throw new Exception("do connect MainHandler!");
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				getStateListener().downloadState(type);
			}
		});
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(DownloadData data) {
		this.data = data;
	}
	/**
	 * @param mainHandler the mainHandler to set
	 */
	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}
	public void removeFileFromDir(String fileName){
		MzLog.filelog("★☆★☆★☆★☆★☆★☆★☆★☆★☆★☆");
		fileDebug("   ☆ remove before : ");
		// Resolved through resolveInFolder, so a name outside the folder throws before anything is
		// deleted.
		makeUrlForFile(fileName).delete();
		MzLog.filelog("   removeFile--> : "+ fileName);
		fileDebug("   ☆ remove after : ");

		MzLog.filelog("★☆★☆★☆★☆★☆★☆★☆★☆★☆★☆");
	}
	public ArrayList<String> getList(){
		ArrayList<String> values = new ArrayList<String>();
		// Copies the names into a new list, so changes to it do not touch the folder.
		for (String string : movielistfolder.list()) {
			values.add(string);
		}
		return values;
	}
	public int downloadListSize(){
		// Gives 0 while the folder thread has not yet set movielistfolder.
		return (movielistfolder!=null)?movielistfolder.list().length:0;
	}
	/**
	 * Deletes each entry on a new thread, then sends an empty message with what 0 to the handler
	 * before logging the remaining listing.
	 */
	public void removeFileAllFromDirInThread(final Handler handler){
		new Thread( new Runnable() {
			@Override
			public void run() {
				for (String file : movielistfolder.list()) {
					makeUrlForFile(file).delete();
				}
				handler.sendEmptyMessage(0);
				fileDebug("   ☆  removeFileAllFromDirInThread : ");
			}
		}).start();
	}

}
