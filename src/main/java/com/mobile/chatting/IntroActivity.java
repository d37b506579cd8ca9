/*
 * Runs the launch screen. Once the phone-state permission is held and the license listener reports
 * a pass, it fetches the server configuration and stores it in the shared AppData singleton. It
 * then either sends a stored member through the login check to MainActivity, or shows the login
 * container and the banner. A new user must tick the terms checkbox before the start button
 * registers them, stores the returned member index and runs the same login check. The login
 * check's second handler either shows the login container again or, on status 2, opens dialogs
 * that finish the activity, sometimes after an appeal is sent. The ad manager is created at the
 * end of onCreate, and the lifecycle overrides and showBanner all rely on it.
 */
package com.mobile.chatting;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.AppealDialog;
import com.mobile.chatting.dialog.CommonAlertDialog;
import com.mobile.chatting.model.ServerConfig;
import com.mobile.chatting.model.User;
import com.mobile.chatting.response.BlockResponse;
import com.mobile.chatting.response.ServerConfigResponse;
import com.mobile.chatting.response.SetMemberResponse;
import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;

import java.util.Locale;

import tordalix.app.libs.license.LicenseChecker;
import tordalix.app.libs.license.LicenseChecker.Listener;

public class IntroActivity extends BaseActivity {
    private TextView btnStart;
    /**
     * Looked up in onCreate and again in showBanner; the ad manager itself is given only the view
     * id.
     */
    AdlibAdViewContainer ads;
    private AdlibManager adlibManager;
    private LinearLayout btnTerms;
    /**
     * Its image mirrors isCheck: the "on" drawable while the terms are accepted, the plain one
     * otherwise.
     */
    ImageView checkbox;
    /**
     * Gates the start button: registration only runs while this is true, and only the terms row
     * changes it.
     */
    boolean isCheck = false;
    /**
     * Set from the launching intent and passed on as a true "instance" extra to MainActivity by
     * both login-success handlers.
     */
    boolean isInstance = false;
    /**
     * Made visible when there is no stored member index, or when the login check answers with a
     * status other than 2.
     */
    LinearLayout loginContainer;
    private ImageView bgContainer;

    /**
     * Creates the ad manager with the app key and test-mode flag, then binds each network name to
     * the class that renders it. onPause, onResume, onDestroy and showBanner all call the manager
     * with no null check, so this must run during onCreate.
     */
    private void initAdlib() {
        this.adlibManager = new AdlibManager(GlobalApplication.ADLIB_API_KEY);
        this.adlibManager.onCreate(this);
        this.adlibManager.setAdlibTestMode(GlobalApplication.ADLIB_TEST_MODE);
        // Bindings name their renderer classes by fully qualified string, so a misspelled or
        // renamed class is not caught by the compiler.
        AdlibConfig.getInstance().bindPlatform("ADMIXER", "com.mobile.chatting.ads.SubAdlibAdViewAdmixer");
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.mobile.chatting.ads.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.mobile.chatting.ads.SubAdlibAdViewAdmob");
        AdlibConfig.getInstance().bindPlatform("AMAZON", "com.mobile.chatting.ads.SubAdlibAdViewAmazon");
        AdlibConfig.getInstance().bindPlatform("MOBCLIX", "com.mobile.chatting.ads.SubAdlibAdViewMobclix");
        AdlibConfig.getInstance().bindPlatform("CAULY", "com.mobile.chatting.ads.SubAdlibAdViewCauly");
        AdlibConfig.getInstance().bindPlatform("FACEBOOK", "com.mobile.chatting.ads.SubAdlibAdViewFacebook");
        AdlibConfig.getInstance().bindPlatform("INMOBI", "com.mobile.chatting.ads.SubAdlibAdViewInmobi");
        AdlibConfig.getInstance().bindPlatform("MEDIBAAD", "com.mobile.chatting.ads.SubAdlibAdViewMedibaAd");
        AdlibConfig.getInstance().bindPlatform("MEZZO", "com.mobile.chatting.ads.SubAdlibAdViewMezzo");
        AdlibConfig.getInstance().bindPlatform("MMEDIA", "com.mobile.chatting.ads.SubAdlibAdViewMMedia");
        AdlibConfig.getInstance().bindPlatform("MOBFOX", "com.mobile.chatting.ads.SubAdlibAdViewMobfox");
        AdlibConfig.getInstance().bindPlatform("MOPUB", "com.mobile.chatting.ads.SubAdlibAdViewMopub");
        AdlibConfig.getInstance().bindPlatform("SHALLWEAD", "com.mobile.chatting.ads.SubAdlibAdViewShallWeAd");
        AdlibConfig.getInstance().bindPlatform("TAD", "com.mobile.chatting.ads.SubAdlibAdViewTAD");
        AdlibConfig.getInstance().bindPlatform("TNK", "com.mobile.chatting.ads.SubAdlibAdViewTNK");
        AdlibConfig.getInstance().bindPlatform("LANLENO", "com.mobile.chatting.ads.SubAdlibAdViewLanleNo");
    }

