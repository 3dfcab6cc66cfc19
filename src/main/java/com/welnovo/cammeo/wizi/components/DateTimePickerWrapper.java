/*
 * Runs a date dialog followed by a time dialog, and hands the picked values to OnDateTimeSelected
 * with a 1-based month and the caller's tag. Both dialogs forbid moments earlier than one hour
 * from now. getCurrentDateTime separately formats the current time, shifted by a number of hours,
 * as a string.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.interfaces.OnDateTimeSelected;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class DateTimePickerWrapper
{
    /**
     * Pads single digits, so 7 gives "07"; values of 10 and above pass through unchanged.
     */
    public String formatDoubleDigit(int input)
    {
        if (input < 10)
            return "0" + input;
        else
            return String.valueOf(input);
    }

    /**
     * Produces "HH:mm:00 dd.MM.yyyy" with the seconds fixed at 00. The month is incremented
     * because Calendar months start at 0. Calendar.add rolls past midnight, so at 23:15 with
     * addHours 2 the result is 01:15 on the next day.
     */
    public String getCurrentDateTime(int addHours)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, addHours);

        return formatDoubleDigit(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + formatDoubleDigit(calendar.get(Calendar.MINUTE)) + ":00 "
                + formatDoubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "."
                + formatDoubleDigit(calendar.get(Calendar.MONTH) + 1) + "."
                + formatDoubleDigit(calendar.get(Calendar.YEAR));
    }

    public void show(Context context, FragmentManager fragmentManager, OnDateTimeSelected onDateTimeSelected, String tag)
    {
        // Taken once when show() is called and used as the starting value of both dialogs.
        Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePickerDialog view, int mYear, int mMonth, int mDay)
                    {
                        // Created only after a date is chosen; the final true argument selects
                        // 24-hour mode.
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance
                                (
                                        new TimePickerDialog.OnTimeSetListener()
                                        {
                                            @Override
                                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
                                            {
                                                // mMonth comes 0-based from the date dialog, hence
                                                // the +1; the seconds are dropped.
                                                onDateTimeSelected.dateTimeSelected(hourOfDay, minute, mDay, mMonth + 1, mYear, tag);
                                            }
                                        },
                                        calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE),
                                        calendar.get(Calendar.SECOND),
                                        true
                                );
                        timePickerDialog.setAccentColor(ContextCompat.getColor(context, R.color.status_bar_color));
                        // The minimum is now plus 60 minutes, computed when the date is picked. It
                        // is set only when that is the chosen date; a later date is open all day.
                        Calendar minTime = getMinTime();
                        // mMonth is still 0-based here, so it compares directly with
                        // Calendar.MONTH.
                        if (minTime.get(Calendar.YEAR) == mYear && minTime.get(Calendar.MONTH) == mMonth && minTime.get(Calendar.DAY_OF_MONTH) == mDay)
                            timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE), minTime.get(Calendar.SECOND));
                        timePickerDialog.show(fragmentManager, "time");
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setAccentColor(ContextCompat.getColor(context, R.color.status_bar_color));
        // Days before the earliest time allowed cannot be picked, so late in the evening that is
        // tomorrow.
        datePickerDialog.setMinDate(getMinDate());

        datePickerDialog.show(fragmentManager, "date");
    }

    /**
     * Same instant as getMinTime, a fresh instance on each call.
     */
    private Calendar getMinDate()
    {
        return getMinTime();
    }

    /**
     * One hour from the moment of the call, recomputed every time, so it moves forward between the
     * two dialogs.
     */
    private Calendar getMinTime()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 60);

        return calendar;
    }

}
