/*
 * Uploads a photo as a multipart POST and reports the outcome to a listener. The constructor
 * builds a logging OkHttp client and a Retrofit instance whose host depends on the build mode, and
 * it prepares a non-cancelable progress dialog. upload then collects the user, room and nation
 * identifiers from the AppData singleton, sends them with the file to the upload URL from
 * settings, shows the dialog, and dismisses it in whichever callback arrives. Call setOnListener
 * before upload, because both callbacks call mListener directly.
 */
package com.mobile.chatting.retrofit;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import com.google.gson.Gson;
import com.mobile.chatting.GlobalApplication;
import com.mobile.chatting.data.AppData;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.i.RsaOperations;
import tordalix.app.libs.i.RsaProvider;
import tordalix.app.libs.dialog.ProgressDialog2;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class SendPhotoRetrofit {

    private Context mContext;
    private Retrofit mRetrofit;
    OnListener mListener;
    private RsaOperations rsaOperations;
    ProgressDialog2 loadingDialog;

    public SendPhotoRetrofit(Context context){

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At BODY level every request and response is logged with its headers and full body.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client =new OkHttpClient.Builder().addInterceptor(logging).build();

        mContext = context;

        // debug builds talk to the debug server host
        String serverHost = "";
        // contains is a substring test, so any build mode string with debug anywhere in it selects
        // the debug host.
        if (((HandaApplication)mContext.getApplicationContext()).getSettings().getBuildMode().contains("debug")) {
            serverHost = ((HandaApplication)mContext.getApplicationContext()).getSettings().getDebugServerHost();
        } else {
            serverHost = ((HandaApplication)mContext.getApplicationContext()).getSettings().getServerHost();
        }

        // Retrofit needs a base URL that ends in a slash. The @Url argument passed later resolves
        // against this base, and an absolute upload URL replaces it entirely.
        mRetrofit = new Retrofit.Builder()
                .baseUrl("http://" + serverHost + "/")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(client)
                .build();

        rsaOperations = RsaProvider.getRsaOperations();
        loadingDialog = new ProgressDialog2(mContext);
        // The user cannot dismiss the dialog. Only the two upload callbacks close it.
        loadingDialog.setCancelable(false);
    }


    /**
     * Gson maps the server's JSON reply onto these two string fields. Missing keys stay null.
     */
    public static class Contributor{
        public String errmsg;
        public String result;
    }

    interface UploadInterface {

        @Multipart
        @POST
        Call<Contributor> upload(
                @Part("method") RequestBody method,
                @Part MultipartBody.Part file,
                @Part("m_idx") RequestBody m_idx,
                @Part("r_idx") RequestBody r_idx,
                @Part("c_idx") RequestBody c_idx,
                @Part("hash") RequestBody hash,
                @Part("os") RequestBody os,
                @Part("store") RequestBody store,
                @Part("skin_code") RequestBody skin_code,
                @Part("device_language") RequestBody device_language,
                @Part("nation_code") RequestBody nation_code,
                @Url String url);
    }

    public void setOnListener(OnListener listener){
        mListener = listener;
    }

    /**
     * filePath may be null, in which case the request is sent without a file part. method and hash
     * are sent as plain text fields.
     */
    public void upload(String method, String filePath, String hash){

        RequestBody methodBody = RequestBody.create(MediaType.parse("text/plain"), method);
        // This requires AppData to hold a user and a room. An unset m_idx is sent as the text
        // null, because String.valueOf turns a null Integer into that string.
        RequestBody m_idx = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(AppData.getInstance().getUser().getM_idx()));
        RequestBody r_idx = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(AppData.getInstance().getRoom().getR_idx()));
        RequestBody c_idx = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(AppData.getInstance().getRoom().getC_idx()));
        RequestBody hashBody = RequestBody.create(MediaType.parse("text/plain"), hash);
        // The os and store fields are always the fixed value 1.
        RequestBody osBody = RequestBody.create(MediaType.parse("text/plain"), "1");
        RequestBody storeBody = RequestBody.create(MediaType.parse("text/plain"), "1");
        RequestBody skin_code;
        // The settings' app code picks one of two fixed skin codes. Any value other than the first
        // literal gets the second.
        if(GlobalApplication.getApplication().getSettings().getAppCode().equals("minchatgoogle")){
            skin_code = RequestBody.create(MediaType.parse("text/plain"), "onechat_vc");
        }else {
            skin_code = RequestBody.create(MediaType.parse("text/plain"), "spinchat_vc");
        }
        // Sends the default locale's language code, for example ko or en.
        RequestBody device_language = RequestBody.create(MediaType.parse("text/plain"), Locale.getDefault().getLanguage());
        // Stays null when no server config is loaded, so the nation_code part is left out of the
        // request.
        RequestBody nation_code = null;
        if (AppData.getInstance() != null && AppData.getInstance().getServerConfig() != null) {
            nation_code = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(AppData.getInstance().getServerConfig().getNation_code()));
        }

        MultipartBody.Part fileBody = null;
        if(filePath != null){
            File file = new File(filePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            // The form field is named upload_file[0], and the filename is the last segment of the
            // path.
            fileBody = MultipartBody.Part.createFormData("upload_file[0]", file.getName(), requestBody);
        }

        // A fresh service proxy is created on every upload call.
        UploadInterface uploadInterface = mRetrofit.create(UploadInterface.class);

        // enqueue runs the request asynchronously. On Android, Retrofit delivers the callbacks on
        // the main thread.
        uploadInterface.upload(
                methodBody,
                fileBody,
                m_idx,
                r_idx,
                c_idx,
                hashBody,
                osBody,
                storeBody,
                skin_code,
                device_language,
                nation_code,
                ((HandaApplication)mContext.getApplicationContext()).getSettings().getUploadUrl()
        ).enqueue(new Callback<Contributor>() {
            @Override
            public void onFailure(Call<Contributor> call, Throwable t) {
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Called for network errors or failures to read the reply, not for HTTP error
                // codes.
                mListener.onFailure(t);
            }

            @Override
            public void onResponse(Call<Contributor> call, Response<Contributor> response) {
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // For a non-2xx HTTP status, body() returns null, so the listener then receives
                // null.
                mListener.onResponse(response.body());
            }
        });
        // Show is called after enqueue. This still works because the callbacks post to the main
        // thread and run only after this method returns, so dismiss follows show.
        if(loadingDialog != null)
            loadingDialog.show();
    }

    /**
     * Exactly one of these two methods runs per upload.
     */
    public interface OnListener{
        void onFailure(Throwable t);
        void onResponse(Contributor response);
    }
}
