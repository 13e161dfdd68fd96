/*
 * Feeds a list view with one text row per message; tapping a row starts the activity class stored
 * at the same index in a parallel list. getView reuses a recycled row or inflates push_row, sets
 * its text, and attaches a fresh click listener on every call, so a recycled row never keeps the
 * previous position's target.
 */
package com.valdador.ListAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdador.R;

import java.util.ArrayList;

public class PushMessageListAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<String> _messages;
	/**
	 * Parallel to _messages: index i holds the activity started when row i is tapped, so it must
	 * be at least as long as the message list.
	 */
	private ArrayList<Class> _actionClass;

	public PushMessageListAdapter(Context context, ArrayList<String> messages, ArrayList<Class> actionClass) {
		_context = context;
		_messages = messages;
		_actionClass = actionClass;
	}

	@Override
	public int getCount() {
		return _messages.size();
	}

	@Override
	public Object getItem(int position) {
		return _messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			LinearLayout ll = null;
			if(convertView == null) {
				LayoutInflater li = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ll = (LinearLayout) li.inflate(R.layout.push_row, ll);
			}
			else {
				ll = (LinearLayout) convertView;
			}
			TextView text = ll.findViewById(R.id.text);
			text.setText(_messages.get(position));
			
			final Class redirect = _actionClass.get(position);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_context.startActivity(new Intent(_context, redirect));
				}
			});
			return ll;
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Reached only when inflating or binding throws; the exception is printed and the row
		// comes back as null.
		return null;
	}

}
