/*
 * Shows a one-screen help overlay that closes when its button is tapped. The button image depends
 * on the app language: Chinese for zh, zh_CN and zh_TW, English otherwise. The running instance is
 * published in a static field.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import net.zensaro.appmanager.utils.AppUtil;

public class Help4MainActivity extends Activity implements OnClickListener {

    /**
     * Holds the most recently created instance until it is destroyed.
     */
    public static Help4MainActivity instance = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_main);
        instance = this;
        setupViews();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Clears the field only if it still points here, so destroying an older instance does not
        // wipe a newer one that set itself in onCreate.
        if (instance == this) {
            instance = null;
        }
    }

    private void setupViews () {
        findViewById(R.id.rl_next1).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_know).setOnClickListener(this);
        String language = AppUtil.getLanguage(Help4MainActivity.this);
        if ("zh_TW".equals(language) || "zh_CN".equals(language) || "zh".equals(language)) {
            findViewById(R.id.iv_know).setBackgroundResource(R.drawable.ic_help_know_cn);
        } else {
            findViewById(R.id.iv_know).setBackgroundResource(R.drawable.ic_help_know_en);
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_know:
                finish();
                break;
            default:
                break;
        }
    }
}
