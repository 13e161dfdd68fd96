/*
 * Builds a fixed list of 80 rows from the divider_row_with_header layout. Each row shows a text
 * content view, and every fourth position also shows a text divider in its header area. getView
 * reuses or inflates the row, empties both containers, then asks addDivider, getDividerView and
 * getContentView (the DividerBaseMethods operations) what to insert.
 */
package com.norvoza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DividerBaseAdapter extends BaseAdapter implements
	DividerBaseMethods
{
    private Context _context;
  
    public DividerBaseAdapter(Context context)
    {
    	this._context = context;
    }
    
	public int getCount()
	{
		// The row count is fixed, so positions run 0 to 79.
		return 80;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
        if (row == null) {
            LayoutInflater inflater= (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row=inflater.inflate(R.layout.divider_row_with_header, null);            
        }
        
        LinearLayout header = (LinearLayout) row.findViewById(R.id.header);
        LinearLayout content = (LinearLayout) row.findViewById(R.id.content);
        
        //Recycled rows still hold the previous views
        header.removeAllViews();
        content.removeAllViews();
        
        if (DividerBaseAdapter.this.addDivider(position, convertView))
        	header.addView(getDividerView(position, convertView));

        content.addView(getContentView(position, convertView));
        
        return row;
	}

	public boolean addDivider(int position, View convertView) {
		
		boolean result = false;
		
		// Positions 0, 4, 8 and so on give true, while 5 % 4 = 1 gives false, so 20 of the 80 rows
		// get a divider.
		result = position%4 == 0;
		
		return result;
	}

	public View getContentView(int position, View convertView) {
		// A new TextView is made on every call and never taken from convertView, which is why
		// getView clears both containers before adding views.
		TextView result = new TextView(this._context);
		
		result.setText("Text " + position);
		
		return result;
	}

	public View getDividerView(int position, View convertView) {
		TextView result = new TextView(this._context);
		
		result.setText("Divider " + position);
		result.setFocusable(false);
		result.setFocusableInTouchMode(false);
		
		return result;
	}
}
