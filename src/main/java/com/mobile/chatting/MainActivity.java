/*
 * Home screen. On creation it shows the user count from the stored server config, fetches the word
 * and image filter into AppData, and sends the push token. Both the find button and a return from
 * a chat lead to findPartner, which disables the button, shows the waiting text and stores the
 * room the server returns. The static instance lets roomConnected be reached from outside this
 * screen.
 */
package com.mobile.chatting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.RefreshDialog;
import com.mobile.chatting.model.FilterData;
import com.mobile.chatting.model.Push;
import com.mobile.chatting.model.ServerConfig;
import com.mobile.chatting.response.AddRoomResponse;
import com.mobile.chatting.response.FilterResponse;
import com.mobile.chatting.util.SharedPreference;

/**
 * The home screen after login: shows the user count, loads the word filter, and finds a partner.
 * It asks the server for a room, then waits for the join push, which PushReceive hands to
 * roomConnected; the chat opens with that push.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen. It is
     * null when no home screen exists.
     */
    private static MainActivity instance;

    /** Set by ChattingActivity; on return the next partner is looked for, asked or not. */
    public boolean isReturnFromChatting = false;

    TextView tvUserCount;
    TextView tvWaiting;
    TextView btnFind;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        tvUserCount = findViewById(R.id.tvUserCount);
        tvWaiting = findViewById(R.id.tvWaiting);
        btnFind = findViewById(R.id.btnFind);

        ServerConfig config = AppData.getInstance().getServerConfig();
        // When the config or its user count is missing, the view keeps the layout's own text.
        if (config != null && config.getUser_count() != null) {
            tvUserCount.setText(getString(R.string.main_user_count, config.getUser_count()));
        }
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPartner();
            }
        });

        API.getFilter(this, new Handler() {
            public void handleMessage(Message msg) {
                // The reply's two lists are copied into a new FilterData, replacing any filter
                // AppData held before.
                FilterResponse res = new Gson().fromJson(msg.obj.toString(), FilterResponse.class);
                FilterData filterData = new FilterData();
                filterData.setFilter_list(res.getFilter_list());
                filterData.setImage_hash_list(res.getImage_hash_list());
                AppData.getInstance().setFilterData(filterData);
            }
        });

        // A token made before the member registered was not sent; it is sent now.
        API.setPushToken(this, FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReturnFromChatting) {
            // Cleared first so that a later resume, for instance after the dialog closes, does not
            // start another search.
            isReturnFromChatting = false;
            // A true PREF_REFRESH_ONCE skips the dialog. Otherwise the search runs only if the
            // dialog was dismissed with isOk true; any other dismissal leaves the screen idle.
            if (SharedPreference.getBooleanSharedPreference(this, "PREF_REFRESH_ONCE")) {
                findPartner();
            } else {
                final RefreshDialog dialog = new RefreshDialog(this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (dialog.isOk()) {
                            findPartner();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have set instance in its own onCreate. Clearing only
        // this screen's own reference keeps that newer one reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Asks for a room; the partner arrives as a join push. */
    final void findPartner() {
        // Only roomConnected re-enables the button and hides the waiting text.
        btnFind.setEnabled(false);
        tvWaiting.setVisibility(View.VISIBLE);
        API.addRoom(this, new Handler() {
            public void handleMessage(Message msg) {
                AddRoomResponse res = new Gson().fromJson(msg.obj.toString(), AddRoomResponse.class);
                // Storing the room makes later roomRequest calls (delRoom, sendMsg, report,
                // photoView) carry its r_idx and c_idx.
                AppData.getInstance().setRoom(res.getInfo());
            }
        });
    }

    /** The join push of the held room: opens the chat with it. */
    public void roomConnected(final Push push) {
        // The push is stored before the thread switch, so AppData holds it even before the chat
        // screen starts.
        AppData.getInstance().setPush(push);
        // runOnUiThread lets this method be called from any thread. The view changes and
        // startActivity then run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnFind.setEnabled(true);
                tvWaiting.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, ChattingActivity.class);
                // Passing Push through putExtra requires it to be Serializable or Parcelable.
                intent.putExtra("response", push);
                startActivity(intent);
            }
        });
    }
}
