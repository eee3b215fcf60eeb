/*
 * Shows a four-page swipeable intro with a single button that moves forward one page at a time
 * and, on the last page, asks for the app's required runtime permissions before opening the
 * landing page. onCreate builds one IntroFragment per intro layout, hands them to IntroAdapter in
 * page order, and links the pager to the dot indicator and to this activity as its page listener.
 * onPageSelected relabels the button. onClick moves forward or starts the permission request.
 * onRequestPermissionsResult then continues, asks again, or sends the user to the app's system
 * settings.
 */
package mam.reader.ipusnas.login;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.view.MocoButton;

public class IntroActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    ViewPager pager;
    CirclePageIndicator indicator;
    MocoButton btnStart;
    AksaramayaApp app;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult. The
     * same value is reused for the settings screen opened when permissions stay denied.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);

        app = (AksaramayaApp) getApplication();

        pager = (ViewPager) findViewById(R.id.intro_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.intro_pager_indicator);
        btnStart = (MocoButton) findViewById(R.id.intro_btnStart);

        // Each page fragment gets its layout through the "layout_id" argument, which IntroFragment
        // reads in onCreateView. The order of the addFragment calls below is the page order, so
        // index 3 is the page that onClick and onPageSelected treat as the last one.
        IntroAdapter adapter = new IntroAdapter(getSupportFragmentManager());
        IntroFragment f1 = new IntroFragment();
        Bundle arg1 = new Bundle();
        arg1.putInt("layout_id", R.layout.intro_1);
        f1.setArguments(arg1);

        IntroFragment f2 = new IntroFragment();
        Bundle arg2 = new Bundle();
        arg2.putInt("layout_id", R.layout.intro_2);
        f2.setArguments(arg2);

        IntroFragment f3 = new IntroFragment();
        Bundle arg3 = new Bundle();
        arg3.putInt("layout_id", R.layout.intro_3);
        f3.setArguments(arg3);

        IntroFragment f4 = new IntroFragment();
        Bundle arg4 = new Bundle();
        arg4.putInt("layout_id", R.layout.intro_4);
        f4.setArguments(arg4);

        adapter.addFragment(f1);
        adapter.addFragment(f2);
        adapter.addFragment(f3);
        adapter.addFragment(f4);

        pager.setAdapter(adapter);

        indicator.setViewPager(pager);
        // Both swipes and button presses go through onPageSelected, so registering here keeps the
        // button label in step with either.
        pager.addOnPageChangeListener(this);

        btnStart.setOnClickListener(this);
    }

    /****************
     * View Pager
     *****************/

    class IntroAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the pages in insertion order. getItem returns these same instances rather than
         * creating new ones, so positions must stay within 0..size-1.
         */
        ArrayList<Fragment> fragments = null;

        public IntroAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<Fragment>();
        }

        public void addFragment(Fragment f) {
            fragments.add(f);
        }

        @Override
        public int getCount() {
            return (fragments == null) ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pages 0 to 2 show the continue label and page 3 shows the start label. A position
        // outside 0..3 leaves the text unchanged.
        switch (position) {
            case 0:
                btnStart.setText(getResources().getString(R.string.continues));
                break;
            case 1:
                btnStart.setText(getResources().getString(R.string.continues));
                break;
            case 2:
                btnStart.setText(getResources().getString(R.string.continues));
                break;
            case 3:
                btnStart.setText(getResources().getString(R.string.start_now));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each press moves exactly one page forward; for example, from page 1 it selects page 2,
        // which fires onPageSelected to update the label. Only page 3 leaves the intro.
        int position = pager.getCurrentItem();
        switch (position) {
            case 0:
                pager.setCurrentItem(1);
                break;
            case 1:
                pager.setCurrentItem(2);
                break;
            case 2:
                pager.setCurrentItem(3);
                break;
            case 3:
                // Runtime permission prompts exist only from API 23 (M). Below that, permissions
                // are granted at install, so the landing page opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this, app.getRequiredPermissions(), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } else {
                    goToLandingPage();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // An empty grantResults means the request was interrupted. Nothing happens then,
                // and the user stays on the last page and can press the button again.
                if (grantResults.length > 0) {
                    // proceed turns false on any denial. shouldShowRationale holds the flag of the
                    // latest denied permission, and the loop stops at the first denial whose flag
                    // is false. So it ends true only when every denied permission it checked can
                    // still be asked again. Example: if A is denied with rationale true and B is
                    // granted, a second request follows; if A is denied with rationale false, the
                    // loop breaks and the settings dialog appears.
                    boolean shouldShowRationale = false, proceed = true;
                    for (int i = 0; i < permissions.length; i++) {
                        app.log("PERMISSION GRANTED", permissions[i] + " / " + grantResults[i]);
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            proceed = false;
                            if (!shouldShowRationale) {
                                break;
                            }
                        }
                    }
                    if (proceed) {
                        goToLandingPage();
                    } else if (shouldShowRationale) {
                        // Asks again for the full list received in this callback, not just the
                        // denied entries.
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    } else {
                        // Once the system will no longer show the prompt, the app's details screen
                        // in system settings is the only route left. Cancelling this dialog leaves
                        // the user on the intro.
                        showMessageOKCancel(getResources().getString(R.string.you_must_activate_all_permissions), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean grantWriteSettings() {
        boolean settingsCanWrite = true;
        if (Build.VERSION.SDK_INT >= 23) {
            settingsCanWrite = Settings.System.canWrite(this);
            if (!settingsCanWrite) {
                showMessageOKCancel(getResources().getString(R.string.please_allows_this_write_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAndroidPermissionsMenu();
                            }
                        });
            }
        }
        return settingsCanWrite;
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getBaseContext().getPackageName()));
        startActivity(intent);
    }


    @TargetApi(Build.VERSION_CODES.R)
    private void openFilePermissionsMenu() {
        Uri uri = Uri.parse("package:mam.reader.ipusnas");
        String ACTION_MANAGE_APPLICATION_ALL_FILES_ACCESS_PERMISSION = "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION";
        startActivityForResult(new Intent(ACTION_MANAGE_APPLICATION_ALL_FILES_ACCESS_PERMISSION, uri), 234);
    }

    /**
     * Method to display simple Alert Dialog
     *
     * @param message   - message to be displayed
     * @param okLsitner - click listener for positive button
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okLsitner) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(IntroActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okLsitner)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    void goToLandingPage() {
        // The intro is finished right after the landing page starts, so Back does not return to
        // it.
        Intent intent = new Intent(IntroActivity.this, LandingPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
