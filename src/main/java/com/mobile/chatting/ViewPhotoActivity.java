/*
 * Shows a photo from a chat message mosaicked at first, then reveals the original for a countdown
 * of the message's image time and covers it with a blur view when the count reaches zero. onCreate
 * builds the image URL, downloads it off the main thread and places a mosaicked copy in the
 * PhotoView while keeping the original bitmap. The start button, iconHandler and countDownHandler
 * share isMosaic and the response's imageTime, which is decremented in place as the countdown
 * state and handed back through the result on back press. Banner and interstitial ads are driven
 * by two ad managers tied to the activity lifecycle.
 */
package com.mobile.chatting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.GuideDialog;
import com.mobile.chatting.model.ChatMessage;
import com.mobile.chatting.util.BitmapUtil;
import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibManager;

public class ViewPhotoActivity extends BaseActivity{

    private ImageView btnClose,btnGuide;

    /**
     * True while the mosaic is shown; the first start press clears it, which also makes
     * iconHandler stop blinking and hide ivMosaic.
     */
    boolean isMosaic = true;
    /**
     * The unmodified downloaded bitmap, kept so the start button can swap it in for the mosaicked
     * copy; stays null until the download finishes.
     */
    Bitmap original;

    private AdlibManager adlibManager,adlibManagerB;//광고
    /**
     * Gates whether banner containers are revealed; remains true when the server ad list is null
     * or has no entry of kind "I".
     */
    boolean adUse = true;//광고 사용 여부

    Animation animSlideInRight;
    ImageView ivMosaic,ivPhotoBlur;
    PhotoView ivPhoto;
    AdlibAdViewContainer typeA,typeB;
    TextView btnStart;

    /**
     * Chat message taken from the intent's "data" extra; its imageTime is read and rewritten by
     * the countdown, so it always holds the seconds still left.
     */
    ChatMessage response;
    private String imagePath;
    ImageSwitcher imageSwitcher;

    /**
     * Ordered from count 5 down to count 0, so the index is 5 minus the count.
     */
    int[] imageSwitcherImages = {
            R.drawable.count_5,
            R.drawable.count_4,
            R.drawable.count_3,
            R.drawable.count_2,
            R.drawable.count_1,
            R.drawable.count_0
    };

    /**
     * Maps a remaining-seconds value to its count drawable, e.g. 3 selects index 2 (count_3) and 0
     * selects index 5 (count_0); any value outside 0 to 5, such as 7 or -1, leaves the index at 0
     * and shows count_5.
     */
    final int setCountImage(int count){
        int selectIndex = 0;
        switch(count){
            case 5:
                selectIndex = 0;
                break;
            case 4:
                selectIndex = 1;
                break;
            case 3:
                selectIndex = 2;
                break;
            case 2:
                selectIndex = 3;
                break;
            case 1:
                selectIndex = 4;
                break;
            case 0:
                selectIndex = 5;
                break;
        }

        return imageSwitcherImages[selectIndex];
    }

    @Override
    public void onBackPressed() {
        // Drops pending countdown ticks so imageTime stops changing, then returns the remaining
        // seconds under "time" with RESULT_OK.
        countDownHandler.removeMessages(0);

        Intent intent = new Intent();
        intent.putExtra("time",response.getImageTime());
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_photo);

        ivMosaic = findViewById(R.id.ivMosaic);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivPhotoBlur = findViewById(R.id.ivPhotoBlur);
        typeA = findViewById(R.id.typeA);
        btnStart = findViewById(R.id.btnStart);
        typeB = findViewById(R.id.typeB);
        btnClose = findViewById(R.id.btnClose);
        imageSwitcher = findViewById(R.id.imageSwitcher);
        btnGuide = findViewById(R.id.btnGuide);

        animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        //광고 사용여부 체크
        for(int i =0;AppData.getInstance().getServerConfig().getAd_list() != null && i<  AppData.getInstance().getServerConfig().getAd_list().size();i++){
            // Every entry of kind "I" overwrites adUse, so when several exist the last one in the
            // list decides.
            if(AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_kind().equals("I")){//하단 배너 광고값 체크
                if(AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_use().equals("Y")){
                    adUse = true;
                }else{
                    adUse = false;
                }
            }
        }

        // Two separate managers, one per banner container (typeA and typeB); the first also loads
        // the interstitial.
        adlibManager = new AdlibManager(GlobalApplication.ADLIB_API_KEY);
        adlibManager.onCreate(this);
        adlibManager.setAdlibTestMode(GlobalApplication.ADLIB_TEST_MODE);

        adlibManagerB = new AdlibManager(GlobalApplication.ADLIB_API_KEY);
        adlibManagerB.onCreate(this);
        adlibManagerB.setAdlibTestMode(GlobalApplication.ADLIB_TEST_MODE);

