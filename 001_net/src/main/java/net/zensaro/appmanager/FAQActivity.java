/*
 * Shows the FAQ as a local HTML asset in a WebView with JavaScript turned on. The Chinese page is
 * used for the language codes zh, zh_CN and zh_TW from AppUtil, and the English page for any other
 * value. The close button finishes the activity.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.zensaro.appmanager.utils.AppUtil;

public class FAQActivity extends Activity implements OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setupViews();
    }

    private void setupViews () {
        findViewById(R.id.iv_close).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_faq);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.requestFocus();
        String language = AppUtil.getLanguage(FAQActivity.this);
        // Only these three exact strings match; any other code, such as zh_HK, falls through to
        // the English page.
        if ("zh_TW".equals(language) || "zh_CN".equals(language) || "zh".equals(language)) {
            webView.loadUrl("file:///android_asset/doc/faq_cn.htm");
        } else {
            webView.loadUrl("file:///android_asset/doc/faq_en.htm");
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            default:
        }
    }

}
