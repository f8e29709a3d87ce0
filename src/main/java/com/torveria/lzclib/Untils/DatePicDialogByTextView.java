package com.torveria.lzclib.Untils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the picked date into a TextView as yyyy-MM-dd.
 */
public class DatePicDialogByTextView {
    private Context context;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public DatePicDialogByTextView(Context context) {
        this.context = context;
    }

    /**
     * Starts at the date the view shows, or today if it shows none.
     */
    public void ShowDataPickDialog(final TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(textView.getText().toString()));
        } catch (ParseException e) {
            // not a date yet: start at today
        }
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            textView.setText(format.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
