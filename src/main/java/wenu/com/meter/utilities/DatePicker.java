/*
 * Keeps a context, a fragment activity and a date-range listener, all three final and set only by
 * the constructor.
 */
package wenu.com.meter.utilities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class DatePicker {
    private final FragmentActivity activity;
    private final Context context;
    private final DateRangePickerListener dateRangePickerListener;


    public DatePicker(Context context, FragmentActivity activity, DateRangePickerListener dateRangePickerListener) {
        this.context = context;
        this.activity = activity;
        this.dateRangePickerListener = dateRangePickerListener;
    }


}
