/*
 * Collects the user's date of birth during onboarding. Tapping the text field opens a
 * DatePickerDialog limited to birth dates between 100 and 18 years before the view was created.
 * The chosen date is written into the field as year/month/day, and each text change reports
 * through OnBoardQuesFragObserver whether the step may proceed. getLocalDate reads the same text
 * back as a LocalDate.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.R;

public class EnterDOB_Fragment extends Fragment {

    private static final String TAG = "EnterDOB_Fragment";
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Captured once in onCreateView, so the picker's limits stay tied to that moment for as long
     * as the screen stays open.
     */
    private Calendar calendar;
    private int year, month, day;
    private Activity activity;
    private TextView tv_dob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enter_dob, container, false);
        tv_dob = view.findViewById(R.id.et_dob);
        calendar = Calendar.getInstance();
        activity = requireActivity();
        setListeners();
        return view;
    }

    private void setListeners() {

        tv_dob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String dob = tv_dob.getText().toString().trim();
                // The shortest text onDateSet can write, a four-digit year with a one-digit month
                // and day plus two slashes, is 8 characters. Any picked date therefore enables the
                // step, and shorter text disables it.
                if (dob.isEmpty() || dob.length() < 8)
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(false);
                else
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePickerDialogBox();
            }
        });

    }

    private void openDatePickerDialogBox() {

        setDatePickerListener();

        // Calendar.MONTH is zero-based, so 1 is added for the dd/MM/yyyy strings and subtracted
        // again for the dialog. The picker first shows today's day and month, 18 years back.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR) - 18;

        int minYear = calendar.get(Calendar.YEAR) - 100;
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme,
                mDateSetListener, year, month - 1, day);

        // Example: on day 5 of month 7 with current year Y, the limits are 5/7/(Y-18) and
        // 5/7/(Y-100). The picker then rejects anyone younger than 18 or born more than 100 years
        // ago.
        String maxDateLimit = String.valueOf(day)+"/"+String.valueOf(month)+"/"+String.valueOf(year);
        String minDateLimit = String.valueOf(day)+"/"+String.valueOf(month)+"/"+String.valueOf(minYear);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date maxDate = new Date(), minDate = new Date();
        try {
            maxDate = sdf.parse(maxDateLimit);
            minDate = sdf.parse(minDateLimit);
            System.out.println(maxDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        datePickerDialog.show();
    }

    private void setDatePickerListener() {

        // The listener is replaced each time the picker opens. It writes year/month/day without
        // zero padding, so the ninth of March becomes the year, then 3, then 9. The length check
        // and getLocalDate both rely on this form.
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                month = month + 1;
                String date = year + "/" + month + "/" + dayOfMonth;

                tv_dob.setText(date);
            }
        };
    }

    /**
     * Splits the field text on slashes into year, month and day, and returns null below API 26
     * (O). The text must be in onDateSet's form: an empty field splits into one element, and
     * indexing dob[1] then throws.
     */
    public LocalDate getLocalDate() {
        String[] dob = tv_dob.getText().toString().split("\\/");
        LocalDate dobLD = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dobLD = LocalDate.of(Integer.parseInt(dob[0]), Integer.parseInt(dob[1]), Integer.parseInt(dob[2]));
        }

        return dobLD;
    }
}
