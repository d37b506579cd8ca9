/*
 * Runs the one-to-one chat screen: it shows ChatMessage rows through a ChatListAdapter, sends
 * typed text and camera or gallery photos through API and SendPhotoRetrofit, and appends incoming
 * content when receiveMessage, receivePhoto, receiveJoin or receiveExit is called, each of which
 * moves its work onto the UI thread. The room stored in the AppData singleton drives most choices:
 * with no room, ending just closes; with a room whose r_type is 2, sending and reporting are
 * allowed and leaving asks for confirmation; any other room is deleted on the server before
 * closing. setStatus moves the top status bar between READY, CONNECTING, FAIL and CONNECTED, and a
 * delayed message on coonectFailHandler turns an unanswered CONNECTING into FAIL. Ads come from an
 * AdlibManager whose lifecycle follows onResume, onPause and onFisish, and reading a message aloud
 * first detects its language off the main thread.
 */
package com.mobile.chatting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.memetix.mst.detect.Detect;
import com.memetix.mst.language.Language;
import com.mobile.chatting.adapter.ChatListAdapter;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.CommonAlertDialog;
import com.mobile.chatting.dialog.GuideDialog;
import com.mobile.chatting.model.ChatMessage;
import com.mobile.chatting.model.Push;
import com.mobile.chatting.retrofit.SendPhotoRetrofit;
import com.mobile.chatting.util.BitmapUtil;
import com.mobile.chatting.util.CommonUtil;
import com.mobile.chatting.util.DateUtil;
import com.mobile.chatting.util.SharedPreference;
import com.rentanix.adlib.AdFactory;
import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.AdsHandler;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ChattingActivity extends BaseActivity {
    /**
     * Static handle to the open chat screen, set in onCreate and cleared in onFisish; callers of
     * getInstance must be ready for null.
     */
    public static ChattingActivity instance;

    /* define */
    public final static int VIEW_PHOTO = 96;
    public final static int SEND_PHOTO = 97;
    /**
     * CAMERA and GALLERY serve both as permission request codes and as activity result codes, so
     * onRequestPermissionsResult and onActivityResult switch on the same values.
     */
    final static int CAMERA = 98;
    final static int GALLERY = 99;

    // 연결 상태
    public static final int READY = 1;
    /**
     * Only setStatus interprets these values; any other int passed there falls through its switch
     * and changes nothing.
     */
    public static final int CONNECTING = 2;
    public static final int FAIL = 3;
    public static final int CONNECTED = 4;

    /**
     * File URI under the public DCIM/Camera folder that is handed to the camera app as
     * EXTRA_OUTPUT; the CAMERA result reads it back to find the captured file, and it keeps the
     * last value until the next capture replaces it.
     */
    Uri mImageCaptureUri = null;

    /**
     * All four animations are loaded once in onCreate; the end listener on animSlideOutTop hides
     * tvStatus.
     */
    private Animation animSlideInTop;
    private Animation animSlideOutTop;
    Animation animSlideInBottom;
    Animation animSlideInRight;

    /* view */
    private ListView listView;
    /**
     * Two banner containers; showBanner binds the ad manager to one of them according to adType
     * and destroys that one if rendering fails.
     */
    AdlibAdViewContainer typeA;
    AdlibAdViewContainer typeB;
    LinearLayout controlContainer;
    LinearLayout controlSubContainer;
    private FrameLayout btnTrans;
    private ImageView ivTransLine;
    ImageView ivTrans;
    private FrameLayout btnCamera;
    private ImageView ivCameraLine;
    private ImageView ivCamera;
    private FrameLayout btnGallery;
    private ImageView ivGalleryLine;
    private ImageView ivGallery;
    private FrameLayout btnSend;
    private EditText etMsg;
    FrameLayout btnMenu;
    ImageView ivMenu;
    private FrameLayout btnRefresh;
    /**
     * Text, colors and visibility of this bar are set by setStatus for each connection state.
     */
    TextView tvStatus;
    private ImageView btnReport;
    private ImageView btnGuide;
    TextView tvEnd;
    TextView btnEnd;

    /**
     * Wraps chatMessages; every row in this class is appended through adapter.add.
     */
    ChatListAdapter adapter;
    private ArrayList<ChatMessage> chatMessages;
    /**
     * Image path of the photo last opened in ViewPhotoActivity; the VIEW_PHOTO result uses it to
     * find the matching rows and store the remaining view time.
     */
    String visiblePhotoPath;

    private AdlibManager adlibManager;
    /**
     * Set to "A" or "B" from the first ad_list entry of kind "C" in onCreate; it stays null when
     * there is none, and showBanner then uses typeB.
     */
    String adType;
    /**
     * Created on the first read-aloud request by ReadAloudTask and shut down in onFisish.
     */
    TextToSpeech tts;
    /**
     * Last speech locale chosen by ReadAloudTask; the TextToSpeech init callback reads this field
     * when it runs, not the value at creation time.
     */
    Locale locale;

    /**
     * Returns null when no chat screen has been created or after onFisish has run.
     */
    public static ChattingActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        instance = this;

        // Sets isReturnFromChatting on the main screen only when a MainActivity instance exists.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().isReturnFromChatting = true;
        }

        listView = findViewById(R.id.listView);

        typeA = findViewById(R.id.typeA);
        typeB = findViewById(R.id.typeB);

        controlContainer = findViewById(R.id.controlContainer);
        controlSubContainer = findViewById(R.id.controlSubContainer);

        btnTrans = findViewById(R.id.btnTrans);
        ivTransLine = findViewById(R.id.ivTransLine);
        ivTrans = findViewById(R.id.ivTrans);
        btnCamera = findViewById(R.id.btnCamera);
        ivCameraLine = findViewById(R.id.ivCameraLine);
        ivCamera = findViewById(R.id.ivCamera);
        btnGallery = findViewById(R.id.btnGallery);
        ivGalleryLine = findViewById(R.id.ivGalleryLine);
        ivGallery = findViewById(R.id.ivGallery);
        btnSend = findViewById(R.id.btnSend);
        etMsg = findViewById(R.id.etMsg);
        btnMenu = findViewById(R.id.btnMenu);
        ivMenu = findViewById(R.id.ivMenu);

        btnRefresh = findViewById(R.id.btnRefresh);
        tvStatus = findViewById(R.id.tvStatus);
        btnReport = findViewById(R.id.btnReport);
        btnGuide = findViewById(R.id.btnGuide);
        tvEnd = findViewById(R.id.tvEnd);
        btnEnd = findViewById(R.id.btnEnd);

        animSlideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        animSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        animSlideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuideDialog(ChattingActivity.this).show();
            }
        });

        // Passing null still marks the view clickable, so taps on tvEnd are consumed with no
        // action instead of reaching views beneath it.
        tvEnd.setOnClickListener(null);

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-way exit: no room closes at once, a room whose r_type is not 2 is deleted
                // on the server and then closed, and an r_type 2 room is deleted only after the
                // user confirms the dialog.
                if (AppData.getInstance().getRoom() == null) {
                    onFisish();
                } else if (AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() != 2) {
                    onDelRoom();
                } else if (AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() == 2) {
                    CommonAlertDialog dialog = new CommonAlertDialog(ChattingActivity.this, getString(R.string.common_view_22), getString(R.string.common_view_7));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (((CommonAlertDialog) dialog).isOk() == true) {
                                onDelRoom();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting opens only for a room whose r_type is 2; otherwise the tap is ignored.
                if (AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() == 2) {
                    Intent intent = new Intent(ChattingActivity.this, ReportActivity.class);
                    startActivity(intent);
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRoom();
            }
        });

        etMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, scrolling the list to its last row; with
                // an empty adapter the index passed is -1.
                listView.setSelection(adapter.getCount() - 1);
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the attachment submenu and swaps the icon between close and plus; when
                // hiding, the view is set to GONE straight after animSlideInRight is started.
                if (controlSubContainer.getVisibility() == View.GONE) {
                    controlSubContainer.setVisibility(View.VISIBLE);
                    controlSubContainer.startAnimation(animSlideInBottom);

                    ivMenu.setImageResource(R.drawable.icon_close);
                } else {
                    ivMenu.setImageResource(R.drawable.icon_plus);

                    controlSubContainer.startAnimation(animSlideInRight);
                    controlSubContainer.setVisibility(View.GONE);
                }
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The submenu closes before any permission check, so it is hidden whether the
                // camera opens or a permission request appears.
                controlSubContainer.setVisibility(View.GONE);

                int hasCameraPermission = ContextCompat.checkSelfPermission(ChattingActivity.this,
                        Manifest.permission.CAMERA);
                int hasWriteExternalPermission = ContextCompat.checkSelfPermission(ChattingActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadExternalPermission = ContextCompat.checkSelfPermission(ChattingActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                // Camera, write storage and read storage must all be granted; otherwise all three
                // are requested, and the CAMERA branch of onRequestPermissionsResult again
                // requires every result to be granted before it launches the camera.
                if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
                        && hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED
                        && hasReadExternalPermission == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The millisecond timestamp keeps each capture name distinct, giving IMG_
                    // followed by the current millis and .jpg, placed under DCIM/Camera on
                    // external storage.
                    final String name = "IMG_"
                            + System.currentTimeMillis() + ".jpg";
                    mImageCaptureUri = Uri.fromFile(new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                    + "/Camera", name));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // The outcome comes back to onActivityResult under CAMERA, which prefers the
                    // file at mImageCaptureUri.
                    startActivityForResult(intent, CAMERA);

                } else {
                    ActivityCompat.requestPermissions(
                            ChattingActivity.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            },
                            CAMERA);
                }

            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {

                controlSubContainer.setVisibility(View.GONE);

                // Below KitKat the ACTION_GET_CONTENT chooser opens with no permission check; from
                // KitKat on, both storage permissions are required before ACTION_PICK on the
                // external images collection.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"),
                            GALLERY);
                } else {
                    int hasWriteExternalPermission = ContextCompat.checkSelfPermission(ChattingActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasReadExternalPermission = ContextCompat.checkSelfPermission(ChattingActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED
                            && hasReadExternalPermission == PackageManager.PERMISSION_GRANTED) {

                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY);
                    } else {
                        // When both are granted, onRequestPermissionsResult opens the same
                        // ACTION_PICK chooser.
                        ActivityCompat.requestPermissions(ChattingActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                GALLERY);
                    }
                }

            }
        });

        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no room the tap is ignored entirely, and the submenu stays open.
                if (AppData.getInstance().getRoom() == null) {
                    return;
                }
                controlSubContainer.setVisibility(View.GONE);
                // The listener is invoked directly with the same view instead of being registered
                // as btnTrans's click listener.
                new AutoTranslateClickListener(ChattingActivity.this).onClick(v);
            }
        });
        // The icon reflects PREF_AUTO_TRANSLATE at creation; btnTrans closes the submenu and,
        // when a room exists, flips the setting and the icon.
        if (SharedPreference.getBooleanSharedPreference(ChattingActivity.this, "PREF_AUTO_TRANSLATE")) {
            ivTrans.setImageResource(R.drawable.icon_trans_on);
        } else {
            ivTrans.setImageResource(R.drawable.icon_trans);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        // tvStatus is set to GONE only when the slide-out ends, so the bar stays visible while it
        // animates.
        animSlideOutTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvStatus.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        chatMessages = new ArrayList<ChatMessage>();
        adapter = new ChatListAdapter(this, R.layout.adapter_chatting, chatMessages);
        adapter.setAdapterListener(new ChatListAdapter.AdapterListener() {
            @Override
            public void viewPhoto(ChatMessage item) {
                // Only image rows of type Constants.MESSAGE_IMAGE open the viewer; taps on other
                // message types do nothing. The path is kept so that the VIEW_PHOTO result can
                // update the view time.
                switch (item.getMsg_type()) {
                    case Constants.MESSAGE_IMAGE:
                        visiblePhotoPath = item.getImagePath();
                        Intent intent = new Intent(ChattingActivity.this, ViewPhotoActivity.class);
                        intent.putExtra("data", item);
                        startActivityForResult(intent, VIEW_PHOTO);
                        break;
                }
            }

            @Override
            public void runTTS(ChatMessage item) {
                // The message text is passed for language detection, and the task keeps the same
                // item to read it aloud once detection finishes.
                new ReadAloudTask(item).execute(item.getMsg());
            }
        });

        listView.setAdapter(adapter);

        // made before the join below, whose CONNECTED may show an interstitial
        adlibManager = new AdlibManager(GlobalApplication.ADLIB_API_KEY);
        adlibManager.onCreate(this);
        adlibManager.setAdlibTestMode(GlobalApplication.ADLIB_TEST_MODE);

        Intent intent = getIntent();
        // When launched with a "response" extra, the join push is handled at once; on the main
        // thread runOnUiThread runs immediately, so the join rows and the CONNECTED status appear
        // before the banner timer is scheduled.
        if (intent.hasExtra("response")) {
            receiveJoin((Push) intent.getExtras().get("response"));
        }

        // Scans ad_list for the first entry of kind "C" and picks container A when its position is
        // "A", B otherwise; the null check is part of the loop condition, so a null list skips the
        // loop.
        for (int i = 0; AppData.getInstance().getServerConfig().getAd_list() != null && i < AppData.getInstance().getServerConfig().getAd_list().size(); i++) {
            if (AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_kind().equals("C")) {
                if (AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_position().equals("A")) {
                    adType = "A";
                } else {
                    adType = "B";
                }
                break;
            }
        }

        // The banner appears after ad_delay1 seconds plus a random extra below ad_delay2 seconds;
        // for example, delays of 3 and 4 give between 3000 and 6999 ms, and an ad_delay2 of 0
        // removes the random part.
        final int time = AppData.getInstance().getServerConfig().getAd_delay1() * 1000;
        int random = AppData.getInstance().getServerConfig().getAd_delay2() * 1000;
        final int ranTime = (int) (Math.random() * random);
        // The Handler is created on the main thread here, so showBanner runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        }, time + ranTime);
    }

    /**
     * Registers an ads handler that destroys the container chosen by adType when rendering fails
     * and ignores every other callback, then binds the manager to that container by resource id.
     * An exception while registering is only logged, and the container is still bound.
     */
    public void showBanner() {
        try {
            adlibManager.setAdsHandler(new AdsHandler() {
                public void adsCallback(int what, String message) {
                    switch (what) {
                        case AdFactory.AD_RENDERING_FAILED:
                            if (adType == "A") {
                                typeA.destroy();
                            } else {
                                typeB.destroy();
                            }
                            break;

                        case AdFactory.AD_RENDERING_SUCCESS:
                            break;

                        case AdFactory.AD_CLICKED:
                            break;

                        case AdFactory.AD_RECEIVED_SERVER_CALLBACK:
                            break;

                        case AdFactory.AD_EMPTY:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The container field is looked up again before the manager is bound to the same view id.
        if (adType == "A") {
            typeA = findViewById(R.id.typeA);
            adlibManager.setAdsContainer(R.id.typeA);
        } else {
            typeB = findViewById(R.id.typeB);
            adlibManager.setAdsContainer(R.id.typeB);
        }
    }

    /**
     * Requests a full-screen interstitial with a handler that ignores every callback; exceptions
     * are only logged. setStatus calls it from CONNECTED when the ratio draw succeeds.
     */
    public void showInterstitial() {
        try {
            adlibManager.loadFullInterstitialAd(this, new AdsHandler() {
                public void adsCallback(int what, String message) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open submenu by simulating a menu tap, which also resets the menu
        // icon; only when the submenu is hidden does it apply the same room-dependent exit as
        // btnEnd.
        if (controlSubContainer.getVisibility() == View.VISIBLE) {
            btnMenu.callOnClick();
        } else if (AppData.getInstance().getRoom() == null) {
            onFisish();
        } else if (AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() != 2) {
            onDelRoom();
        } else if (AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() == 2) {
            CommonAlertDialog dialog = new CommonAlertDialog(ChattingActivity.this, getString(R.string.common_view_22), getString(R.string.common_view_7));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((CommonAlertDialog) dialog).isOk() == true) {
                        onDelRoom();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        // The ad manager follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onFisish.
        adlibManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        adlibManager.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case GALLERY: {

                // Both storage grants, write (0) and read (1), are needed to open the picker.
                if (grantResults.length > 0) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        // With both storage grants this opens the same ACTION_PICK chooser as
                        // btnGallery does from KitKat on.
                        Intent chooser = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        chooser.setType("image/*");
                        startActivityForResult(Intent.createChooser(chooser, "Select Picture"), GALLERY);

                    } else {
                        // When the system would show a rationale for both permissions, nothing
                        // happens and the user can tap again; if either rationale flag is false, a
                        // dialog offers to open the app settings through getIntentGoToSettings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        } else {
                            CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.dialog_request_storage_permission), getString(R.string.common_view_8));
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (((CommonAlertDialog) dialog).isOk() == true) {
                                        Intent intent = getIntentGoToSettings();
                                        startActivity(intent);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                }
                break;
            }

            case CAMERA: {

                if (grantResults.length > 0) {

                    // Results come in the request order write, read, camera, and all three must be
                    // granted before the camera is launched with a new timestamped output file.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        final String name = "IMG_"
                                + System.currentTimeMillis() + ".jpg";
                        mImageCaptureUri = Uri.fromFile(new File(
                                Environment
                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                        + "/Camera", name));

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        startActivityForResult(intent, CAMERA);

                    } else {
                        // If every rationale flag is true, nothing is shown. Otherwise the dialog
                        // text is picked from what is still missing: read storage and camera
                        // together, then read storage alone, then camera alone; when only write
                        // storage is missing, none of the branches matches and no dialog appears.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        } else {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                                CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.dialog_request_camera_storage_permission), getResources().getString(R.string.common_view_8));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (((CommonAlertDialog) dialog).isOk() == true) {
                                            Intent intent = getIntentGoToSettings();
                                            startActivity(intent);
                                        }
                                    }
                                });
                                dialog.show();

                            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.dialog_request_storage_permission), getResources().getString(R.string.common_view_8));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (((CommonAlertDialog) dialog).isOk() == true) {
                                            Intent intent = getIntentGoToSettings();
                                            startActivity(intent);
                                        }
                                    }
                                });
                                dialog.show();

                            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                                CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.dialog_request_camera_permission), getResources().getString(R.string.common_view_8));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (((CommonAlertDialog) dialog).isOk() == true) {
                                            Intent intent = getIntentGoToSettings();
                                            startActivity(intent);
                                        }
                                    }
                                });
                                dialog.show();

                            }
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * Asks the server to delete the room; only on success are the stored room and push cleared and
     * the screen closed, while a failure leaves the room and the screen as they were.
     */
    final void onDelRoom() {
        API.delRoom(this, new API.APICallback() {
            @Override
            public void onExcute(JSONObject result) {

                AppData.getInstance().setRoom(null);

                AppData.getInstance().setPush(null);

                onFisish();
            }
        }, new API.APIFailedCallback() {
            @Override
            public void onFailed(int error) {
            }
        });
    }

    /**
     * Teardown before finish: drops any pending timeout message on coonectFailHandler so it cannot
     * switch a finished screen to FAIL, shuts down text-to-speech if it was created, destroys the
     * ad manager and clears instance.
     */
    final void onFisish() {
        coonectFailHandler.removeMessages(0);
        if (tts != null) {
            tts.shutdown();
        }
        adlibManager.onDestroy(this);
        instance = null;
        finish();
    }

    /**
     * 채팅방 새로 고침
     */
    final void refreshRoom() {
        // With no room the tap does nothing. After the server deletes the room, FAIL then READY
        // runs: FAIL shows the disconnected dialog and bar, and READY re-enables refresh and
        // switches the bar to the CONNECTED look, which also rolls a new interstitial draw.
        if (AppData.getInstance().getRoom() != null) {
            API.delRoom(this, new API.APICallback() {
                @Override
                public void onExcute(JSONObject result) {

                    AppData.getInstance().setRoom(null);

                    AppData.getInstance().setPush(null);

                    setStatus(FAIL);
                    setStatus(READY);
                }
            }, new API.APIFailedCallback() {
                @Override
                public void onFailed(int error) {
                }
            });
        }
    }

    final void sendMessage() {
        // Sending needs a room whose r_type is 2; otherwise a toast says there is no partner and
        // the typed text stays in the box.
        if (AppData.getInstance().getRoom() == null || AppData.getInstance().getRoom().getR_type() != 2) {
            Toast.makeText(ChattingActivity.this, getString(R.string.toast_non_existent_talker), Toast.LENGTH_SHORT).show();
            return;
        }
        String msg = etMsg.getText().toString();
        // A non-zero filter result blocks the send with a toast and keeps the text; the filter
        // runs before the empty check, so an empty message is checked by the filter first.
        int type = CommonUtil.applyFilter(msg);

        if (type != 0) {
            Toast.makeText(this, getString(R.string.common_view_32), Toast.LENGTH_SHORT).show();
        } else if (msg == null || msg.equals("")) {
            Toast.makeText(ChattingActivity.this, getString(R.string.toast_please_enter_contents), Toast.LENGTH_SHORT).show();
        } else {
            // The local row of msg_type 3 is added and the box is cleared before the network call,
            // which has no result callback here, so the row shows whatever the send outcome; type
            // passed on is always 0 in this branch.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMsg_type(3);
            chatMessage.setTime(DateUtil.convertTimeFormatAhhmm(System.currentTimeMillis()));
            chatMessage.setMsg(msg);
            adapter.add(chatMessage);

            etMsg.setText("");

            API.sendMsg(ChattingActivity.this, msg, type);

        }
    }

    /*
 * 카메라 or 갤러리 선택 시 사진 전송
 */
    final void sendPhoto(final String path) {
        // Metadata is hashed from the original file. A hash match blocks the upload entirely.
        // Otherwise a compressed copy is uploaded, while the sent row shows the original file.
        String hash = CommonUtil.getMetaData(path);

        if (CommonUtil.applyHashFilter(hash)) {
            Toast.makeText(ChattingActivity.this, getString(R.string.common_view_33), Toast.LENGTH_SHORT).show();
        } else {
            // compressImage and saveImage write a new compressed file, and its path is what upload
            // sends together with the hash of the original.
            SendPhotoRetrofit retrofit = new SendPhotoRetrofit(ChattingActivity.this);
            Bitmap bm = BitmapUtil.compressImage(path, 0, false);
            String imagePath = BitmapUtil.saveImage(bm);
            retrofit.upload("send.photo", imagePath, hash);
            retrofit.setOnListener(new SendPhotoRetrofit.OnListener() {
                @Override
                public void onResponse(SendPhotoRetrofit.Contributor response) {
                    // A missing response, or a result other than the string "true", goes through
                    // onFailure and shows the same failure toast as a network error.
                    if (response == null || !"true".equals(response.result)) {
                        onFailure(null);
                        return;
                    }
                    ChatMessage chatMessage = new ChatMessage();
                    // Sent-photo rows use msg_type 5 and are added only after the server accepts
                    // the upload.
                    chatMessage.setMsg_type(5);
                    chatMessage.setTime(DateUtil.convertTimeFormatAhhmm(System.currentTimeMillis()));
                    chatMessage.setImagePath(path);
                    adapter.add(chatMessage);
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(ChattingActivity.this, getString(R.string.toast_send_image_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Message 0 is posted with a five-second delay by CONNECTING and removed by CONNECTED and
     * onFisish; if it is delivered, the screen switches to FAIL. The Handler is created with the
     * activity on the main thread, so it runs there.
     */
    private Handler coonectFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setStatus(FAIL);
        }
    };

    /**
     * Updates the status bar and refresh button for one of READY, CONNECTING, FAIL or CONNECTED;
     * READY has no look of its own and hands over to CONNECTED by a recursive call.
     */
    final void setStatus(int type) {
        switch (type) {
            case READY:
                btnRefresh.setEnabled(true);
                setStatus(CONNECTED);
                break;
            case CONNECTING:
                btnRefresh.setEnabled(false);
                // The slide-in runs only when the bar was hidden, so repeated updates change text
                // and colors without replaying the animation.
                if (tvStatus.getVisibility() == View.GONE) {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.startAnimation(animSlideInTop);
                }
                tvStatus.setText(getString(R.string.common_view_11));
                // The app code selects one of two color schemes for CONNECTING and CONNECTED; FAIL
                // uses white on black in both.
                if (GlobalApplication.getApplication().getSettings().getAppCode().equals("minchatgoogle")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.color_c31c41));
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.color_f47591));
                } else {
                    tvStatus.setTextColor(getResources().getColor(R.color.color_6e8e1e));
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.color_caed70));
                }

                // Arms the five-second timeout; unless CONNECTED arrives first, coonectFailHandler
                // then switches the screen to FAIL.
                coonectFailHandler.sendEmptyMessageDelayed(0, 5000L);
                break;
            case FAIL:
                // FAIL shows a dialog each time it is reached, including from refreshRoom and
                // receiveExit, and disables refresh; in refreshRoom the READY call straight after
                // re-enables it.
                CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.common_view_12), getString(R.string.common_view_8));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
                btnRefresh.setEnabled(false);
                if (tvStatus.getVisibility() == View.GONE) {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.startAnimation(animSlideInTop);
                }
                tvStatus.setText(getString(R.string.common_view_12));
                tvStatus.setTextColor(getResources().getColor(R.color.color_ffffff));
                tvStatus.setBackgroundColor(getResources().getColor(R.color.color_000000));
                break;
            case CONNECTED:
                if (tvStatus.getVisibility() == View.GONE) {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.startAnimation(animSlideInTop);
                }
                tvStatus.setText(getString(R.string.common_view_18));
                if (GlobalApplication.getApplication().getSettings().getAppCode().equals("minchatgoogle")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.color_045874));
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.color_48bbbf));
                } else {
                    tvStatus.setTextColor(getResources().getColor(R.color.color_d6af11));
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.color_ffee7b));
                }

                // Cancels a timeout still pending from CONNECTING.
                coonectFailHandler.removeMessages(0);

                // randomInt is 0 to 99, and any kind "C" entry whose non-null ad_ratio exceeds it
                // shows one interstitial and ends the scan; with a single such entry, a ratio of
                // 30 shows one on 30 of the 100 possible draws, 100 on every draw and 0 on none.
                int randomInt = (int) (Math.random() * 100);
                for (int i = 0; AppData.getInstance().getServerConfig().getAd_list() != null && i < AppData.getInstance().getServerConfig().getAd_list().size(); i++) {
                    if (AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_kind().equals("C")
                            && AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_ratio() != null
                            && AppData.getInstance().getServerConfig().getAd_list().get(i).getAd_ratio() > randomInt) {
                        showInterstitial();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Incoming text is shown only while the room has r_type 2 and is dropped otherwise; the row
     * text is the push alert, and its time is the local receive time.
     */
    public void receiveMessage(Push response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() == 2) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setMsg_type(Constants.MESSAGE_TEXT);
                    chatMessage.setTime(DateUtil.convertTimeFormatAhhmm(System.currentTimeMillis()));
                    chatMessage.setMsg(response.getAlert());
                    adapter.add(chatMessage);

                    IS_CHETTING = true;
                }
            }
        });
    }

    /**
     * Unlike receiveMessage, photos are added without checking the room; the push supplies the
     * image path and the view time stored on the row, which the VIEW_PHOTO result may later
     * overwrite.
     */
    public void receivePhoto(Push response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsg_type(Constants.MESSAGE_IMAGE);
                chatMessage.setTime(DateUtil.convertTimeFormatAhhmm(System.currentTimeMillis()));
                chatMessage.setImagePath(response.getImg());
                chatMessage.setImageTime(response.getView_time());
                adapter.add(chatMessage);
            }
        });
    }

    /**
     * Marks the room connected through setStatus(READY), which may show an interstitial, then adds
     * three rows: a notice carrying the partner's you_nation_code when the push has one, and two
     * plain messages.
     */
    public void receiveJoin(Push response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStatus(READY);

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsg_type(Constants.MESSAGE_NOTICE);
                chatMessage.setMsg(getString(R.string.common_a_msg_notification1));
                if (response.getYou_nation_code() != null) {
                    chatMessage.setYou_nation_code(response.getYou_nation_code());
                }
                adapter.add(chatMessage);

                chatMessage = new ChatMessage();
                chatMessage.setMsg_type(Constants.MESSAGE_MSG);
                chatMessage.setMsg(getString(R.string.common_a_msg_notification2));
                adapter.add(chatMessage);

                chatMessage = new ChatMessage();
                chatMessage.setMsg_type(Constants.MESSAGE_MSG);
                chatMessage.setMsg(getString(R.string.common_a_msg_notification3));
                adapter.add(chatMessage);

                IS_CHETTING = true;
            }
        });
    }

    /**
     * Shows the FAIL status, including its dialog, and clears IS_CHETTING; the room in AppData is
     * not changed here, so sendMessage still checks it.
     */
    public void receiveExit() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStatus(FAIL);

                IS_CHETTING = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // For a camera result, a loading dialog is shown, and one second later on the
                    // main thread it is dismissed and the image path is resolved.
                    final ProgressDialog progressDialog = new ProgressDialog(this,
                            R.style.Progress);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                        progressDialog
                                .setContentView(R.layout.handa_dialog_loading);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            String path = "";

                            // The EXTRA_OUTPUT file wins when it exists. Otherwise the path comes
                            // from the returned intent's data URI, if any; with neither, the
                            // image counts as broken, as in the gallery.
                            if (mImageCaptureUri != null) {
                                String selectedPath = mImageCaptureUri.getPath();
                                File file = new File(selectedPath);
                                if (file.exists()) {
                                    path = selectedPath;
                                }
                            }
                            if (path.equals("") && data != null) {
                                Uri selectedImageUri = data.getData();
                                path = CommonUtil.getPath(ChattingActivity.this, selectedImageUri);
                            }
                            if (path == null || path.equals("")) {
                                Toast.makeText(ChattingActivity.this, getString(R.string.toast_broken_imagefile), Toast.LENGTH_SHORT).show();
                            } else {
                                sendPhoto(path);
                            }
                        }
                    }, 1000);

                }
                break;
            case GALLERY:
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // A null data intent throws here; the exception is only logged, so nothing
                        // is sent and no toast appears.
                        String path = CommonUtil.getPath(this, data.getData());
                        if (path == null) {
                            Toast.makeText(this, getString(R.string.toast_broken_imagefile), Toast.LENGTH_SHORT).show();
                        } else {
                            sendPhoto(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


            case VIEW_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "time" extra defaults to 5. Every row whose image path equals
                    // visiblePhotoPath gets the value, so rows sharing one path update together.
                    int usedVisibleTime = data.getIntExtra("time", 5);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).getImagePath() != null &&
                                adapter.getItem(i).getImagePath().equals(visiblePhotoPath)) {
                            adapter.getItem(i).setImageTime(usedVisibleTime);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Passes the first parameter to Detect.execute off the main thread. Any exception yields null.
     */
    class DectedTask extends AsyncTask<String, Integer, Language> {
        /**
         * Only params[0] is used; an empty argument array throws inside the try and yields null.
         */
        @Override
        protected Language doInBackground(String... params) {
            Language result = null;
            try {

                result = Detect.execute(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;

        }
    }

    /**
     * Picks a speech locale from the detected language and reads the message aloud; the message is
     * kept in item because onPostExecute receives only the detected language.
     */
    class ReadAloudTask extends DectedTask {
        final ChatMessage item;

        ReadAloudTask(ChatMessage item) {
            this.item = item;
        }

        @Override
        protected void onPostExecute(Language resultCode) {
            // Starts from the device default, so a null detection or a language outside the seven
            // mapped ones is read with the default locale; Korean maps to Locale.KOREA and the
            // others to language-only locales.
            locale = Locale.getDefault();
            if (resultCode != null) {
                if (resultCode == Language.KOREAN) {
                    locale = Locale.KOREA;
                }
                if (resultCode == Language.ENGLISH) {
                    locale = Locale.ENGLISH;
                }
                if (resultCode == Language.CHINESE_SIMPLIFIED) {
                    locale = Locale.CHINESE;
                }
                if (resultCode == Language.FRENCH) {
                    locale = Locale.FRENCH;
                }
                if (resultCode == Language.GERMAN) {
                    locale = Locale.GERMAN;
                }
                if (resultCode == Language.JAPANESE) {
                    locale = Locale.JAPANESE;
                }
                if (resultCode == Language.ITALIAN) {
                    locale = Locale.ITALIAN;
                }
            }

            // An existing engine speaks at once. The first call creates the engine and speaks from
            // onInit, which ignores the init status and reads the locale field as it is when the
            // callback runs.
            if (tts != null) {
                CommonUtil.ttsReading(locale, tts, item.getMsg());

            } else {
                tts = new TextToSpeech(ChattingActivity.this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int i) {
                        CommonUtil.ttsReading(locale, tts, item.getMsg());
                    }
                });
            }
        }
    }


}
