/*
 * Each check tests the text of one EditText and passes its failure condition through report, which
 * shows an alert and moves the focus according to two flags. The returned boolean is not uniform:
 * checkIfEmpty and checkForSpaces return true when the field fails, while the other checks return
 * true when it passes.
 */
package com.Validation;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Form field checks. A field that fails is reported in an alert naming it (while alerts are on)
 * and takes the focus (while focusing is on).
 */
public class Validation {

	private Activity _activity;
	/**
	 * Both flags start false, so a new Validation reports nothing until the setters turn them on.
	 */
	private boolean _focus = false;
	private boolean _alerts = false;

	public Validation(Activity activity) {
		_activity = activity;
	}

	public void setFoccusToElements(boolean focus) {
		_focus = focus;
	}

	public void ShowAlerts(boolean alerts) {
		_alerts = alerts;
	}

	/** True when the field is blank. */
	public boolean checkIfEmpty(EditText et, String fieldName) {
		return report(text(et).trim().length() == 0, et, fieldName + " is required.");
	}

	/** True when the field holds a space. */
	public boolean checkForSpaces(EditText et, String fieldName) {
		return report(text(et).contains(" "), et, fieldName + " must not contain spaces.");
	}

	/** True when the field holds digits only. */
	public boolean checkIfInteger(EditText et, String fieldName) {
		// Empty text fails here because the pattern needs at least one digit, whereas
		// noSpecialCharacters accepts empty text through its *.
		return !report(!text(et).matches("[0-9]+"), et, fieldName + " must contain digits only.");
	}

	/** True when the field holds nothing but letters, digits, spaces and . , @ - _ / # */
	public boolean noSpecialCharacters(EditText et, String fieldName) {
		return !report(!text(et).matches("[A-Za-z0-9 .,@\\-_/#]*"), et, fieldName + " contains invalid characters.");
	}

	/** True when the field is at least minLength long. */
	public boolean checkMinLength(EditText et, int minLength, String fieldName) {
		// Length counts the untrimmed text. For "abc" with minLength 5, 3 < 5 fails, report
		// returns true, and the method returns false.
		return !report(text(et).length() < minLength, et, fieldName + " must be at least " + minLength + " characters long.");
	}

	/** True for an address shaped like x@y.z */
	public boolean validEmail(EditText et, String fieldName) {
		return !report(!text(et).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), et, fieldName + " is not a valid e-mail address.");
	}

	private String text(EditText et) {
		return et.getText().toString();
	}

	/** Reports the field when failed is true, and returns failed. */
	private boolean report(boolean failed, EditText et, String message) {
		if (failed) {
			if (_alerts)
				new AlertDialog.Builder(_activity).setMessage(message).setPositiveButton("OK", null).show();
			if (_focus)
				et.requestFocus();
		}
		return failed;
	}
}
