/*
 * Plain holder for one download entry: a URL, a file name and a creation date, all strings that
 * start empty rather than null. toString prints the three values on separate lines inside a
 * "DownloadData={...}" block for logging.
 */
package com.brilavik.common.downloadmanager;

/**
 * <pre>
 * com.brilavik.common.downloadmanager
 *    |_ DownloadData.java
 * </pre>
 *
 * 파일다운로드 모델
 *
 */
public class DownloadData {
    private String url = "";
    private String fileName = "";
    private String createDate = "";

    public DownloadData () {}

    /**
     * Goes through the setters, so whatever is passed is stored, including null.
     */
    public DownloadData (String url, String fileName, String createDate) {
        this.setUrl(url);
        this.setFileName(fileName);
        this.setCreateDate(createDate);
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DownloadData={\n");
        sb.append("url : " + this.url +"\n");
        sb.append("fileName : " + this.fileName +"\n");
        sb.append("createDate : " + this.createDate +"\n");
        sb.append("}\n");
        return sb.toString();
    }

}
