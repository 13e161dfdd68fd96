/*
 * Fragment showing a bar whose single button opens PurchaseListActivity. The view is inflated in
 * onCreateView, and the click listener is attached in onActivityCreated, once the activity exists.
 */
package com.valdador.Store.Purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valdador.R;

public class PurchaseBar extends Fragment
{
	private LinearLayout _ll;
	private Button _purchased;
	private Context _context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_ll = new LinearLayout(getActivity());
		// Inflating with a root returns that root, so the cast holds and _ll stays the same
		// LinearLayout with the layout's views attached.
		_ll = (LinearLayout) inflater.inflate(R.layout.purchased_items, _ll);
		return _ll;
	}
	@Override
	public void onActivityCreated(Bundle b)
	{
		super.onActivityCreated(b);
		_context = getActivity();
		initialize();
		bindViews();
	}
	
	private void initialize()
	{
		try
		{
			_purchased = (Button)_ll.findViewById(R.id.purchased);
			_purchased.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getActivity(), PurchaseListActivity.class);
					startActivity(i);
					
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	private void bindViews() {
		
	}

}
