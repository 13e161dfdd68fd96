package com.norvoza;

import android.view.View;

/**
 * Specification methods for BaseAdapter.
 */
public interface DividerBaseMethods
{	
	/**
	 * Add or not a divider to the row
	 * @param position Row position.
	 * @param convertView Recycle View.
	 * @return boolean Add Divider.
	*/
	public boolean addDivider(int position, View convertView);
	
	/**
	 * Get the main content of the row.
	 * @param position Row position.
	 * @param convertView Recycle view.
	 * @return View View of content.
	 */
	public View getContentView(int position, View convertView);
	
	/**
	 * The divider to add as header.
	 * @param position Row Position.
	 * @param convertView Recycle view.
	 * @return View The divider view. 
	 */
	public View getDividerView(int position, View convertView);
}
