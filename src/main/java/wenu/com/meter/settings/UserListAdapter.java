/*
 * Builds one row per user email for the user-management list, each with a cross icon that runs the
 * click listener supplied by the caller.
 */
package wenu.com.meter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import wenu.com.meter.R;

class UserListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> values;
    private final View.OnClickListener onClickListener;

    public UserListAdapter(Context context, ArrayList<String> values, View.OnClickListener onClickListener) {
        // Passes -1 as the layout because getView inflates its own row layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; a fresh row is inflated on each call.
        View rowView = inflater.inflate(R.layout.item_modify_users, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.userEmail);
        textView.setText(values.get(position));

        ImageView icon = (ImageView) rowView.findViewById(R.id.userListCross);
        // Every row shares one listener, so it must work out the row from the clicked view.
        icon.setOnClickListener(onClickListener);

        return rowView;
    }
}