    /**
     * Asks the server for its configuration with one success and one error handler. Success saves
     * a ServerConfig and then decides between showing the sign-up UI and checking the stored
     * member's login. Error only hands the message to showErrorMsg, so the screen stays as it is
     * with nothing retried.
     */
    final void startAct() {
        API.serverConfig(this, new Handler() {
            public void handleMessage(Message msg) {
                // msg.obj is read as a JSON string and mapped onto ServerConfigResponse with Gson;
                // the nation code is patched on this response before it is copied.
                ServerConfigResponse res = new Gson().fromJson(msg.obj.toString(), ServerConfigResponse.class);
                ServerConfig sc = new ServerConfig();
                sc.setUser_count(res.getUser_count());
                // No nation code from the server: derive one from the device language
                if (res.getNation_code() == null) {
                    String language = Locale.getDefault().getLanguage();
                    // Only four languages get their own value; anything else shares the English
                    // value, so a device set to "fr" stores 235 exactly as "en" does.
                    if (language.equals("ko")) {
                        res.setNation_code(123);
                    } else if (language.equals("zh")) {
                        res.setNation_code(47);
                    } else if (language.equals("en")) {
                        res.setNation_code(235);
                    } else if (language.equals("ar")) {
                        res.setNation_code(3);
                    } else {
                        res.setNation_code(235);
                    }
                }
                // Only these fields are copied into a fresh ServerConfig, which replaces the whole
                // config held by AppData.
                sc.setAd_delay1(res.getAd_delay1());
                sc.setAd_delay2(res.getAd_delay2());
                sc.setNation_code(res.getNation_code());
                sc.setBot_connect_cnt(res.getBot_connect_cnt());
                sc.setAd_list(res.getAd_list());
                AppData.getInstance().setServerConfig(sc);
                // Without a stored user or member index there is nothing to log in with, so the
                // sign-up UI and banner are shown. The return stops the login check from running.
                if (AppData.getInstance().getUser() == null || AppData.getInstance().getUser().getM_idx() == null) {
                    IntroActivity.this.loginContainer.setVisibility(View.VISIBLE);
                    IntroActivity.this.showBanner();
                    return;
                }
                // First handler is success. It opens MainActivity, forwarding the instance flag,
                // and finishes this screen so Back does not return to it.
                API.chkMemberLogin(IntroActivity.this, new Handler() {
                    public void handleMessage(Message msg) {
                        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                        if (IntroActivity.this.isInstance) {
                            intent.putExtra("instance", true);
                        }
                        IntroActivity.this.startActivity(intent);
                        IntroActivity.this.finish();
                    }
                }, new Handler() {
                    public void handleMessage(Message msg) {
                        BlockResponse res = new Gson().fromJson(msg.obj.toString(), BlockResponse.class);
                        // A null status or any value other than 2 just reopens the sign-up UI.
                        // Only status 2 leads to the dialogs below, each of which ends by
                        // finishing the activity.
                        if (res.getStatus() == null || res.getStatus().intValue() != 2) {
                            IntroActivity.this.loginContainer.setVisibility(View.VISIBLE);
                            IntroActivity.this.showBanner();
                        } else if (res.getBoard_qna() != null) {
                            // When a reply exists, a status of "Y" shows its answer text; any
                            // other status shows a fixed message. Both close the activity on
                            // dismissal, whichever way the dialog is closed.
                            if ("Y".equals(res.getBoard_qna().getStatus())) {
                                CommonAlertDialog answerDialog = new CommonAlertDialog(IntroActivity.this, res.getBoard_qna().getAnswer(), IntroActivity.this.getString(R.string.common_view_8));
                                answerDialog.setOnDismissListener(new OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        IntroActivity.this.finish();
                                    }
                                });
                                answerDialog.show();
                            } else {
                                CommonAlertDialog dialog = new CommonAlertDialog(IntroActivity.this, IntroActivity.this.getString(R.string.common_view_35), IntroActivity.this.getString(R.string.common_view_8));
                                dialog.setOnDismissListener(new OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        IntroActivity.this.finish();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // With no reply on record, the user is offered an appeal. Confirming
                            // opens AppealDialog, whose email and content go to API.qna, and the
                            // activity finishes when that handler fires. Declining at either step
                            // finishes at once.
                            final CommonAlertDialog appealOffer = new CommonAlertDialog(IntroActivity.this, IntroActivity.this.getString(R.string.common_view_6), IntroActivity.this.getString(R.string.common_view_5));
                            appealOffer.setOnDismissListener(new OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    if (appealOffer.isOk()) {
                                        final AppealDialog appealDialog = new AppealDialog(IntroActivity.this, IntroActivity.this.getString(R.string.common_view_5));
                                        appealDialog.setOnDismissListener(new OnDismissListener() {
                                            public void onDismiss(DialogInterface dialog) {
                                                if (appealDialog.isOk()) {
                                                    API.qna(IntroActivity.this, appealDialog.getEmail(), appealDialog.getContent(), new Handler() {
                                                        public void handleMessage(Message msg) {
                                                            IntroActivity.this.finish();
                                                        }
                                                    });
                                                } else {
                                                    IntroActivity.this.finish();
                                                }
                                            }
                                        });
                                        appealDialog.show();
                                        // Returning here keeps the finish call below from closing
                                        // the activity while the appeal dialog is still open.
                                        return;
                                    }
                                    IntroActivity.this.finish();
                                }
                            });
                            appealOffer.show();
                        }
                    }
                });
            }
        }, new Handler() {
            public void handleMessage(Message msg) {
                IntroActivity.this.showErrorMsg(msg);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        this.btnStart = findViewById(R.id.btnStart);
        this.loginContainer = findViewById(R.id.loginContainer);
        this.ads = findViewById(R.id.ads);
        this.btnTerms = findViewById(R.id.btnTerms);
        this.checkbox = findViewById(R.id.checkbox);
        this.bgContainer = findViewById(R.id.bgContainer);
        // Only the extra's presence is tested, so an "instance" extra of any value, even false,
        // sets the flag.
        if (getIntent().hasExtra("instance")) {
            this.isInstance = true;
        }
        // Tapping while unticked ticks the box and also opens the terms screen; tapping while
        // ticked only clears the tick. So acceptance always launches the terms screen at least
        // once.
        this.btnTerms.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!IntroActivity.this.isCheck) {
                    IntroActivity.this.isCheck = true;
                    IntroActivity.this.checkbox.setImageResource(R.drawable.intro_checkbox_on);
                    Intent intent = new Intent(IntroActivity.this, SettingTermsActivity.class);
                    IntroActivity.this.startActivity(intent);
                } else {
                    IntroActivity.this.isCheck = false;
                    IntroActivity.this.checkbox.setImageResource(R.drawable.intro_checkbox);
                }
            }
        });
        this.btnStart.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without acceptance the start button shows a toast and sends no request.
                if (!IntroActivity.this.isCheck) {
                    Toast.makeText(IntroActivity.this.getApplicationContext(), IntroActivity.this.getString(R.string.common_view_9), Toast.LENGTH_SHORT).show();
                } else {
                    // Registers the device as a new member. Success stores a User that holds only
                    // the returned member index, replacing any earlier user in AppData. It then
                    // runs the same login check and status-2 dialog handling as startAct, so both
                    // entry paths end the same way.
                    API.setMember(IntroActivity.this, new Handler() {
                        public void handleMessage(Message msg) {
                            SetMemberResponse res = new Gson().fromJson(msg.obj.toString(), SetMemberResponse.class);
                            User user = new User();
                            // res.getInfo() is read without a null check, so the response must
                            // include the info object.
                            user.setM_idx(res.getInfo().getM_idx());
                            AppData.getInstance().setUser(user);
                            API.chkMemberLogin(IntroActivity.this, new Handler() {
                                public void handleMessage(Message msg) {
                                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                                    if (IntroActivity.this.isInstance) {
                                        intent.putExtra("instance", true);
                                    }
                                    IntroActivity.this.startActivity(intent);
                                    IntroActivity.this.finish();
                                }
                            }, new Handler() {
                                public void handleMessage(Message msg) {
                                    BlockResponse res = new Gson().fromJson(msg.obj.toString(), BlockResponse.class);
                                    if (res.getStatus() == null || res.getStatus().intValue() != 2) {
                                        IntroActivity.this.loginContainer.setVisibility(View.VISIBLE);
                                        IntroActivity.this.showBanner();
                                    } else if (res.getBoard_qna() != null) {
                                        if ("Y".equals(res.getBoard_qna().getStatus())) {
                                            CommonAlertDialog answerDialog = new CommonAlertDialog(IntroActivity.this, res.getBoard_qna().getAnswer(), IntroActivity.this.getString(R.string.common_view_8));
                                            answerDialog.setOnDismissListener(new OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    IntroActivity.this.finish();
                                                }
                                            });
                                            answerDialog.show();
                                        } else {
                                            CommonAlertDialog dialog = new CommonAlertDialog(IntroActivity.this, IntroActivity.this.getString(R.string.common_view_35), IntroActivity.this.getString(R.string.common_view_8));
                                            dialog.setOnDismissListener(new OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    IntroActivity.this.finish();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    } else {
                                        final CommonAlertDialog appealOffer = new CommonAlertDialog(IntroActivity.this, IntroActivity.this.getString(R.string.common_view_6), IntroActivity.this.getString(R.string.common_view_5));
                                        appealOffer.setOnDismissListener(new OnDismissListener() {
                                            public void onDismiss(DialogInterface dialog) {
                                                if (appealOffer.isOk()) {
                                                    final AppealDialog appealDialog = new AppealDialog(IntroActivity.this, IntroActivity.this.getString(R.string.common_view_5));
                                                    appealDialog.setOnDismissListener(new OnDismissListener() {
                                                        public void onDismiss(DialogInterface dialog) {
                                                            if (appealDialog.isOk()) {
                                                                API.qna(IntroActivity.this, appealDialog.getEmail(), appealDialog.getContent(), new Handler() {
                                                                    public void handleMessage(Message msg) {
                                                                        IntroActivity.this.finish();
                                                                    }
                                                                });
                                                            } else {
                                                                IntroActivity.this.finish();
                                                            }
                                                        }
                                                    });
                                                    appealDialog.show();
                                                    return;
                                                }
                                                IntroActivity.this.finish();
                                            }
                                        });
                                        appealOffer.show();
                                    }
                                }
                            });
                        }
                    }, new Handler() {
                        // A registration error only shows the message; the checkbox stays ticked,
                        // so the user can tap start again.
                        public void handleMessage(Message msg) {
                            IntroActivity.this.showErrorMsg(msg);
                        }
                    });
                }
            }
        });
        // The config request starts only after this permission is held. If it is missing, the
        // request below ends this path, and onRequestPermissionsResult later resumes it with
        // request code 2.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 2);
        } else {
            // The listener maps a pass to startAct and a stop to finishing the activity; no other
            // outcome continues the flow.
            new LicenseChecker(this).setListener(new Listener() {
                public void onPass() {
                    IntroActivity.this.startAct();
                }

                public void onStop() {
                    IntroActivity.this.finish();
                }
            });
        }
        // Runs on every path, after the permission request or license listener has been set up.
        initAdlib();
    }

    @Override
    protected void onDestroy() {
        // The ad manager is told before the activity's own teardown.
        this.adlibManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.adlibManager.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the one used for the phone-state permission, is handled; other
        // codes are ignored.
        switch (requestCode) {
            case 2:
                // The platform delivers an empty result when the request is interrupted. The
                // screen then waits with no config request and no new prompt.
                if (grantResults.length <= 0) {
                    return;
                }
                // 0 is PermissionManager's PERMISSION_GRANTED value, so the same license step as
                // onCreate runs and, on a pass, startAct.
                if (grantResults[0] == 0) {
                    new LicenseChecker(this).setListener(new Listener() {
                        public void onPass() {
                            IntroActivity.this.startAct();
                        }

                        public void onStop() {
                            IntroActivity.this.finish();
                        }
                    });
                    return;
                } else if (grantResults[0] == -1) {
                    // A denial with "never ask again", where the system shows no rationale, closes
                    // the screen. Otherwise the dialog explains and asks again on its dismissal.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                        finish();
                        return;
                    } else {
                        // Dismissing the explanation asks again with the same request code, so
                        // denial loops through this method until the user grants the permission or
                        // picks "never ask again".
                        final CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.dialog_request_call_permission), getString(R.string.common_view_8));
                        dialog.setOnDismissListener(new OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(IntroActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, 2);
                            }
                        });
                        dialog.show();
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        this.adlibManager.onResume(this);
        super.onResume();
    }

    /**
     * Installs the ad callbacks before attaching the ad container. Most callbacks do nothing: only
     * video loading and popups react.
     */
    public void showBanner() {
        this.adlibManager.setAdsHandler(new AdlibManager.AdsHandler() {

            public void onChangedAdStatus(int line_number, int which_ads, boolean is_viewable) {
            }

            public void onClick() {
            }

            public void onClosed() {
            }

            public void onClosedVideo() {
            }

            public void onFailedToReceiveAD() {
            }

            public void onLoadedAD() {
            }

            public void onLoadedVideo() {
                // A video is shown only if the manager also reports it ready, not just because the
                // load callback fired.
                if (IntroActivity.this.adlibManager.isVideoReady()) {
                    IntroActivity.this.adlibManager.showVideo();
                }
            }

            public void onPopup() {
                // A shared counter counts popups across calls. Counts 0 to 15 are incremented; a
                // count above 15 resets to 0 and clears the bad-word filter setting and the
                // keyword. From 0, the sixteenth popup makes it 16 and the seventeenth resets it.
                if (AppData.getInstance().getMainBannerCount() > 15) {
                    AppData.getInstance().setMainBannerCount(0);
                    AdlibConfig.getInstance().setUseKMBadWord(false);
                    IntroActivity.this.adlibManager.setKeyword("");
                    return;
                }
                AppData.getInstance().setMainBannerCount(AppData.getInstance().getMainBannerCount() + 1);
            }
        });
        // The ads field is looked up again here, and the container is then passed to the manager
        // by its view id.
        this.ads = findViewById(R.id.ads);
        this.adlibManager.setAdsContainer(R.id.ads);
    }
}