        //tna 광고 시간 설정
        int delayStart = AppData.getInstance().getServerConfig().getAd_delay1() * 1000;//기본 시간 체크
        // Math.random() is in [0,1), so with ad_delay1 = 2 and ad_delay2 = 3 the banner starts
        // after 2000 ms plus 0 to under 3000 ms.
        int delayData= (int) (Math.random() * (AppData.getInstance().getServerConfig().getAd_delay2() * 1000));//랜덤 시간 체크

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showBanner();//tna 배너 광고호출
            }
        },delayStart + delayData);//딜레이 합산

        showInterstitial();//전면광고 호출

        //가이드 보기 버튼
        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GuideDialog(ViewPhotoActivity.this).show();
            }
        });

        response = (ChatMessage)getIntent().getExtras().get("data");

        //서버 설정 값을 가져와 최종 해당 서버에 이미지 패스를 넣어준다.
        imagePath = "http://" + (GlobalApplication.getApplication().getSettings().getBuildMode().contains("debug") ? GlobalApplication.getApplication().getSettings().getDebugServerHost() : GlobalApplication.getApplication().getSettings().getServerHost()) + response.getImagePath();

        //백그라운드 쓰레드에서 이미지 다운로드
        new BitmapDownTask(){
            // Runs on the main thread; skipped when the activity is finishing so views are not
            // touched after leaving. A failed download returns null and a non-bitmap drawable
            // fails the cast, both ending in the caught exception with ivPhoto left empty.
            @Override
            protected void onPostExecute(Drawable drawable) {
                //로딩중체크
                if(!ViewPhotoActivity.this.isFinishing()){
                    //다운로드 완료
                    try{

                        //최초 이미지를 변수에 담아준다.
                        original = (((BitmapDrawable)drawable).getBitmap());
                        //다운로드 받은 이미지를 BitmapUtil클래스로 넘어가 모자이크 처리해준다.
                        Bitmap bitmap = BitmapUtil.getMosaicsBitmap((((BitmapDrawable)drawable).getBitmap()), 0.05);

                        //모자이크 처리가 완료된 이미지를 세팅해준다.
                        ivPhoto.setImageBitmap(bitmap);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

        // The blur cover and the countdown stay hidden until the start button runs the countdown
        // to its end.
        ivPhotoBlur.setVisibility(View.GONE);
        imageSwitcher.setVisibility(View.GONE);

        //이미지 스위쳐
        //이미지 카운트 표시
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            // Views created here get the count image for imageTime at the moment the factory is
            // set; the start button sets the actual image before the switcher becomes visible.
            public View makeView() {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.WRAP_CONTENT, ImageSwitcher.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(setCountImage(response.getImageTime()));
                return imageView;
            }
        });

        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        imageSwitcher.setOutAnimation(out);
        imageSwitcher.setInAnimation(in);

        //타이머 시작 버튼
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First press: shows the original bitmap, stops the blinking and shows the
                // starting count. By then the end of onCreate has raised imageTime to at least 3,
                // so a message with 1 second starts at 3. The first tick comes one second later.
                if(isMosaic){//모자이크 처리 상태일때

                    isMosaic = false;

                    //변수에 저장해든 최초 이미지로 변경해준다.
                    ivPhoto.setImageBitmap(original);

                    //깜빡이는 효과를 삭제해준다.
                    ivMosaic.setVisibility(View.GONE);
                    btnStart.setText(getString(R.string.common_view_29));//버튼의 설정값을 변경해 준다

                    //카운트를 보여주기 위해 별도의 카운트 이미지를 보여준다.
                    imageSwitcher.setVisibility(View.VISIBLE);
                    imageSwitcher.setImageResource(setCountImage(response.getImageTime()));

                    //카운트 핸들러를 키기위해
                    countDownHandler.sendEmptyMessageDelayed(0, 1000);

                }else{

                    //타이머시간이 3이 안되는경우 3으로 재설정
                    if(response.getImageTime() < 3){
                        //핸들러 삭제
                        countDownHandler.removeMessages(0);//시간 초기화를 위해 핸들러 삭제
                        // Later presses act only once fewer than 3 seconds remain, including after
                        // the count reached 0 and the blur appeared; pending ticks are removed
                        // first so two countdown chains never run at once, then the time restarts
                        // at 3.
                        response.setImageTime(3);//시간 설정값(3초로 변경)

                        imageSwitcher.setVisibility(View.VISIBLE);//카운트 표시
                        imageSwitcher.setImageResource(setCountImage(response.getImageTime()));

                        countDownHandler.sendEmptyMessageDelayed(0, 1000);//핸들러 실행

                        ivPhotoBlur.setVisibility(View.GONE);//필요없는 뷰 off
                    }
                }
            }
        });

        //x버튼 클릭시
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //최초실행시 카운트 째기전 최소 보여주는 타임 설정
        //조건을 통해 실제 보여주는 시간과 설정값을 맞춰주기 위해 체크해준다.
        if(response.getImageTime() < 3){
            //시간설정에 따른 담당 변수를 설정 초기 설정값과 맞춰야 한다.
            response.setImageTime(3);
        }

        API.photoView(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the blink chain so no delayed message touches views after destruction.
        iconHandler.removeMessages(0);
        adlibManager.onDestroy(this);
        adlibManagerB.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adlibManager.onPause(this);
        adlibManagerB.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        adlibManager.onResume(this);
        adlibManagerB.onResume(this);
        super.onResume();

        iconHandler.removeMessages(0);
        // Removing before posting keeps a single blink chain; resuming repeatedly without it would
        // stack chains and speed up the toggling.
        iconHandler.sendEmptyMessageDelayed(0,500);
    }

    //하단 tna 광고
    public void showBanner() {
        // Installs handlers that reveal each banner container when its manager reports a received
        // ad (what == 1); failures (-1, -2) are only logged and exceptions are swallowed.
        adlibManager.setAdsHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + (String) msg.obj);
                            if(adUse){
                                // The GONE check makes the slide-in play only on the first
                                // received ad, not on every refresh.
                                if(typeA.getVisibility() == View.GONE){
                                    typeA.setVisibility(View.VISIBLE);

                                    typeA.startAnimation(animSlideInRight);
                                }
                            }
                            break;
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String) msg.obj);
                            break;
                        case -2:
                            Log.d("ADLIBr", "[Banner] All Failed.");
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });

        // The container id is passed to the manager only after the handler is set, so the first
        // callback already finds it.
        typeA = findViewById(R.id.typeA);
        adlibManager.setAdsContainer(R.id.typeA);


        // type B
        adlibManagerB.setAdsHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + (String) msg.obj);

                            // Same rule as typeA: shown once, and only when adUse is true.
                            if(adUse && typeB.getVisibility() == View.GONE){
                                typeB.setVisibility(View.VISIBLE);
                                typeB.startAnimation(animSlideInRight);
                            }
                            break;
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String) msg.obj);
                            break;
                        case -2:
                            Log.d("ADLIBr", "[Banner] All Failed.");
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
        typeB = findViewById(R.id.typeB);
        adlibManagerB.setAdsContainer(R.id.typeB);
    }

    //전면 tna 광고
    public void showInterstitial() {
        // The interstitial callbacks only log; none of them changes the UI or the countdown.
        adlibManager.loadFullInterstitialAd(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            Log.d("ADLIBr", "[Interstitial] onReceiveAd " + (String) msg.obj);
                            break;
                        case -1:
                            Log.d("ADLIBr", "[Interstitial] onFailedToReceiveAd " + (String) msg.obj);
                            break;
                        case 8526:
                            Log.d("ADLIBr", "[Interstitial] All Failed.");
                            break;
                        case 8527:
                            Log.d("ADLIBr", "[Interstitial] onClosedAd " + (String) msg.obj);

                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    //이미지 다운로드 쓰레드
    class BitmapDownTask extends AsyncTask<String,Integer,Drawable>{
        @Override
        protected Drawable doInBackground(String... strings) {

            Drawable drawable = null;

            try {
                // submit().get() blocks this background thread until Glide finishes loading the
                // full-size image.
                drawable = Glide.with(ViewPhotoActivity.this).load(imagePath).submit().get();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Null on any load failure; onPostExecute handles that through its catch.
            return drawable;
        }
    }

    Handler iconHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                // Toggles ivMosaic between visible and invisible every 500 ms, giving a blink
                // while the mosaic is shown.
                if(ivMosaic != null){//뷰가 있을때만 처리
                    if(isMosaic){//깜빡이는 딜레이를 주기 위해

                        if(ivMosaic.getVisibility() == View.VISIBLE){
                            ivMosaic.setVisibility(View.INVISIBLE);
                        }else{
                            ivMosaic.setVisibility(View.VISIBLE);
                        }

                        // Each message schedules the next one, so the chain lives only as long as
                        // isMosaic stays true.
                        iconHandler.sendEmptyMessageDelayed(0,500);

                    }else{
                        // Once the photo is revealed, the icon is hidden and no further message is
                        // scheduled, ending the chain.
                        ivMosaic.setVisibility(View.GONE);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //카운트시 보여지는 핸들러
    public Handler countDownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick with time left decrements imageTime and shows the new value: starting at 3
            // it shows 2, 1, 0 at one-second intervals, and the tick after 0 hides the count and
            // shows the blur.
            int timer = response.getImageTime();

            if(timer > 0){
                imageSwitcher.setVisibility(View.VISIBLE);

                response.setImageTime(timer - 1);

                // Queued before the image changes, so the next tick is already pending while the
                // switcher animates.
                countDownHandler.sendEmptyMessageDelayed(0,1000);

                imageSwitcher.setImageResource(setCountImage(response.getImageTime()));

            }else{
                // At zero no tick is scheduled, so the countdown stops until the start button
                // resets the time.
                imageSwitcher.setVisibility(View.GONE);
                ivPhotoBlur.setVisibility(View.VISIBLE);
            }
        }
    };

}
