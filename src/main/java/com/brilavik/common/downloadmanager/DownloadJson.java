/*
 * Converts a list of FileData entries to and from JSON text and builds the timestamps stored with
 * it. make writes a "downloadlist" array of filename, fileStartDate and fileEndDate objects, plus
 * the save date, save time and epoch millis. get reads the list back, and getModifiedDateMills and
 * getModifiedTime read the stored stamps. Dates and times put "^" between their fields, and
 * requestMinute splits such a time to read its middle field.
 */
package com.brilavik.common.downloadmanager;

import android.content.Context;

import com.brilavik.common.MzLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJson {

    public final static class KEY {
        //다운로드리스트
        public final static String DOWNLOADLIST = "downloadlist";
        //파일명
        public final static String FILENAME = "filename";
        //파일다운로드 시작날자
        public final static String FILESTARTDATE = "fileStartDate";
        //파일다운로드 종료날자
        public final static String FILEENDDATE = "fileEndDate";
        //저장시점 date
        public final static String MODIFIEDDATE = "modifieddate";
        //저장시점 time
        public final static String MODIFIEDTIME = "modifiedtime";
        public final static String MODIFIEDMILLIS = "modifiedmillis";
        public static final String ENDTIME = "endtime";
    }

    public final static String DATEGUBUN = "^";
    private Context context;

    public DownloadJson(Context con){
        setContext(con);
    }

    /**
     * json 으로 다운로드 리스트 가져오기
     * @param json
     * @return
     */
    public ArrayList<FileData> get(String json){
        ArrayList<FileData> list = new ArrayList<FileData>();
        // Null or empty input gives an empty list, never null.
        if(json == null || "".equals(json)){ return list; }
        try {
            JSONObject jo = new JSONObject(json);
            // A missing "downloadlist", or an entry lacking any of the three keys, throws
            // JSONException, which is caught below. Entries added before the failure are kept, so
            // the result may be partial.
            JSONArray jsonArray = jo.getJSONArray(DownloadJson.KEY.DOWNLOADLIST);
            int len = jsonArray.length();

            for(int i = 0 ; i < len ; i++){
                JSONObject po = jsonArray.getJSONObject(i);
                FileData fd = new FileData();
                fd.setFileName(po.getString(KEY.FILENAME));
                fd.setStartDate(po.getString(KEY.FILESTARTDATE));
                fd.setEndDate(po.getString(KEY.FILEENDDATE));
                list.add(fd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 다운로드 파일명 리스트를 json 으로 생성하기
     * @param downfilelist
     * @return
     */
    public String make(ArrayList<FileData> downfilelist){
        String json = "";

        // A null or empty list yields "" rather than a JSON object holding an empty array.
        if(downfilelist != null && downfilelist.size() > 0){
            JSONObject jo = null;
            JSONArray jsonArray = null;
            JSONObject po = null;
            try {
                jo = new JSONObject();
                jsonArray = new JSONArray();


                for(int i = 0; i < downfilelist.size(); i++){
                    FileData fd = downfilelist.get(i);

                    po = new JSONObject();
                    po.put(KEY.FILENAME, fd.getFileName());
                    po.put(KEY.FILESTARTDATE, fd.getStartDate());
                    po.put(KEY.FILEENDDATE, fd.getEndDate());
                    jsonArray.put(po);
                }


                jo.put(KEY.DOWNLOADLIST, jsonArray);
                // Date is stored as yyyy^MM^dd, time as HH^mm^ss, and millis as a JSON number.
                jo.put(KEY.MODIFIEDDATE, modifideDate());
                jo.put(KEY.MODIFIEDTIME, modifideTime());
                jo.put(KEY.MODIFIEDMILLIS, modifideMillis());

                json = jo.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Printed only when MzLog.ISLOG is true.
        MzLog.filelog("JSON : "+json);
        return json;
    }

    /**
     * 파일 리스트 작성 일자 yyyy^MM^dd 형식으로 변환
     * @return
     */
    public String modifideDate(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy"+DATEGUBUN+"MM"+DATEGUBUN+"dd", Locale.getDefault());
        return df.format(cal.getTime());
    }


    /**
     * 파일안의 modifideMillis 구하기
     * @param json
     * @return
     */
    public String getModifiedDateMills(String json){
        String result = "0";
        // Null, empty or unparsable input and a missing key all give "0". Android's getString
        // converts the stored number into its decimal text.
        if(json == null || "".equals(json)){ return result; }
        JSONObject job = null;

        try {
            job = new JSONObject( json );
            result = job.getString( KEY.MODIFIEDMILLIS );
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 파일안의 modifideTime 구하기
     * @param json
     * @return
     */
    public String getModifiedTime(String json){
        // There is no empty check here; "" fails to parse and falls to the catch, giving "0".
        String result = "0";
        JSONObject job = null;

        try {
            job = new JSONObject( json );
            result = job.getString( KEY.MODIFIEDTIME );
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ^ 로 구분된 문자열의 두 번째 값을 int 형 타입으로 구하기
     * @param time
     * @return
     */
    public int requestMinute(String time){
        // The separator is escaped because a bare '^' in a regex matches the start of input.
        // Example: "14^05^30" splits into three parts and returns 5. "14" or "14^" returns 0, and
        // a non-numeric middle part throws NumberFormatException.
        String[] datearr = time.split("\\" + DATEGUBUN);
        int requestMinute = 0;

        if(datearr.length > 1){
            if(datearr[1].trim().length() > 0){
                requestMinute = Integer.valueOf(datearr[1].trim());
            }
        }

        return requestMinute;
    }

    /**
     * 파일 리스트 작성 시간 HH^mm^ss 형식으로 변환
     * @return
     */
    public String modifideTime(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH"+DATEGUBUN+"mm"+DATEGUBUN+"ss", Locale.getDefault());
        return df.format(cal.getTime());
    }

    /**
     * 현재 시각 millis 구하기
     * @return
     */
    public Long modifideMillis(){
        Calendar calendar = Calendar.getInstance();
        // Milliseconds since the epoch; make stores this boxed Long as a JSON number.
        return calendar.getTimeInMillis();
    }

    public Context getContext() {return context;}
    public void setContext(Context context) {this.context = context;}

}
