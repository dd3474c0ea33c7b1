/*
 * Receives the selected start and end days. It is Serializable so the dialog can save it in a
 * Bundle.
 */
package wenu.com.meter.utilities;

import java.io.Serializable;
import java.util.Calendar;

public interface DateRangePickerListener extends Serializable {
    public void dateChange(Calendar startDate , Calendar endDate);
}
