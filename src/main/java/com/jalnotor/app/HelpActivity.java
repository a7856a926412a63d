/*
 * Shows a help screen with a back button that closes it and a label reporting the app's version
 * name, read from the package manager. Each time the screen starts, it reads the saved language
 * preference, writes back "zh" or "en", and applies a locale to the app resources. The locale uses
 * that language and the current configuration's country and variant.
 */
package com.jalnotor.app;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.runtop.other.SharedPreferenceUtils;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and not refreshed, so the version text reflects the language in effect
     * when the screen was created.
     */
    TextView help_version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        help_version = findViewById(R.id.help_version);
        ImageView btn_help_back = findViewById(R.id.btn_help_back);
        btn_help_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The text is built here in onCreate, before onStart applies the saved language, so a
        // language change in onStart does not rewrite it.
        help_version.setText("app ver：" + getVersion());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Locale locale;
        // Runs on every start, not only creation, so returning to this screen re-applies the
        // stored choice.
        String language = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        Log.d("zsr", "onStart帮助: " + language);
        // Anything other than "zh" or "en", for example "fr", falls to the else branch and is
        // stored back as "zh".
        if (language.equals("zh")){
            language = "zh";
            locale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        } else if (language.equals("en")) {
            language = "en";
            locale = Locale.ENGLISH;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "en");
        }else {
            //当什么都没有设置过时默认为中文
            language = "zh";
            locale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        }
        // Only the language code is chosen above; country and variant come from the current
        // configuration, so with country "US" and language "en" the result is en_US.
        locale = new Locale(language, getApplicationContext().getResources().getConfiguration().locale.getCountry(), getApplicationContext().getResources().getConfiguration().locale.getVariant());

        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = locale;
        getResources().updateConfiguration(config, dm);
    }

    /**
     * Looks up this app's own package, so the lookup failure is treated as impossible and turned
     * into an AssertionError instead of returning a placeholder.
     */
    private String getVersion() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            return packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError();
        }
    }
}
