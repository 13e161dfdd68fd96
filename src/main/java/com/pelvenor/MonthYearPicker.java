/*
 * Combines two ItemPicker views into a month and year chooser: the month picker steps through
 * twelve labels, the year picker through integers starting at the current year. Each picker's
 * change event moves a step counter here and is passed on to one optional listener.
 */
package com.pelvenor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Calendar;

public class MonthYearPicker extends LinearLayout {

	private ItemPicker _month, _year;
	private String [] months =  { "JAN", "FEB","MAR","APRIL","MAY","JUN","JULY","AUG","SEP","OCT","NOV","DEC"};
	private int monthIndex = 0;
	/**
	 * Counts year steps from the first year, so it holds an offset rather than a calendar year;
	 * two increases from the start give 2.
	 */
	private int yearIndex = 0;
	private MonthYearPickerListener _listener;

	public MonthYearPicker(Context context) {
		this(context, null);
	}

	public MonthYearPicker(Context context, AttributeSet atts) {
		super(context, atts);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.month_year_picker, this,true);

		_month = (ItemPicker) findViewById(R.id.picker_month);
		_year = (ItemPicker) findViewById(R.id.picker_year);

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);

		_year.setPickerType("range");
		// Eleven years are offered, the current one through ten later, and setRange also moves the
		// value to the first of them.
		_year.setRange(year, year + 10);

		_month.setPickerType("values");
		_month.setPickerValues(months);
		_month.setInitialValueIndex(0);

		// The ItemPicker constructor drew its text before these settings existed, so refresh
		// redraws the shown value from them.
		_year.refresh();
		_month.refresh();

		_month.setPickerListener(new ItemPicker.PickerListener() {
			@Override
			public void onValueChanged(String value, boolean increased) {
				// ItemPicker reports a change only when a step really happens, so this counter
				// stays within 0 to 11 and getMonthString can index months with it.
				if (increased)
					monthIndex++;
				else
					monthIndex--;

				if(_listener != null)
					_listener.onMonthChanged(monthIndex, value);
			}

			@Override
			public void onTopReached() {
			}

			@Override
			public void onBottomReached() {
			}
		});

		_year.setPickerListener(new ItemPicker.PickerListener() {
			@Override
			public void onValueChanged(String value, boolean increased) {
				if (increased)
					yearIndex++;
				else
					yearIndex--;

				if(_listener != null)
					_listener.onYearChanged(yearIndex, value);
			}

			@Override
			public void onTopReached() {
			}

			@Override
			public void onBottomReached() {
			}
		});
	}
	public void setMonthYearPickerListener(MonthYearPickerListener listener){
		this._listener = listener;
	}

	public int getMonth(){
		return monthIndex;
	}

	public String getMonthString(){
		return months[monthIndex];
	}

	public int getYear(){
		return yearIndex;
	}

	public String getYearString(){
		return _year.getPickerValue();
	}

	public interface MonthYearPickerListener {
		void onMonthChanged(int intIndex,String val);
		void onYearChanged(int intIndex,String val);
	}
}
