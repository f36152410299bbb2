/*
 * STAND-IN for play-services-oss-licenses' OssLicensesMenuActivity, which Maven Central does not
 * serve. BaseActivity.openLicenses starts it; it shows the app's licences page (LicensesFragment,
 * asset licenses.html) instead of the library's generated list.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.mirito.hsb.fragment.LicensesFragment;

public class OssLicensesMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new LicensesFragment()).commit();
        }
    }
}
