/*
 * Drives the about, FAQ and help screens through Robolectric and checks the intents each click
 * starts, the preference it toggles and when each screen finishes. Each click's intent is read
 * straight after it with getNextStartedActivity, so the assertions follow the click order.
 */
package net.zensaro.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import net.zensaro.appmanager.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsVersionOpensShareLinksMailAndTogglesExperience() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(about);
        // Two spaces sit between the name and the version in the expected text.
        assertEquals("App Manager  V1.0", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());

        about.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share row starts a chooser, and the ACTION_SEND intent it offers travels inside the
        // chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(about.getString(R.string.app_detail_lable_share_content), share.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.rl_facebook).performClick();
        assertEquals(about.getString(R.string.app_detail_lable_facebook_url), shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.rl_twitter).performClick();
        assertEquals(about.getString(R.string.app_detail_lable_twitter_url), shadow.getNextStartedActivity().getDataString());

        about.findViewById(R.id.rl_service).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.app_detail_lable_email), mail.getDataString());
        // Only part of the mail body is checked: it must carry the version line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Soft Version = 1.0"));

        PrefsManager prefs = PrefsManager.getInstance(about);
        // Reading with the same default on both sides keeps the check right even when the
        // preference was never written. Both the icon and its row flip the value, so two clicks
        // bring it back, for example true to false to true.
        boolean joined = prefs.getBoolean("JOIN_EXPERIENCE", true);
        about.findViewById(R.id.iv_experience).performClick();
        assertEquals(!joined, prefs.getBoolean("JOIN_EXPERIENCE", true));
        about.findViewById(R.id.rl_experience).performClick();
        assertEquals(joined, prefs.getBoolean("JOIN_EXPERIENCE", true));

        about.findViewById(R.id.iv_close).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void faqShowsEnglishPage() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.web_faq);
        // With the default locale the English page is loaded.
        assertEquals("file:///android_asset/doc/faq_en.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void faqShowsChinesePageForChinese() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.web_faq);
        assertEquals("file:///android_asset/doc/faq_cn.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void helpClosesOnKnow() {
        Help4MainActivity help = Robolectric.buildActivity(Help4MainActivity.class).setup().get();
        assertFalse(help.isFinishing());
        help.findViewById(R.id.iv_know).performClick();
        assertTrue(help.isFinishing());
    }
}
