/*
 * Stand-in for the material date range picker's time picker view (not served by any registry):
 * the platform TimePicker.
 */
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
