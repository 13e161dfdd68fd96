package com.pelvenor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A stepper with add and subtract buttons in two modes: "range" steps an integer through
 * _start.._end inclusive, any other type steps an index through the _values array. Holding a
 * button repeats the step every Speed milliseconds.
 */
public class ItemPicker extends LinearLayout {

	private EditText _text;
	private Button _add, _sub;
	private PickerListener _pickerListener;

	private String _pickerType = "range";
	private int _start = 0;
	private int _end = 5;
	private int _currentIndex = 0;
	private Integer _currentvalue = 0;

	private String[] _values = null;
	private int _valLength = 0;

	private String tmpVal  = null;
	private Runnable _runnable;
	private Button _prevButton;
	private int Speed = 200;

	public ItemPicker(Context context) {
		this(context, null);
	}

	public ItemPicker(Context context, AttributeSet atts) {
		super(context, atts);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must be inflated before initialize(), because findViewById only finds
		// children of the inflated layout; setInitialValues and bindListeners then need those
		// views.
		inflater.inflate(R.layout.number_picker, this,true);
		initialize();
		setInitialValues();
		bindListeners();
	}

	private void initialize(){
		_text = (EditText) findViewById(R.id.text);
		_add = (Button) findViewById(R.id.add);
		_sub = (Button) findViewById(R.id.sub);
	}
	/** This function is used to configure the initial values of controls. */
	private void setInitialValues(){
		// An index at or past the array length falls back to 0. With no values set, _valLength is
		// 0, so the index is always 0.
		if( _currentIndex >= _valLength){
			_currentIndex = 0;
		}
		// A value outside [_start, _end] falls back to _start. For example, range 2..5 with value
		// 9 shows 2.
		if( _currentvalue < _start || _currentvalue > _end){
			_currentvalue = _start;
		}
		// Both buttons start enabled even at a limit. The first click there gets null and raises
		// the top or bottom event instead of a change.
		_add.setEnabled(true);
		_sub.setEnabled(true);
		if ( _pickerType.equals("range")){
			_text.setText(""+_currentvalue);
		}else if (_pickerType.equals("values")) {
			// With no values set, the text keeps whatever it held before.
			if ( _values != null )
				_text.setText( _values[_currentIndex]);
		}
	}
	/** This function sets the type of Picker control whether it is range of integers or array of string values */
	public void setPickerType(String type){
		_pickerType = type;
	}
	/** If range type is picked for the control this function sets the range of integer allowed for the control */
	public void setRange(int start , int end){
		_start = start;
		_end = end;
		// This resets the current value, so setInitialRangeValue must come after setRange. Neither
		// takes effect on screen until refresh().
		_currentvalue = _start;
	} 
	/** If range is picked for the control, this function is used to set the current value of the control. */
	public void setInitialRangeValue(int value){
		// This is not checked here; refresh() replaces a value outside the range with _start.
		_currentvalue = value;
	}
	/** Picker listener is an interface defined for all the events of picker control */
	public void setPickerListener(PickerListener listener){
		_pickerListener = listener;
	}
	/** If an array of values is required to be used in the picker control, This functions lets the program
	 * to set range of values using an array of string data instead of all the integer range*/
	public void setPickerValues(String[] values){
		_values = values;
		if(_values != null)
			_valLength = _values.length;
		else
			_valLength = 0;
	}
	/** If an array of values is passed, this function can be used to set the initial value index of the picker */
	public void setInitialValueIndex(int index){
		// An index at or past the array length becomes 0 on refresh().
		_currentIndex = index;
	}
	/** This function is used to get the next value for an integer range of values, it increments the value if flag is true else decrements */ 
	private Integer getNextRangeValue(boolean status){
		if(status){
			if( _currentvalue <= _end - 1){
				_currentvalue++;
				return _currentvalue;
			}else{
				return null;
			}
		}else{
			if( _currentvalue > _start){
				_currentvalue--;
				return _currentvalue;
			}else{
				return null;
			}
		}
	}
	/** This function is used to check whether a next integer value is available in the given direction. */
	private boolean nextRangeValuePossible(boolean status){
		if(status){
			if( _currentvalue <= _end - 1){
				return true;
			}else{
				return false;
			}
		}else{
			if( _currentvalue > _start){
				return true;
			}else{
				return false;
			}
		}
	}
	/** This function is used to get the next value for a list of string data, it increments the value if flag is true else decrements */ 
	private String getNextValueOfIndex(boolean status){
		if (status){
			if( _currentIndex < _valLength -1 ){
				_currentIndex++;
				return _values[_currentIndex];
			}else{
				return null;
			}
		}else{
			if( _currentIndex > 0 ){
				_currentIndex--;
				return _values[_currentIndex];
			}else{
				return null;
			}
		}
	}
	/** This function is used to check the availablity of the next value for a list of string data, upwards if flag is true else downwards */ 
	private boolean nextValueOfIndexPossible(boolean status){
		if (status){
			if( _currentIndex < _valLength -1 ){
				return true;
			}else{
				return false;
			}
		}else{
			if( _currentIndex > 0 ){
				return true;
			}else{
				return false;
			}
		}
	}
	/** Raises an onvalueChanged event 
	 * or, if no next value exists, raises the top reached event based on the current value and range praameters  */
	private void onAddClicked(){
		// Any step up makes a step down possible, so subtract is re-enabled first.
		_sub.setEnabled(true);;
		if ( _pickerType.equals("range")){
			// "" + null gives the text "null", which is the edge marker tested below. A values
			// entry equal to "null" is therefore read as the top.
			tmpVal = "" + getNextRangeValue(true);
			// This is checked after stepping, so the button disables on the step that lands on the
			// last value, for example 4 to 5 in range 0..5.
			if(!nextRangeValuePossible(true)){
				_add.setEnabled(false);
			}
		}else{
			tmpVal = "" + getNextValueOfIndex(true);
			if(!nextValueOfIndexPossible(true)){
				_add.setEnabled(false);
			}
		}
		if(!tmpVal.equals("null")){
			_text.setText(tmpVal);
			if ( _pickerListener != null )
				_pickerListener.onValueChanged(tmpVal, true);
		}else{
			if ( _pickerListener!= null )
				_pickerListener.onTopReached();
		}
	}
	/**
	 * Raises an onvalueChanged event 
	 * or, if no previous value exists, raises the bottom reached event based on the current value and range praameters 
	 */
	private void onSubClicked(){
		_add.setEnabled(true);
		if ( _pickerType.equals("range")){
			tmpVal = "" + getNextRangeValue(false);
			if ( !nextRangeValuePossible(false) ){
				_sub.setEnabled(false);
			}
		}else{
			tmpVal = "" + getNextValueOfIndex(false);
			if ( !nextValueOfIndexPossible(false) ){
				_sub.setEnabled(false);
			}
		}
		if (!tmpVal.equals("null")){
			_text.setText(tmpVal);
			if ( _pickerListener != null )
				_pickerListener.onValueChanged(tmpVal, false);
		}else{
			if ( _pickerListener != null )
				_pickerListener.onBottomReached();
		}
	}
	/**
	 *  this function is generally used to write the long press logic and set up a delay in the long press
	 *   Note: User can set speed of the long press using setPickerChangeTime() function. So every change in value continuosly will be seen after every specified milliseoconds.
	 */
	private void performLongPress(final boolean flag){
		// Cancels any repeat still pending on the other button, so only one repeat loop runs at a
		// time.
		if(this._prevButton != null)
			this._prevButton.removeCallbacks(this._runnable);
		// Steps once and reposts itself every Speed milliseconds until the button is released or
		// disabled at its limit (a disabled button passes no release to its touch listener). The
		// first run is posted with no delay, so a press steps at once.
		this._runnable = new Runnable() {
			@Override
			public void run() {
				if(flag){
					_add.performClick();
					if(_add.isEnabled())
						_add.postDelayed(_runnable, Speed);
				}else{
					_sub.performClick();
					if(_sub.isEnabled())
						_sub.postDelayed(_runnable, Speed);
				}
			}
		};

		if(flag){
			this._add.post(_runnable);
			this._prevButton = _add;
		}else{
			this._prevButton = _sub;
			this._sub.post(_runnable);
		}
	}
	/** this function is used to stop the repeating runnable after the user had left the button */
	private void removeLongPress(boolean flag){
		if(flag){
			_add.removeCallbacks(_runnable);
		}else{
			_sub.removeCallbacks(_runnable);
		}
	}
	/** this function is used to bind the required listeners for the ItemPicker */
	private void bindListeners(){
		// Setup a new Add OnClick Listener 
		_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick runs this listener even when the button is disabled. This guard
				// stops steps past a limit.
				if(_add.isEnabled()) 
					onAddClicked();
			}
		});
		// Setup a new Subtract OnClick Listener
		_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_sub.isEnabled())
					onSubClicked();
			}
		});
		// Setup a new Add OnTouch Listener 
		_add.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					performLongPress(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					removeLongPress(true);
				}
				// Consuming the touch keeps the button's own tap handling from firing a second
				// click, so every step comes from the repeat runnable.
				return true;
			}
		} );
		// Setup a new Subtract OnTouch Listener
		_sub.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					performLongPress(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					removeLongPress(false);
				}
				return true;
			}
		} );
	}

	/** Use this function if some range related property is added after the defintion of the control */
	public void refresh(){
		this.setInitialValues();
	}

	/** This property returns the string value of the currently selected value of the ItemPicker */
	public String getPickerValue(){
		// Returns the displayed text, not the internal counter.
		return _text.getText().toString();
	}
	/** This property is used to set the long press delay in milliseconds */
	public void setPickerChangeTime(int milliseconds){
		// Speed is read on every repost, so a change also affects a repeat already running.
		this.Speed = milliseconds;
	}
	public static final class PickerType {
		/**
		 * These strings match the type strings compared throughout ItemPicker.
		 */
		public static final String Range = "range";
		public static final String Values = "values";
	}
	/** This interface provides event listeners to ItemPicker events */
	public interface PickerListener{
		void onValueChanged(String value, boolean increased);
		void onTopReached();
		void onBottomReached();
	}
}
