package com.norvoza;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Specification methods with CursorAdapter.
 */
public interface DividerCursorMethods
{
	/**
	 * Create the divider view of the row
	 * @param context Base App's context.
	 * @param cursor Active Cursor.
	 * @param parent Parent's ViewGroup.
	 * @return View The inflated view.
	 */
	public abstract View newDividerView(Context context,
			Cursor cursor, ViewGroup parent);

	/**
	 * Create the content view of the row
	 * @param context App's base context.
	 * @param cursor Active cursor.
	 * @param parent Parent's ViewGroup.
	 * @return View The full inflated view.
	 */
	public abstract View newContentView(Context context,
			Cursor cursor, ViewGroup parent);

	/**
	 * Add or not the header to the view.
	 * @param context App's base context.
	 * @param cursor Active cursor.
	 * @return boolean Add the view
	 */
	public abstract boolean addDivider(Context context, Cursor cursor);
	
	/**
	 * Bind the divider on top of the row.
	 * @param context App's context base.
	 * @param cursor Active cursor.
	 * @param rowView The header layout of the row.
	 */
	public abstract void getDividerView(Context context,
			Cursor cursor, View rowView);
	
	/**
	 * Bind the content of the row.
	 * @param context App's context base.
	 * @param cursor Active cursor.
	 * @param rowView The content layout of the row.
	 */
	public abstract void getContentView(Context context,
			Cursor cursor, View rowView);
}
