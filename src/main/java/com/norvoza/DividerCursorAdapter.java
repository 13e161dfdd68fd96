package com.norvoza;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;

/**
 * A CursorAdapter that supports a header on each row.
 * It shows an specific view as header if the abstract method addDivider returns
 * a true.
 */
public abstract class DividerCursorAdapter extends CursorAdapter implements
        DividerCursorMethods
{  
    /**
     * The header to add conditionally to the view
     */
    private LinearLayout header;
    
    /**
     * The content of the row
     */
    private LinearLayout content;
    
    public DividerCursorAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
    }  

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The fields are refetched from the row being bound because newView leaves them pointing
        // at the last row it created, which may be a different row.
        this.header = (LinearLayout) view.findViewById(R.id.header);
        this.content = (LinearLayout) view.findViewById(R.id.content);
        
        //Check out if the row should have a header or not
        if(addDivider(context, cursor))
        {
            LinearLayout tv = (LinearLayout) view.findViewById(R.id.header);
            // Visibility is set in both branches because a recycled row keeps whatever header
            // state the previous cursor row left on it.
            tv.setVisibility(View.VISIBLE);
            
            bindDividerAndContent(view, context, cursor);
        }
        else
        {
            LinearLayout tv = (LinearLayout) view.findViewById(R.id.header);
            // GONE rather than INVISIBLE, so the hidden header takes no space in the row.
            tv.setVisibility(View.GONE);
            
            bindContent(view, context, cursor);
        }        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view= ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.divider_row_with_header, null);
        
        this.header = (LinearLayout) view.findViewById(R.id.header);
        this.content = (LinearLayout) view.findViewById(R.id.content);
              
        //Inner views
        View divider = this.newDividerView(context, cursor, parent);
        View content_content = this.newContentView(context, cursor, parent);
        
        // A null from either factory method leaves that section of the row empty.
        if(divider != null)
            this.header.addView(divider);
        if(content_content != null)
            this.content.addView(content_content);
        
        return view;
    }
    
    private void bindDividerAndContent(View view, Context context, Cursor cursor)
    {
        // The binders receive the header and content layouts rather than the whole row.
        this.getDividerView(context, cursor, this.header);
        this.getContentView(context, cursor, this.content);
    }
    
    private void bindContent(View view, Context context, Cursor cursor)
    {
        this.getContentView(context, cursor, this.content);
    }
}
