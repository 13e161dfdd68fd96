/*
 * Wraps a MonthYearPicker in an alert dialog whose title shows the chosen month and year, kept
 * current by registering itself as the picker's listener. Set reports the picker's month and year
 * values to an optional listener; Cancel only notifies it.
 */
package com.pelvenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class MonthYearPickerDialog extends AlertDialog implements MonthYearPicker.MonthYearPickerListener {

	private MonthYearPicker _picker;

	public MonthYearPickerDialog (Context context) {
		super (context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.month_year_picker_dialog, null);

		this._picker = (MonthYearPicker) view.findViewById(R.id.picker);
		this.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(_listener != null){
					// The year argument is the picker's step count from the first year, not the
					// year itself; the shown year text comes last.
					_listener.onSet(_picker.getMonthString(), _picker.getMonth(), _picker.getYear(), _picker.getYearString());
				}
			}
		});
		
		this.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(_listener != null){
					_listener.onCancel();
				}
			}
		});
		_picker.setMonthYearPickerListener(this);
		// Before any step this reads the first month label and the year text the picker drew on
		// refresh.
		this.setTitle(_picker.getMonthString()+ " , " + _picker.getYearString());

		this.setView(view);
	}

	private MonthYearPickerDialogListener _listener;

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public MonthYearPickerDialog setMonthYearPickerDialogListener(MonthYearPickerDialogListener listener){
		this._listener = listener;
		return this;
	}

	@Override
	public void onMonthChanged(int intIndex, String val) {
		this.setTitle(val + " , " + _picker.getYearString()); 
	}

	@Override
	public void onYearChanged(int intIndex, String val) {
		this.setTitle(_picker.getMonthString() + " , " + val); 
	}
	public interface MonthYearPickerDialogListener {
		void onSet(String month, int monthindex, int year, String yearString);
		void onCancel();
	}
}
