package com.zennolin.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
    private TextView appversion, copyright, appPrivacyText;
    private Button privacyClick;
    private ImageView back;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.aboutus);

        appversion = (TextView) findViewById(R.id.appversion);
        copyright = (TextView) findViewById(R.id.copyright);
        appPrivacyText = (TextView) findViewById(R.id.appPrivacyText);
        privacyClick = (Button) findViewById(R.id.privacyClick);
        back = (ImageView) findViewById(R.id.back);

        copyright.setText("Copyright ©2017 SCAN QR,All Rights Reserved");
        // The text is assigned but GONE removes the view from layout entirely, so it neither shows
        // nor takes space.
        copyright.setVisibility(View.GONE);

        try {
            // Both label updates sit inside the try, so if the own package lookup throws
            // NameNotFoundException, the version and title labels keep their layout defaults.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appversion.setText("V" + versionName);
            appversion.setTextSize(24);
            // loadLabel resolves the application label from the package manager, so the title
            // follows the app's declared label.
            appPrivacyText.setText(getApplicationInfo().loadLabel(getPackageManager()));
            appPrivacyText.setTextSize(26);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        privacyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web URI lets the system choose which installed app shows the
                // page.
                Intent i = new Intent(Intent.ACTION_VIEW); i.setData(Uri.parse("http://appmaker.example/privacy-policy.php"));
                startActivity(i);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
