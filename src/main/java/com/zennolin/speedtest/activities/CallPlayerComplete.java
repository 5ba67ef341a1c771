package com.zennolin.speedtest.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolin.speedtest.R;

/**
 * Shows the download and upload of a finished speed test; OK returns RESULT_OK, so PageActivity
 * moves to the result page.
 */
public class CallPlayerComplete extends Activity {

    public static String DOWNLOAD = "";
    public static String UPLOAD = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player_complete);

        ((TextView) findViewById(R.id.tvCompleteDownload)).setText(DOWNLOAD);
        ((TextView) findViewById(R.id.tvCompleteUpload)).setText(UPLOAD);
        Button ok = (Button) findViewById(R.id.btnCompleteOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
