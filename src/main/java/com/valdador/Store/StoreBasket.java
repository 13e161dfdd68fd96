/*
 * Basket screen whose list is rebuilt from a fresh cursor in onResume and after each confirmed
 * removal. _factory owns the current cursor: each load closes the old one before asking the Basket
 * for another, and onDestroy closes the last. A removal asks for confirmation, deletes the item,
 * reloads the list and refreshes the store top bar.
 */
package com.valdador.Store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.MyCursorFactory;
import com.valdador.ListAdapter.BasketListAdapter;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;
import com.valdador.Utils;

/**
 * The basket screen: one row per basket entry with its line total, the basket total, and a remove
 * button on each row.
 */
public class StoreBasket extends FragmentActivity {

	private Basket _basket ;
	private MyCursorFactory _factory ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
		setContentView(R.layout.basket_list) ;
		try
		{
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA) ;
			// If this throws, _basket stays null and every loadContent ends in its catch, so the
			// screen keeps the views inflated from the layout.
			_basket = new Basket(this) ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadContent()
	{
		try
		{
			// loadContent runs again after each removal, so the previous cursor is closed first.
			if(_factory != null)
			{
				_factory.close() ;
			}
			_factory = _basket.getItems() ;
			Cursor cursor = _factory.getCursor() ;
			ListView list = (ListView) findViewById(R.id.list) ;
			LinearLayout noBasketView = (LinearLayout) findViewById(R.id.no_basket_list_view) ;
			((TextView) findViewById(R.id.total_amt)).setText(getString(R.string.currency) + " " + Utils.Round(_basket.getTotal(), 2)) ;
			// moveToFirst returning false means there are no rows. The empty view is cleared
			// before inflating so repeated loads do not stack copies, and the list is hidden.
			if(cursor.moveToFirst() == false)
			{
				noBasketView.removeAllViews() ;
				getLayoutInflater().inflate(R.layout.basket_list_no_content, noBasketView) ;
				noBasketView.setVisibility(View.VISIBLE) ;
				list.setVisibility(View.GONE) ;
			} else
			{
				noBasketView.setVisibility(View.GONE) ;
				// A new adapter is made on each load because the cursor of the previous one was
				// just closed.
				list.setAdapter(new BasketListAdapter(this, cursor) {
					@Override
					public void onRemoveClicked(String id)
					{
						confirmRemoval(id) ;
					}
				}) ;
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void confirmRemoval(final String id)
	{
		try
		{
			new AlertDialog.Builder(this).setMessage(R.string.basket_item_delete_confirmation)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The reload follows the removal so the rows and the total reflect it, and
						// the top bar is refreshed last to match.
						_basket.removeItem(id) ;
						loadContent() ;
						StoreTopBar.refresh(StoreBasket.this) ;
					}
				}).setNegativeButton(R.string.no, null).show() ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume() ;
		// The basket may have changed on another screen, for example after a checkout.
		loadContent() ;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy() ;
		if(_factory != null)
		{
			_factory.close() ;
		}
	}
}
