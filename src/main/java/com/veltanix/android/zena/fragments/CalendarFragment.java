/*
 * Shows a date picker and passes the tapped date to CariTravelFragment as either a departure or an
 * arrival date. newInstance packs the selected date, the mode flag and the allowed range into the
 * arguments. initViews reads them back and calendarInit applies them, all before the view is
 * returned. Dates travel as long values and are turned back into Date objects by
 * DateUtils.longToDate.
 */
package com.veltanix.android.zena.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravero.android.typeface.TypefaceHelper;
import com.squareup.timessquare.CalendarPickerView;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.Debug;

import java.util.Date;

public class CalendarFragment extends BaseFragment implements CalendarPickerView.OnDateSelectedListener{

    /**
     * Codes passed along with the date so the receiver knows which field to fill: 1 for departure,
     * 2 for arrival.
     */
    public static final int DEPART_DATE = 1;
    public static final int ARRIVAL_DATE = 2;

    private CalendarPickerView calendarPickerView;
    private long selectedDate;
    /**
     * 0 means no lower bound was given, and calendarInit then starts the range at today.
     */
    private long minDate;
    private long maxDate;
    /**
     * true reports taps as the departure date, false as the arrival date.
     */
    private boolean pickDate = false;

    public static CalendarFragment newInstance(long selectedDate, boolean pick, long minDate, long maxDate)
    {
        CalendarFragment mFragment = new CalendarFragment();
        Bundle bundle = new Bundle();

        bundle.putLong("com.veltanix.android.zenaselectedDate", selectedDate);
        bundle.putBoolean("com.veltanix.android.zenapickDate", pick);

        bundle.putLong("com.veltanix.android.zenaminDate", minDate);
        bundle.putLong("com.veltanix.android.zenamaxDate", maxDate);

        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar, null);

        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
    }

    private void initViews(View view)
    {
        calendarPickerView = (CalendarPickerView) view.findViewById(R.id.calendar_view);

        minDate = getArguments().getLong("com.veltanix.android.zenaminDate");
        maxDate = getArguments().getLong("com.veltanix.android.zenamaxDate");
        selectedDate = getArguments().getLong("com.veltanix.android.zenaselectedDate");
        pickDate = getArguments().getBoolean("com.veltanix.android.zenapickDate");

        calendarPickerView.setOnDateSelectedListener(this);
        // Applies the light Roboto face, loaded from the app assets, to the picker.
        calendarPickerView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
        calendarInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        sentScreenName("Pilih tanggal");
    }

    private void calendarInit()
    {
        try
        {
            // Example: newInstance(d, true, 0, m) opens a range from today to m with d selected,
            // while a non-zero minDate starts the range at that date instead.
            if(minDate==0)
            {
                calendarPickerView.init(DateUtils.today(), DateUtils.longToDate(maxDate))
                        .withSelectedDate(DateUtils.longToDate(selectedDate))
                        .setShortWeekdays(DateUtils.weekDayLabelsShort());
            }
            else
            {
                calendarPickerView.init(DateUtils.longToDate(minDate), DateUtils.longToDate(maxDate))
                        .setShortWeekdays(DateUtils.weekDayLabelsShort())
                        .withSelectedDate(DateUtils.longToDate(selectedDate));
            }
        }
        catch (Exception e)
        {
            // Any exception thrown while setting up the range or the selection is only logged.
            Debug.e(e.getMessage());
        }

    }

    @Override
    public void onDateSelected(Date date) {

        // pickDate is fixed by newInstance, so every tap in one instance of this fragment reports
        // the same kind of date.
        if(pickDate)
        {
            // Get depart date
            CariTravelFragment.getInstance().getDateFromFragmentContainer(date, DEPART_DATE);
        }
        else
        {
            // Get arrival date
            CariTravelFragment.getInstance().getDateFromFragmentContainer(date, ARRIVAL_DATE);
        }
    }

    /**
     * Unselecting a date triggers nothing.
     */
    @Override
    public void onDateUnselected(Date date) {

    }
}
