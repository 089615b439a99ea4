package com.jalrovik.uisdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirex.sdk.otf.NemoSDK;

/**
 * 会议通话界面. MeetingController starts it once the call is placed, with the extras "number" (the meeting number),
 * "muteMic" and "muteVideo". Hanging up, or leaving the screen for good, ends the call in the SDK.
 */
public class XyCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_call);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.xy_call_number))
                .setText(getString(R.string.xy_call_number, intent.getStringExtra("number")));
        ((TextView) findViewById(R.id.xy_call_mic)).setText(intent.getBooleanExtra("muteMic", false)
                ? R.string.xy_call_mic_off : R.string.xy_call_mic_on);
        ((TextView) findViewById(R.id.xy_call_camera)).setText(intent.getBooleanExtra("muteVideo", false)
                ? R.string.xy_call_camera_off : R.string.xy_call_camera_on);
        findViewById(R.id.xy_call_hang_up).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates the screen; only leaving it ends the call.
        if (isFinishing()) {
            NemoSDK.getInstance().hangup();
        }
        super.onDestroy();
    }
}
