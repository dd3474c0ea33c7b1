/*
 * Routes the user at launch. With no stored session it opens the sign-in activity, and with an
 * unverified one it opens the code screen, finishing itself in both cases. Otherwise it creates
 * the shared updater, builds a toolbar and a four-page pager tied to tabs, and starts the version
 * check, whose answer comes back through versionCallback. It also shows the queued messages.
 * onResume and onPause switch the static run flags of the real-time and settings models on and
 * off, following this screen's foreground state.
 */
package wenu.com.meter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import wenu.com.meter.auth.SessionActivity;
import wenu.com.meter.auth.SessionManager;
import wenu.com.meter.auth.VerifyCodeActivity;
import wenu.com.meter.disaggregated.FragmentDisaggregated;
import wenu.com.meter.notifications.DialogBuilder;
import wenu.com.meter.realtime.FragmentRealTime;
import wenu.com.meter.realtime.RealTimeModel;
import wenu.com.meter.settings.FragmentSettings;
import wenu.com.meter.settings.SettingsModel;
import wenu.com.meter.statistics.FragmentStatistics;

/**
 * Launcher: sends the user to sign in or to verify the e-mail first, else shows the four screens
 * in tabs, checks the app version and shows the queued messages.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tab titles in page order. Their count also sets the adapter's page count and the offscreen
     * limit, so a new screen needs a title here and a case in getItem.
     */
    private static final String[] TITLES = {"Tiempo Real", "Estadísticas", "Consumo", "Ajustes"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        // The session check comes before the verification check, so a signed-out user goes to
        // sign-in even if also unverified. finish plus return keeps the rest of onCreate from
        // inflating the layout or starting the version check for a screen the user never sees.
        if (!sessionManager.isLoggedIn()) {
            startActivity(new Intent(this, SessionActivity.class));
            finish();
            return;
        }
        if (!sessionManager.isVerified()) {
            startActivity(new Intent(this, VerifyCodeActivity.class));
            finish();
            return;
        }
        // The updater keeps the application context, not this activity's.
        ModelUpdaterSingleton.getInstance(getApplicationContext());

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is emptied so the bar shows only the logo icon.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.mipmap.logobarra);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All four screens stay created, so each keeps its model and polling.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 map to fixed screens. Any other position, which getCount limits
                // to 3, falls to the settings screen.
                switch (position) {
                    case 0:
                        return new FragmentRealTime();
                    case 1:
                        return new FragmentStatistics();
                    case 2:
                        return new FragmentDisaggregated();
                    default:
                        return new FragmentSettings();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The pager asks only for positions from 0 to getCount() - 1, so position indexes
                // TITLES directly.
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // The version check is handed this activity so it can call versionCallback later; the
        // message dialogs are built and shown right away.
        new VersionChecker(this, this).checkVersion();
        new DialogBuilder(this).buildAndDisplayDialogs();
    }

    /**
     * Called by VersionChecker with the server's answer for this build.
     */
    public void versionCallback(boolean allowed, boolean warnNewer) {
        // A refused version takes priority over the newer-version warning. The dialog cannot be
        // cancelled, so its only way out is Salir, which finishes this activity.
        if (!allowed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Versión no soportada");
            builder.setMessage("Esta versión ya no funciona. Actualiza la aplicación para seguir usándola.");
            builder.setCancelable(false);
            builder.setPositiveButton("Salir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else if (warnNewer) {
            Toast.makeText(this, "Hay una nueva versión disponible", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are static flags read by the models' polling threads. Setting them here and
        // clearing them in onPause ties polling to this screen being in front.
        RealTimeModel.setRun(true);
        SettingsModel.setRun(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RealTimeModel.setRun(false);
        SettingsModel.setRun(false);
    }
}
