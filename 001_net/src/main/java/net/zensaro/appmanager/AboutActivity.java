/*
 * Shows an about screen with the app name and installed version, a toggle for the stored
 * "JOIN_EXPERIENCE" preference, and rows that hand off to other apps to share, open two web pages
 * or write a support email. setupViews sets this activity as the click listener for every
 * clickable view and paints the toggle icon from the stored value. onClick then dispatches by view
 * id. Each toggle branch writes the preference and the icon together, which keeps them in step.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.zensaro.appmanager.utils.DeviceInfo;
import net.zensaro.appmanager.utils.PrefsManager;

public class AboutActivity extends Activity implements OnClickListener {

    /**
     * Preference store fetched in setupViews and reused by onClick; the flag is read with a
     * default of true, so a fresh install shows the box checked.
     */
    private PrefsManager settings;

    private ImageView experienceIcon;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView adds the layout, or the
        // framework rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        setupViews();
    }

    private void setupViews () {

        findViewById(R.id.rl_experience).setOnClickListener(this);
        // Both the row and the icon itself send taps to the same onClick branch, so either one
        // toggles the flag.
        experienceIcon = (ImageView) findViewById(R.id.iv_experience);
        experienceIcon.setOnClickListener(this);
        settings = PrefsManager.getInstance(getApplicationContext());
        if (settings.getBoolean("JOIN_EXPERIENCE", true)) {
            experienceIcon
                    .setBackgroundResource(R.drawable.ic_checked);
        } else {
            experienceIcon
                    .setBackgroundResource(R.drawable.ic_unchecked);
        }
        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_facebook).setOnClickListener(this);
        findViewById(R.id.rl_twitter).setOnClickListener(this);
        findViewById(R.id.rl_service).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        String version;
        try {
            // Looks up this package's own versionName; for "2.1" the title reads the app name, two
            // spaces and "V2.1". If the lookup or the text update throws, the layout's default
            // title stays.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
            ((TextView) findViewById(R.id.tv_appname)).setText(getResources().getString(R.string.app_name) + "  V" + version);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            // Any exception from building or starting the share chooser is swallowed, so a tap
            // that finds no handler does nothing visible.
            case R.id.rl_share: try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_detail_lable_share_title));
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_detail_lable_share_content));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            } catch (Exception e) {
            }
                break;
            // Opens the page whose URL is held in string resources with a generic VIEW intent; the
            // twitter branch below works the same way with its own resource.
            case R.id.rl_facebook: try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(getResources().getString(R.string.app_detail_lable_facebook_url));
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
            }
                break;
            case R.id.rl_twitter: try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(getResources().getString(R.string.app_detail_lable_twitter_url));
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
            }
                break;
            case R.id.rl_service: try {
                // Builds a mailto: URI from the support address resource and puts device details
                // from DeviceInfo in the body; if no app can take SENDTO, startActivity throws and
                // a short toast is shown instead.
                Uri uri = Uri.parse("mailto:" + getResources().getString(R.string.app_detail_lable_email));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_TEXT, DeviceInfo.getDeviceInfo(this));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_detail_lable_mail_subject));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.app_detail_lable_mail_exception), Toast.LENGTH_SHORT).show();
            }
                break;
            case R.id.rl_experience:
            // Flips the stored flag and sets the matching icon: true becomes false with the
            // unchecked icon, and false becomes true with the checked icon.
            case R.id.iv_experience: if (settings.getBoolean("JOIN_EXPERIENCE", true)) {

                experienceIcon
                        .setBackgroundResource(R.drawable.ic_unchecked);
                settings.putBoolean("JOIN_EXPERIENCE", false);
            } else {
                experienceIcon
                        .setBackgroundResource(R.drawable.ic_unchecked);

                settings.putBoolean("JOIN_EXPERIENCE", true);
                experienceIcon.setBackgroundResource(R.drawable.ic_checked);
            }
                break;
            default:
        }
    }

}
