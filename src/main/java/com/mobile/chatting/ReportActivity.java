/*
 * Report screen. OK sends the typed reason with API.report, which identifies the partner by the
 * held room's r_idx and c_idx; Cancel just closes the screen.
 */
package com.mobile.chatting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** Reports the current chat's partner to the server, with the reason typed in. */
public class ReportActivity extends BaseActivity {

    EditText etReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        etReason = findViewById(R.id.etReason);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a success handler is given, so the toast appears and the screen closes only
                // after a successful reply. The reason is sent exactly as typed, empty text
                // included.
                API.report(ReportActivity.this, etReason.getText().toString(), new Handler() {
                    public void handleMessage(Message msg) {
                        Toast.makeText(ReportActivity.this, getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }
}
