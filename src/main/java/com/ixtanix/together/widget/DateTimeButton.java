/*
 * A Button that holds a Calendar and shows it as "yyyy-MM-dd HH:mm". A click, once init has run,
 * opens a dialog with a DatePicker and a TimePicker. Confirming copies the pickers into time, and
 * updateLabel then spreads the formatted value to the button text and, where set, a TextView, a
 * shared string list and a DialogListener. The four-argument constructor seeds the pickers from
 * the first string in that list and writes each confirmed value back into the same list.
 */
package com.ixtanix.together.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;
import com.ixtanix.together.util.DialogListener;
import com.ixtanix.together.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeButton extends Button {

    /**
     * The same pattern is assumed when defaultTime is split by hand: date and time separated by a
     * space, date parts by '-', time parts by ':'.
     */
    private final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    /**
     * Current value, changed by the picker listeners, the confirm button and setDate.
     */
    public Calendar time;

    private DialogListener listener;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Context context;
    private TextView dataView;

    private String defaultTime;

    private AlertDialog dialog;

    private ArrayList<String> timer;

    /**
     * Does not call init, so no click listener is set and no label is shown until the owner calls
     * dateTimePickerDialog or updateLabel. The list must not be null because size() is called on
     * it. An empty list leaves defaultTime null, so the pickers start from the current time.
     */
    public DateTimeButton(Context context, TextView dataView, DialogListener listener
            , ArrayList<String>  time) {
        super(context);
        this.time = Calendar.getInstance(Locale.CHINA);
        this.dataView = dataView;
        this.listener = listener;
        if(time.size()>0){
            defaultTime = time.get(0);
        }
        timer=time;
        System.out.println("=============="+"defaultTime:" + defaultTime);
    }

    public DateTimeButton(Context context) {
        super(context);
        time = Calendar.getInstance(Locale.CHINA);
        init();
    }

    public DateTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        time = Calendar.getInstance(Locale.CHINA);
        init();
        this.context = context;
    }

    public AlertDialog dateTimePickerDialog() {
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(
                getContext()).inflate(R.layout.selectdateandtiem, null);

        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.TimePicker);
        // Only when no dataView was given is init called here. That is the case for the one- and
        // two-argument constructors, where it sets the click listener and label again.
        if (dataView == null) {
            init();
        }
        timePicker.setIs24HourView(true);

        TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // With a defaultTime, each change resets time to the default's hour and minute
                // instead of the picker's. The confirm button reads the pickers directly, so the
                // confirmed value still follows them. For "… 08:30", split(" ")[1] is "08:30",
                // which gives hour 8 and minute 30.
                if(StringUtils.isEmpty(defaultTime)){
                    time.set(Calendar.MINUTE, minute);
                    time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                }else{
                        Logger.d("time", defaultTime.split(" ")[1]);
                        time.set(Calendar.MINUTE, StringUtils.toInt(defaultTime.split(" ")[1].split(":")[1]));
                        time.set(Calendar.HOUR_OF_DAY, StringUtils.toInt(defaultTime.split(" ")[1].split(":")[0]));
                }
            }
        };

        timePicker.setOnTimeChangedListener(timeListener);

        DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                if(StringUtils.isEmpty(defaultTime)){
                    time.set(Calendar.YEAR, year);
                    time.set(Calendar.MONTH, monthOfYear);
                    time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }else{
                    time.set(Calendar.YEAR, StringUtils.toInt(defaultTime.split(" ")[0].split("-")[0]));
                    // Calendar and DatePicker count months from 0, so the text month is reduced by
                    // one; "…-03-…" becomes 2.
                    time.set(Calendar.MONTH, StringUtils.toInt(defaultTime.split(" ")[0].split("-")[1])-1);
                    time.set(Calendar.DAY_OF_MONTH, StringUtils.toInt(defaultTime.split(" ")[0].split("-")[2]));

                }
            }
        };
        // The DatePicker starts at defaultTime when one exists, otherwise at the value held in
        // time; the TimePicker is set from defaultTime below.
        if(StringUtils.isEmpty(defaultTime)){
            datePicker.init(time.get(Calendar.YEAR),
                    time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH),
                    dateListener);
        }else{
            datePicker.init(StringUtils.toInt(defaultTime.split(" ")[0].split("-")[0]),
                    StringUtils.toInt(defaultTime.split(" ")[0].split("-")[1])-1,
                    StringUtils.toInt(defaultTime.split(" ")[0].split("-")[2]),
                    dateListener);
        }

        if(!StringUtils.isEmpty(defaultTime)){
            timePicker.setCurrentHour(StringUtils.toInt(defaultTime.split(" ")[1].split(":")[0]));
            timePicker.setCurrentMinute(StringUtils.toInt(defaultTime.split(" ")[1].split(":")[1]));
        }

        dialog = new AlertDialog.Builder(getContext())
                .setTitle("设置日期时间")
                .setView(dateTimeLayout)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Confirm reads every field back from the pickers, whatever the
                                // change listeners last wrote into time.
                                time.set(Calendar.YEAR, datePicker.getYear());
                                time.set(Calendar.MONTH, datePicker.getMonth());
                                time.set(Calendar.DAY_OF_MONTH,
                                        datePicker.getDayOfMonth());
                                time.set(Calendar.HOUR_OF_DAY,
                                        timePicker.getCurrentHour());
                                time.set(Calendar.MINUTE,
                                        timePicker.getCurrentMinute());
                                updateLabel();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

        return dialog;
    }

    private void init() {
        setGravity(Gravity.LEFT);
        setTextColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dateTimePickerDialog();
            }
        });
        updateLabel();
    }

    /**
     * Updates timer and listener only when they are set.
     */
    public void updateLabel() {
        // The shared timer list is cleared and left with exactly one entry, the new value, which
        // becomes defaultTime for a widget built with that list later.
        String timeStr = format.format(time.getTime());
        if (timer != null) {
            timer.clear();
            timer.add(timeStr);
        }
        Logger.d("timeStr", timeStr);
        System.out.println("timeStr:" + timeStr);
        setText(timeStr);
        if (dataView != null) {
            // dataView gets seconds appended, so "… 08:30" shows as "… 08:30:00". The listener
            // receives the value without seconds.
            dataView.setText(timeStr + ":00");
        }
        if (listener != null) {
            listener.refreshActivity(format.format(time.getTime()));
        }
    }

    public String getDateString() {
        return format.format(time.getTime());
    }

    /**
     * On a string that does not match the pattern, the stack trace is printed and both time and
     * the label stay unchanged.
     */
    public void setDate(String datestr) {
        try {
            time.setTime(format.parse(datestr));
            updateLabel();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
