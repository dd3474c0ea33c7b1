/*
 * Shows a meter's watchers and admins from a SettingsModel and lets the user remove or add them.
 * onCreate builds the model with this activity as both observer and context, then setLayout sets
 * the screen and fills two lists with one row per email; each row's cross icon asks for
 * confirmation before removeUser and a rebuild. The add button swaps the users container for a
 * form whose submit calls addUser with a role, and when the model sends update flag 4 the list
 * screen is rebuilt with a toast. On the list screen the back arrow finishes the activity; on the
 * form it returns to the list.
 */
package wenu.com.meter.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import wenu.com.meter.Observer;
import wenu.com.meter.R;
import wenu.com.meter.settings.SettingsModel;

public class UserActivity extends AppCompatActivity implements Observer {

    /**
     * Used to inflate the rows, dividers and the add-user form on every rebuild.
     */
    private LayoutInflater inflater;
    private SettingsModel settingsModel;
    private Context context;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model must exist before setLayout, which reads its user arrays right away.
        this.settingsModel = new SettingsModel(this, this);
        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = this;
        setLayout();
    }

    /**
     * setContentView replaces the whole view hierarchy, so this serves both the first display and
     * every return from the form or rebuild after an addition.
     */
    private void setLayout(){
        setContentView(R.layout.activity_user);
        final View btnAddUserLayout = findViewById(R.id.btnAddUser);

        /*Listen for add user event*/
        btnAddUserLayout.setOnClickListener(btnListenerAddUser);

        /*Retrieve user list from API*/
        settingsModel.getUsersForMeter();

        // setUserList requests the users again and then reads the model's arrays.
        setUserList();

        Toolbar toolbar = setToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the list screen, back leaves the activity; showAddUserLayout replaces this
                // listener while the form is shown.
                finish();
            }
        });
    }

    /**
     * Called after each setContentView or container swap because the toolbar it finds belongs to
     * the current layout.
     */
    private Toolbar setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.mipmap.logobarra);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        return toolbar;
    }

    private final View.OnClickListener btnListenerAddUser = new View.OnClickListener() {
        public void onClick(View v) {
            showAddUserLayout();
        }
    };

    /**
     * Reads the arrays right after requesting them, so the rows show whatever the model holds at
     * that moment.
     */
    private void setUserList(){
        settingsModel.getUsersForMeter();
        LinearLayout watchersList = (LinearLayout) findViewById(R.id.watchersList);
        LinearLayout adminsList = (LinearLayout) findViewById(R.id.adminsList);

        ArrayList<String> meterWatchers = this.settingsModel.getMeterWatchersArray();
        ArrayList<String> meterAdmins = this.settingsModel.getMeterAdminsArray();

        /*Add each user layout*/
        if(meterWatchers.size()>0){
            // A list's container is cleared only when that list has entries; with zero entries the
            // container is left as it is.
            watchersList.removeAllViews();

            for(int i = 0; i < meterWatchers.size(); i++) {
                // With a null root the row is not attached here; addView below attaches it.
                View meterUserLayout = inflater.inflate(R.layout.item_modify_users, null);

                //Puts user email at the layout
                final String userEmail = meterWatchers.get(i);
                ((TextView) meterUserLayout.findViewById(R.id.userEmail)).setText(userEmail);

                //sets delete user buttons
                final ImageView imageView = (ImageView) meterUserLayout.findViewById(R.id.userListCross);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked icon is kept so the confirm handler can hide the row it
                        // belongs to.
                        final View thisView = v;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Eliminar Usuario");
                        builder.setMessage("Seguro que deseas eliminar este usuario?");

                        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is hidden at once, taken as the icon's grandparent,
                                // before the lists are rebuilt from the model.
                                settingsModel.removeUser(userEmail);
                                ((LinearLayout)thisView.getParent().getParent()).setVisibility(View.GONE);
                                setUserList();
                            }
                        });

                        // The negative button only closes the dialog.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();

                    }
                });
                watchersList.addView(meterUserLayout);
                // Passing the list as root attaches the divider directly after each row.
                inflater.inflate(R.layout.divider_line, watchersList);
            }
        }

        // Admin rows are built exactly like watcher rows, with the same removal dialog.
        if(meterAdmins.size()>0){
            adminsList.removeAllViews();

            for(int i = 0; i < meterAdmins.size(); i++){
                View meterUserLayout = inflater.inflate(R.layout.item_modify_users, null);

                //Puts user email at the layout
                final String userEmail = meterAdmins.get(i);
                ((TextView) meterUserLayout.findViewById(R.id.userEmail)).setText(userEmail);

                //sets delete user buttons
                final ImageView imageView = (ImageView) meterUserLayout.findViewById(R.id.userListCross);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View thisView = v;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Eliminar Usuario");
                        builder.setMessage("Seguro que deseas eliminar este usuario?");

                        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsModel.removeUser(userEmail);
                                ((LinearLayout)thisView.getParent().getParent()).setVisibility(View.GONE);
                                setUserList();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();

                    }
                });
                adminsList.addView(meterUserLayout);
                inflater.inflate(R.layout.divider_line,adminsList);
            }
        }
    }

    /**
     * The form is sized to the full display height and replaces everything inside the users
     * container.
     */
    private void showAddUserLayout(){
        View addUserLayout = inflater.inflate(R.layout.add_user_layout, null);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_users);

        addUserLayout.setLayoutParams(params);
        myRoot.removeAllViews();
        myRoot.addView(addUserLayout);

        final Switch swtRoleUser = (Switch) addUserLayout.findViewById(R.id.swtRole);
        final EditText edtxtEmailUser = (EditText) addUserLayout.findViewById(R.id.edtxtUserEmail);


        Button addUser = (Button) addUserLayout.findViewById(R.id.btnAddUser);

        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch chooses the role string: checked sends admin, unchecked sends
                // watcher; the email is passed as typed.
                boolean isAdmin = swtRoleUser.isChecked();
                final String userEmail = edtxtEmailUser.getText().toString();
                if(isAdmin)
                    settingsModel.addUser(userEmail, "admin");
                else
                    settingsModel.addUser(userEmail, "watcher");
            }
        });


        // While the form is shown, back returns to the list instead of finishing.
        Toolbar toolbar = setToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_users);
                myRoot.removeAllViews();
                // Rebuilding through setLayout sets the content view again and re-runs the user
                // request.
                setLayout();
            }
        });

    }


    @Override
    public void update(int flag) {
        // Only flag 4 is handled, after which the form is replaced by the rebuilt list and a
        // confirmation toast is shown; any other flag leaves the screen unchanged.
        if (flag == 4) {
            LinearLayout myRoot = (LinearLayout) findViewById(R.id.container_users);
            myRoot.removeAllViews();
            setLayout();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, "Usuario Agregado Correctamente", duration);
            toast.show();
        }
    }

}
