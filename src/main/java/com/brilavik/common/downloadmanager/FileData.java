/*
 * Holds a file name and start and end date strings, all defaulting to empty. The end date is
 * right-padded with zeros to 13 characters on every set, and toString gives a multi-line dump of
 * the three fields.
 */
package com.brilavik.common.downloadmanager;

public class FileData {
	private String fileName = "";
	private String startDate = "";
	private String endDate = "";
	public FileData() {
	}
	/**
	 * @param ignored : 사용하지 않음
	 * @param fileName : 파일이름
	 * @param startDate : 시작일
	 * @param endDate : 종료일
	 */
	public FileData(String ignored, String fileName, String startDate, String endDate) {
		// The first argument is dropped, and the end date goes through setEndDate, so it is padded
		// too.
		setFileName(fileName);
		setStartDate(startDate);
		setEndDate(endDate);
	}
	/**
	 * 
	 * @return 0000000000000
	 */
	public String getEndDate() {
		return endDate;
	}
	/**
	 * 
	 * @return 파일이름
	 */
	public String getFileName() {
		return fileName;
	}
	public String getStartDate() {
		return startDate;
	}
	/**
	 * 
	 * @param endDate : 400이면 4000000000000이 된다.
	 */
	public void setEndDate(String endDate) {
		// The loop runs 13 minus the length times: "12" gets 11 zeros to reach 13 characters,
		// while an empty string or one of 13 or more characters is stored unchanged; null throws
		// NullPointerException here.
		int num = endDate.length();
		if(num > 0){
			for(int i = 13 - num ; --i >= 0;){
				endDate += "0";
			}
		}
		this.endDate = endDate;
	}
	/**
	 * 
	 * @param fileName : 파일이름
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("FileData={\n");
		sb.append("fileName : "+fileName+"\n");
		sb.append("startDate : "+startDate+"\n");
		sb.append("endDate : "+endDate+"\n");
		sb.append("}\n");
		return sb.toString();
		
	}
}
