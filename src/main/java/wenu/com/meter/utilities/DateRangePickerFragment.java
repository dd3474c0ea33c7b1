/*
 * Shows a dialog with a calendar in range mode and reports the chosen range to a listener when the
 * dialog closes. The dialog is built by init, which stores its dates and listener directly in
 * fields. onCreateView restores those fields from a saved Bundle when needed, then inflates the
 * layout and sets up the OK button and the calendar. onDismiss reads the first and last selected
 * dates from the calendar and passes them on. onSaveInstanceState writes the same fields, with the
 * current selection, under the keys recoverState reads back.
 */
package wenu.com.meter.utilities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

import wenu.com.meter.R;

public class DateRangePickerFragment extends DialogFragment {

    private DateRangePickerListener listener;
    private Calendar today;
    private Calendar minDate;
    private Calendar selectedStartDate;
    private Calendar selectedEndDate;
    private CalendarPickerView calendarPickerView;

    /**
     * Sets today to 23:59:59 on the caller's own Calendar object, not a copy, and leaves
     * milliseconds as they were. The values go into plain fields, so only onSaveInstanceState
     * carries them over when the fragment is recreated.
     */
    public static DateRangePickerFragment init(DateRangePickerListener listener, Calendar today, Calendar minDate, Calendar selectedStartDate, Calendar selectedEndDate){
        DateRangePickerFragment pickerFragment = new DateRangePickerFragment();
        pickerFragment.listener = listener;
        pickerFragment.today = today;
        pickerFragment.today.set(Calendar.HOUR_OF_DAY,23);
        pickerFragment.today.set(Calendar.MINUTE,59);
        pickerFragment.today.set(Calendar.SECOND,59);
        pickerFragment.minDate = minDate;
        pickerFragment.selectedStartDate = selectedStartDate;
        pickerFragment.selectedEndDate = selectedEndDate;

        return pickerFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null Bundle means the fragment was recreated, so its fields are restored here
        // because setupCalendar reads them.
        if(savedInstanceState!=null){
            recoverState(savedInstanceState);
        }

        View root = inflater.inflate(R.layout.date_range_picker, container, false);
        // Drops the title bar. This runs in onCreateView, before the dialog window has its
        // content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setupButton(root);
        setupCalendar(root);

        return root;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("today",today);
        outState.putSerializable("minDate",minDate);
        // Stores the calendar's current selection, not the one passed to init, so a recreated
        // dialog shows what the user picked.
        outState.putSerializable("selectedStartDate",getSelectedStartDate());
        outState.putSerializable("selectedEndDate",getSelectedEndDate());
        // Works because DateRangePickerListener extends Serializable.
        outState.putSerializable("listener",listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the dialog shows, it is stretched to full screen width. The call is skipped when
        // the fragment has no dialog.
        if(getDialog()!=null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from the OK button or otherwise. If one day D is
        // selected, both start and end are D.
        listener.dateChange(getSelectedStartDate(),getSelectedEndDate());
    }

    /**
     * These keys must match the ones in onSaveInstanceState.
     */
    private void recoverState(Bundle savedInstanceState) {
        listener = (DateRangePickerListener) savedInstanceState.get("listener");
        today = (Calendar) savedInstanceState.get("today");
        minDate = (Calendar) savedInstanceState.get("minDate");
        selectedStartDate = (Calendar) savedInstanceState.get("selectedStartDate");
        selectedEndDate = (Calendar) savedInstanceState.get("selectedEndDate");
    }

    private void setupButton(View root){
        FancyButton fancyButton = (FancyButton) root.findViewById(R.id.button_ok);
        fancyButton.setBackgroundColor(Color.parseColor("#71C945"));
        fancyButton.setFocusBackgroundColor(Color.parseColor("#bfe156"));
        fancyButton.setTextSize(14);
        fancyButton.setRadius(1);
        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leads to onDismiss, which reports the selection.
                dismiss();
            }
        });
    }

    private void setupCalendar(View root){
        // In RANGE mode the two dates mark the ends of the preselected span.
        ArrayList<Date> dates = new ArrayList<>();
        dates.add(selectedStartDate.getTime());
        dates.add(selectedEndDate.getTime());
        // Runs on every view creation, including after restore, so a copy of today is moved and
        // the saved today stays put.
        Calendar maxDate = (Calendar) today.clone();
        // For today at day D 23:59:59, maxDate becomes day D+1 23:59:59.
        maxDate.add(Calendar.DAY_OF_MONTH,1);
        maxDate.set(Calendar.HOUR_OF_DAY,23);
        maxDate.set(Calendar.MINUTE,59);
        maxDate.set(Calendar.SECOND,59);
        calendarPickerView = (CalendarPickerView) root.findViewById(R.id.calendar_view);
        // The upper bound is exclusive, which is why it was pushed to the end of the next day.
        CalendarPickerView.FluentInitializer fluentInitializer = calendarPickerView.init(minDate.getTime(),
                maxDate.getTime());
        fluentInitializer.inMode(CalendarPickerView.SelectionMode.RANGE);
        fluentInitializer.withSelectedDates(dates);
    }

    private Calendar getSelectedStartDate(){
        // If no date is selected, get(0) throws IndexOutOfBoundsException.
        ArrayList<Date> selectedDates = (ArrayList<Date>)calendarPickerView.getSelectedDates();
        // The Calendar uses the default time zone and locale. Only its time is taken from the
        // selection.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(selectedDates.get(0));
        return startDate;
    }

    private Calendar getSelectedEndDate(){
        ArrayList<Date> selectedDates = (ArrayList<Date>)calendarPickerView.getSelectedDates();
        Calendar endDate = Calendar.getInstance();
        // Takes the last element of the selection list. When one date is selected, it is the same
        // as the start.
        endDate.setTime(selectedDates.get(selectedDates.size()-1));
        return endDate;
    }
}
