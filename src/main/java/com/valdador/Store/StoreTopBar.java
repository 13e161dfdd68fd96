/*
 * Fragment for the store's top bar, showing the basket item count, a basket button and a checkout
 * button. Checkout first checks that the basket is non-empty with a non-zero total, then runs a
 * GetItems download under a progress dialog. If that download reports a changed basket, only the
 * count is refreshed and the user must press checkout again; otherwise CheckOutActivity starts.
 */
package com.valdador.Store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.valdador.R;
import com.valdador.Utils;

public class StoreTopBar extends Fragment
{
	private LinearLayout _ll;
	private Button _checkout;
	private Button _basketButton;
	
	/**
	 * Static, so every instance and the static refresh method share one Basket, created by the
	 * first initialize.
	 */
	private static Basket _basket;
	private Context _context;
	private GetItems _getItems;
	private DownloadPool _downPool;
	private TextView _itemCount;
	/**
	 * Set by GetItems's onBasketChanged during the pre-checkout update and cleared once that
	 * change is shown.
	 */
	private boolean _basketChanged = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_ll = new LinearLayout(getActivity());
		_ll = (LinearLayout) inflater.inflate(R.layout.store_checkout_top_bar, _ll);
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
			if(_basket == null )
				_basket = new Basket(getActivity());
			// A new pool is made per initialize, so the containsAction guard covers only this
			// fragment instance.
			_downPool = new DownloadPool();
			_getItems = new GetItems(_context){
				@Override
				public void onBasketChanged()
				{
					super.onBasketChanged();
					_basketChanged = true;
				}
			};
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private void bindViews()
	{
		try
		{
			_checkout = (Button)_ll.findViewById(R.id.checkout);
			_basketButton = (Button)_ll.findViewById(R.id.basket);
			_itemCount = (TextView)_ll.findViewById(R.id.item_count);
			
			_checkout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					startCheckOutprocess();
				}
			});
			_basketButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					Intent i = new Intent(_context, StoreBasket.class);
					_context.startActivity(i);
				}
			});
			bindData();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void displayNothingToCheckout()
	{
		try
		{
			new AlertDialog.Builder(_context)
			.setMessage(R.string.nothimg_to_checkout)
			.setPositiveButton(R.string.ok, null)
			.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void startCheckOutprocess()
	{
		try {
			// Both the item count and the total must be non-zero; for example, items whose total
			// is 0 show the nothing-to-checkout message instead.
			if(_basket.getItemsCount() != 0 && _basket.getTotal() != 0)
			{
				updateItemsBeforeCheckout();
			}
			else
				displayNothingToCheckout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void checkout()
	{
		try
		{
			Utils.MyProgressDialog.dismissProgress(getClass().getName());
			// Checked again because the basket may have changed while the update ran.
			if(_basket.getItemsCount() != 0 && _basket.getTotal() != 0)
			{
				Intent i = new Intent(_context, CheckOutActivity.class);				
				_context.startActivity(i);
			}
			else
				displayNothingToCheckout();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void updateItemsBeforeCheckout()
	{
		try
		{
			
			// Ignores taps while an update is already queued, so only one progress dialog and one
			// follow-up run.
			if(!_downPool.containsAction(_getItems))
			{
				Utils.MyProgressDialog.createNewInstance(_context, "checkout", _context.getResources().getString(R.string.please_wait));
				_downPool.addAction(_getItems, new DownloadAction.DownloadActionListener() {
					
					@Override
					public void onDownloadStarted()
					{
						
					}
					@Override
					public void onDownloadCompleted()
					{
						_downPool.removeAction(_getItems);
						// Dismissing the dialog and navigating touch views, so both run on the UI
						// thread.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run()
							{
								Utils.MyProgressDialog.dismissProgress("checkout");
								if(!_basketChanged)
									checkout();
								else
								{
									// Reset before refreshing so the next checkout tap is judged
									// on its own update.
									_basketChanged = false;
									refresh(getActivity());
								}
							}
						});
					}
				});
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void bindData()
	{
		try
		{
			_itemCount.setText("(" + _basket.getItemsCount() + ")");
		} catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	

	/**
	 * Static, so other screens can update the count in any activity that contains an item_count
	 * view, reading the shared basket.
	 */
	public static void refresh(Activity currentActivity) 
	{
		try
		{
			TextView itemCount = (TextView)currentActivity.findViewById(R.id.item_count);
			itemCount.setText("(" + _basket.getItemsCount() + ")");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Re-reads the count whenever the fragment resumes, so basket changes made while it
			// was paused show up.
			bindData();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
}
