/*
 * Shows the general settings screen and keeps it in step with a SettingsModel that talks to the
 * server. onCreate builds the model, which fetches meters and the selected meter's users and calls
 * update whenever data or an action result arrives. update shows or hides the user-management
 * entry by admin status, fills the meter list and wires its change listener back to the model, and
 * refreshes the user dialog if it is showing. onResume asks the model to restart its poll thread
 * if it has ended, and onDestroy stops the polling.
 */
package wenu.com.meter.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import wenu.com.meter.HappyvoltApplication;
import wenu.com.meter.Observer;
import wenu.com.meter.R;
import wenu.com.meter.inventory.InventoryActivity;
import wenu.com.meter.user.UserActivity;

public class FragmentSettings extends PreferenceFragmentCompat implements Observer {

    private Tracker mTracker;
    private SettingsModel settingsModel;

    /**
     * Dialog listing the meter's users; update only touches it while it is showing, swapping its
     * progress bar for the list and the add-user text.
     */
    private AlertDialog manageUsersDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the app to run with HappyvoltApplication as its Application class.
        HappyvoltApplication application = (HappyvoltApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The model's constructor fetches meters and may call update before the preferences below
        // are added; update skips its work while there is no preference screen.
        settingsModel = new SettingsModel(this, getContext());
        // Fetches users for the meter stored as current in shared preferences, directly from
        // onCreate.
        settingsModel.getUsersForMeter();

        // The XML must define the keys logout, inventory, allowedUsers and currentMeter, since
        // each findPreference result is used without a null check.
        addPreferencesFromResource(R.xml.preferences_general);

        Preference logout = findPreference("logout");
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Uses the framework dialog builder, not the support AlertDialog type of the field
                // above.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog
                        .Builder(getContext());

                builder.setTitle("Cerrar sesion");

                builder.setMessage("Seguro que deseas cerrar sesion?");

                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The model ends the local session whether or not the server answers the
                        // logout request.
                        settingsModel.logout();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.show();

                return true;
            }
        });

        Preference inventory = findPreference("inventory");
        inventory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = new Intent(getContext(), InventoryActivity.class);
                startActivity(i);
                // The analytics event is sent after the inventory screen is launched.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Entrenar").build());

                return true;
            }
        });

        Preference addUsers = findPreference("allowedUsers");
        addUsers.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = new Intent(getContext(), UserActivity.class);
                startActivity(i);

                return true;
            }
        });
        // Hidden until update finds that the user administers the selected meter.
        addUsers.setVisible(false);

        Preference selectMeter = findPreference("currentMeter");
        // Hidden until the model has a list of meters to offer.
        selectMeter.setVisible(false);
        // Applies whatever the model loaded during construction, now that the preferences exist.
        update(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("SettingsFragment", "Resumed");
        // Only a poll thread that has ended is replaced, so returning to the screen does not add a
        // second poller.
        settingsModel.checkRestartThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the model's thread reference, so its poll loop exits after the current sleep.
        settingsModel.stop();
    }


    /**
     * Left empty because onCreate adds the preferences itself through addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void update(int updateFlag) {
        if (getPreferenceScreen() != null) {

            Preference addUsers = findPreference("allowedUsers");
            // Visibility is only changed when it differs, so repeated polling does not re-set it.
            if (settingsModel.isAdminOfCurrentMeter()) {
                if (!addUsers.isVisible()) {
                    addUsers.setVisible(true);
                }
            } else {
                if (addUsers.isVisible()) {
                    addUsers.setVisible(false);
                }
            }

            if (getContext() != null) {

                // getMeterWatchers is null before the first user fetch and after addUser or
                // removeUser clear it, so the dialog stays on its progress bar until new data
                // arrives.
                if (settingsModel.getMeterWatchers() != null) {
                    if(manageUsersDialog != null && manageUsersDialog.isShowing()) {
                        ProgressBar progressBar = (ProgressBar) manageUsersDialog.findViewById(R.id.waitUsers);
                        final ListView listView = (ListView) manageUsersDialog.findViewById(R.id.listUsers);
                        TextView textView = (TextView) manageUsersDialog.findViewById(R.id.addUserText);

                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);

                        // A new adapter is built on each update, so the list always reflects the
                        // list the model holds now.
                        UserListAdapter arrayAdapter = new UserListAdapter(getContext(),
                                settingsModel.getMeterWatchers(), new View.OnClickListener() {
                            public void onClick(View v) {
                                // v is a row's cross icon; its parent's parent is taken as the row
                                // view that getPositionForView needs, so this depends on the
                                // nesting in item_modify_users.
                                View row = (View) v.getParent().getParent();
                                int position = listView.getPositionForView(row);

                                // The position indexes the model's current list, read again here;
                                // removeUser then clears that list in the model.
                                settingsModel.removeUser(settingsModel.getMeterWatchers().get(position));

                                if(manageUsersDialog != null && manageUsersDialog.isShowing()) {
                                    // Closing the dialog after a removal avoids showing a list the
                                    // model has just discarded.
                                    manageUsersDialog.dismiss();
                                }
                            }
                        });

                        listView.setAdapter(arrayAdapter);
                    }
                }
            }

            final ListPreference possibleMeters = (ListPreference) findPreference("currentMeter");
            if (settingsModel.getPossibleMeters() != null) {

                // Entries and values are the same strings, so the value saved under currentMeter
                // is the meter name itself.
                possibleMeters.setEntries(settingsModel.getPossibleMeters());
                possibleMeters.setEntryValues(settingsModel.getPossibleMeters());

                // Re-set on every update; returning true lets the preference store the new value
                // under currentMeter, the key the model reads in its constructor.
                possibleMeters.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        settingsModel.setSelectedMeter((String) newValue);
                        return true;
                    }
                });

                if (!possibleMeters.isVisible()) {
                    possibleMeters.setVisible(true);
                }
            }
        }
    }
}
