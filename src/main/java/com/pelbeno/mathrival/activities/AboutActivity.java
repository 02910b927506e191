/*
 * Inflates activity_about, shows the version label when UiUtils returns package info that carries
 * a version name, and closes the screen from its back button.
 */
package com.pelbeno.mathrival.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.util.UiUtils;

/**
 * Shows the game's name and its version as the PackageManager reports it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        PackageInfo packageInfo = UiUtils.getPackageInfo(this);
        TextView tvVersion = (TextView) findViewById(R.id.tvAboutVersion);
        // Without package info or a version name, the label keeps whatever text the layout gives
        // it.
        if (packageInfo != null && packageInfo.versionName != null) {
            tvVersion.setText("Version " + packageInfo.versionName);
        }

        findViewById(R.id.btnAboutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
