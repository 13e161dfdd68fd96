/*
 * Shows one store item from the StoreItems table, chosen by the item id and section in the
 * launching intent, and lets the user add a quantity of it to the basket. onCreate calls
 * loadContent, which sets the layout, then intialize reads the extras and builds the helpers, then
 * getView fills the views. For the Clothes section, the Size, Amount and Quantity columns hold
 * '/'-separated lists, and _currentlyViewingSize picks one entry from each; the size dialog
 * changes that index. setQuantityStatusAndBuy queries the row again after every size change and on
 * every onResume, to refresh the stock status and rebind the buy button. A purchase runs
 * quantityValid, then a confirmation dialog, then purchaseItem, which calls Basket.addItem and
 * refreshes StoreTopBar.
 */
package com.valdador.Store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.DB;
import com.DB.DB.StoreBasket;
import com.DB.DB.StoreItems;
import com.DB.DB.TABLE;
import com.DB.MyCursorFactory;
import com.Download.ImageDownloader;
import com.Zennenex.Preferences;
import com.valdador.Log;
import com.valdador.MyFragmentActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

import java.util.HashMap;

public class StoreItemDetail extends MyFragmentActivity {

	private DB _db ;
	private Preferences _pref ;
	
	private Button _buy ;
	private EditText _quantity, size ;
	private TextView _status, _price ;
	private String _itemId = null, _section = null ;
	private ImageDownloader _downloader ; 
	private Basket _basket ;
	/**
	 * Parallel arrays split from the Size and Amount columns, set only for the Clothes section;
	 * they stay null for other sections.
	 */
	private String[] _itemSizes = null, _itemAmount = null ;
	/**
	 * Index into _itemSizes, _itemAmount and the split Quantity column; getView resets it to 0 and
	 * the size dialog sets it.
	 */
	private int _currentlyViewingSize = 0 ;
	/**
	 * Stock for the current item (or current size), written by setQuantityStatusAndBuy and used by
	 * quantityValid as the upper bound for basket plus new order.
	 */
	private int quantityLeft = 0 ;
	
	public static final String ItemId = "itemId" ;
	public static final String SECTION = "section" ;
	
	/**
	 * Fixed size labels whose array positions 0 to 3 are S, M, L, XL. find(int) returns null for
	 * an index outside that range, because the exception is caught. find(String) returns 0 for an
	 * unknown label or null, the same index as S; for example, find("L") gives 2 and find("XXL")
	 * gives 0.
	 */
	public static class Size {
		public static final String S = "S", M = "M", L = "L", XL = "XL" ;
		public static String[] getAllSizes()
		{
			String[] sizes = {S, M, L, XL} ;
			return sizes ;
		}
		
		public static String find(int i)
		{
			String size = null ;
			try {
				 size = getAllSizes()[i] ;
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return size ;
		}
		
		public static int find(String size)
		{
			try {
				String[] allSizes = getAllSizes() ;
				for(int i = 0, length = allSizes.length; i < length; i++)
				{
					if(allSizes[i].equals(size))
					{
						return i ;
					}
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			return 0 ;
		}
		
		public static String getDefault() {
			return Size.S ;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content view is set, and loadContent sets
		// it afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
		
		loadContent() ;
	}
	
	private void intialize()
	{
		try 
		{
			_db = new DB(this) ;
			_pref = new Preferences(this) ;
			_downloader = new ImageDownloader() ;
			_basket = new Basket(this) ;
			// If the intent has no extras, getExtras returns null and the resulting exception is
			// caught; both ids stay null and getView shows the "Invalid item" toast.
			_itemId = getIntent().getExtras().getString(StoreItemDetail.ItemId) ;
			_section = getIntent().getExtras().getString(StoreItemDetail.SECTION) ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private MyCursorFactory getData()
	{
		// The id is wrapped in single quotes with embedded quotes doubled; a null id becomes the
		// text "null" through String.valueOf.
		String where = " `" + StoreItems.Id + "` = '" + String.valueOf(_itemId).replace("'", "''") + "'  " ;
		return _db.retreiveData(TABLE.StoreItems.toString(), where) ;
	}
	
	private void getView() 
	{
		try
		{
			if(_itemId == null){
				Toast.makeText(this, "Invalid item", Toast.LENGTH_SHORT).show() ;
			} else if(_section == null) {
				Toast.makeText(this, "Invalid section", Toast.LENGTH_SHORT).show() ;
			} else {

				MyCursorFactory factory = getData() ;		
				Cursor _cursor = factory.getCursor() ;
				// With no matching row, only a dialog is shown, and its OK button closes the
				// activity.
				if(_cursor.moveToFirst() == false)
				{
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish() ;
						}
					} ;

					AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
					builder.setMessage(R.string.item_removed).setPositiveButton(R.string.ok, onClickListener).show() ;

				} else 
				{
					_cursor.moveToFirst() ; 
					TextView _title = (TextView)findViewById(R.id.title) ;
					TextView _description = (TextView)findViewById(R.id.description) ;
					ImageView _image = (ImageView)findViewById(R.id.image) ;
					_price = (TextView)findViewById(R.id.price) ;
					TextView _shippingAmount = (TextView)findViewById(R.id.shipping) ;
					TextView _sizeText = (TextView)findViewById(R.id.size_text) ;
					_status = (TextView)findViewById(R.id.status) ;
					_buy = (Button)findViewById(R.id.buy) ;
					_quantity = (EditText)findViewById(R.id.quantity) ;
					size = (EditText)findViewById(R.id.size) ;

					String _itemSize, _amount ; _itemSize = _amount = null ;
					// The shipping view starts with the currency string, and the column value is
					// appended after it below.
					_shippingAmount.setText(R.string.currency) ;
					_itemSize = _cursor.getString(_cursor.getColumnIndex(StoreItems.Size.toString())) ;
					_amount = _cursor.getString(_cursor.getColumnIndex(StoreItems.Amount.toString())) ;

					_title.setText(_cursor.getString(_cursor.getColumnIndex(StoreItems.Title.toString()))) ;
					_description.setText(_cursor.getString(_cursor.getColumnIndex(StoreItems.Description.toString()))) ;
					_shippingAmount.append(_cursor.getString(_cursor.getColumnIndex(StoreItems.ShippingAmount.toString()))) ;
					_downloader.download(_cursor.getString(_cursor.getColumnIndex(StoreItems.Url.toString())), _image) ;


					// For sections other than Clothes, the size controls are hidden and the whole
					// Amount column is shown as the price; the stock status is filled by onResume.
					if(_section.equals(StoreListActivity.Section.Clothes) == false)
					{
						size.setVisibility(View.GONE) ;
						_sizeText.setVisibility(View.GONE) ;						
						_price.setText(getString(R.string.currency) + _amount) ;

					} else {
						// clothes keep one size / price / quantity per entry, separated by '/'
						_itemSizes = _itemSize.split("/") ;
						_itemAmount = _amount.split("/") ;
						// Example: Size "S/M/L" and Amount "10/12/15" at index 0 show S at 10;
						// picking index 1 shows M at 12.
						_currentlyViewingSize = 0 ;
						setAmountAndSize() ;
						
						size.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								displaySizes() ;
							}
						}) ;

					}

				}
				// Closed once the views are filled; setQuantityStatusAndBuy runs its own query.
				factory.close() ;
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the size and price at the current index, then reloads the stock for that size.
	 */
	private void setAmountAndSize()
	{
		size.setText(_itemSizes[_currentlyViewingSize]) ;
		_price.setText(getString(R.string.currency) + _itemAmount[_currentlyViewingSize]) ;
		setQuantityStatusAndBuy() ;
	}
	
	private void setQuantityStatusAndBuy() 
	{
		MyCursorFactory factory = null ;
		try
		{
			factory = getData() ;		
			Cursor _cursor = factory.getCursor() ;
			if(_cursor.moveToFirst())
			{
				String quantity = _cursor.getString(_cursor.getColumnIndex(StoreItems.Quantity.toString())) ;
				final String _amount = _cursor.getString(_cursor.getColumnIndex(StoreItems.Amount.toString())) ;
				final String _shipping = _cursor.getString(_cursor.getColumnIndex(StoreItems.ShippingAmount.toString())) ;
				
				if(_section.equals(StoreListActivity.Section.Clothes))
				{
					// Example: Quantity "3/0/5" at index 1 gives quantityLeft 0, so the status
					// turns red and buy is hidden.
					quantityLeft = Integer.parseInt(quantity.split("/")[_currentlyViewingSize]) ;
				} else {
					quantityLeft = Integer.parseInt(quantity) ;
				}
				

				Log.i("quantity left = ", quantityLeft + "         ;") ;
				
				if(quantityLeft > 0)
				{
					_status.setText(getResources().getString(R.string.available) + " - " +  quantityLeft ) ;
					_status.setBackgroundResource(R.drawable.bottom_round_green) ;
					// The listener is replaced on each call; it captures this query's Amount and
					// Shipping values but reads _currentlyViewingSize at click time.
					_buy.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							// With Amount "10/12/15" and index 2, the price passed is "15"; an
							// Amount without '/' is passed whole.
							addItemToBasket(_quantity.getText().toString(), _amount.contains("/") ? _amount.split("/")[_currentlyViewingSize] : _amount, _shipping) ;
						}
					}) ;
					
					_buy.setVisibility(View.VISIBLE) ;
				} else {
					_status.setText(getResources().getString(R.string.not_available)) ;
					_status.setBackgroundResource(R.drawable.bottom_round_red) ;
					_buy.setVisibility(View.INVISIBLE) ;
				}
				
				// Sets background opacity to 170 out of 255.
				_status.getBackground().setAlpha(170) ;
			}
			factory.close() ;
		} catch(Exception e)
		{
			e.printStackTrace();
			// Closes the cursor if the failure happened after the query was opened.
			if(factory != null)
				factory.close() ;
		}
	}
	
	private void displaySizes()
	{
		try
		{
			// The list opens with the current size preselected; tapping a size closes the dialog,
			// stores the new index and refreshes price and stock.
			new AlertDialog.Builder(this).setSingleChoiceItems(_itemSizes, _currentlyViewingSize, 
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss() ;
				_currentlyViewingSize = which ;
				setAmountAndSize() ;
			}
		}).show() ;
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadContent()
	{
		try 
		{
			// The layout must exist before findViewById, and intialize must run before getView,
			// because getView needs _db and the ids.
			this.setContentView(R.layout.store_item_detail) ;
			View base = findViewById(R.id.base) ;
			base.getBackground().setAlpha(VALDADOR_HOME.ALPHA) ;
			intialize() ;
			getView() ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void displayInvalidQuantity()
	{
		try
		{
			new AlertDialog.Builder(this).setMessage(R.string.invalid_quantity).setPositiveButton(R.string.ok, null).show() ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the entry parses to a positive number and the basket total for this
	 * item (matching the current size for Clothes) plus the entry does not exceed quantityLeft.
	 * Example: quantityLeft 5, basket already holds 3, entry 3 gives 6, so the not-enough dialog
	 * is shown. Zero or a negative entry shows the invalid-quantity dialog. Non-numeric text makes
	 * parseInt throw; the exception is caught, so false is returned with no dialog.
	 */
	private boolean quantityValid(String quantity)
	{
		boolean valid = false ;
		try
		{
			int _quantity = Integer.parseInt(quantity) ;
			if(_quantity > 0)
			{
				int quantityOrdered = 0 ;
				
				if(_section.equals(StoreListActivity.Section.Clothes))
				{
					HashMap<String, String> otherCriteria = new HashMap<String, String>() ;	
					otherCriteria.put(DB.StoreBasket.Size.toString(), _itemSizes[_currentlyViewingSize]) ;
					quantityOrdered = _basket.getTotalQuantity(_itemId, otherCriteria) + _quantity ;
				} else {
					quantityOrdered = _basket.getTotalQuantity(_itemId, null) + _quantity ;
				}
				if(quantityOrdered > quantityLeft)
				{
					showNotEnoughQuantities() ;
				} else {
					valid = true ;
				}
			} else {
				displayInvalidQuantity() ;
			}
		} catch(Exception e)
		{
			
		}
		
		return valid ;
	}
	
	private void showItemNotAvailable()
	{
		try
		{
			new AlertDialog.Builder(this).setMessage(R.string.item_not_available).setPositiveButton(R.string.ok, null).show() ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showNotEnoughQuantities()
	{
		try 
		{
			new AlertDialog.Builder(this).setMessage(R.string.not_enough_quantity).setPositiveButton(R.string.ok, null).show() ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void addItemToBasket(final String quantity, final String amnt, final String shipping)
	{
		try 
		{
			if(quantityValid(quantity))
			{
				boolean itemExists = false ;
				
				// For Clothes, an existing basket entry counts as a match only when it has the
				// same size text.
				if(_section.equals(StoreListActivity.Section.Clothes))
				{
					HashMap<String, String> otherParams = new HashMap<String, String>() ;
					otherParams.put(StoreBasket.Size.toString(), size.getText().toString()) ;
	
					itemExists = _basket.itemExistsInBasket(_itemId, otherParams) ;
				} else {
					itemExists = _basket.itemExistsInBasket(_itemId) ;
				}
				
				// Only the confirmation message differs; both Yes buttons call purchaseItem with
				// the same parsed values.
				if(itemExists)
				{
					new AlertDialog.Builder(this).setMessage(R.string.item_already_added_confirmation)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								purchaseItem(Integer.parseInt(quantity), Float.parseFloat(amnt), Float.parseFloat(shipping)) ;
							}
						}).setNegativeButton(R.string.no, null).show() ;
					
				} else {
					new AlertDialog.Builder(this).setMessage(R.string.item_addition_confirmation)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								purchaseItem(Integer.parseInt(quantity), Float.parseFloat(amnt), Float.parseFloat(shipping)) ;
							}
						}).setNegativeButton(R.string.no, null).show() ;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Extra basket columns are the size (Clothes only) and the amount and shipping as float
	 * strings; for example, 12 becomes "12.0".
	 */
	private void purchaseItem(int quantity, float amnt, float shipping)
	{
		try
		{
			HashMap<String, String> otherParams = new HashMap<String, String>() ;
			if(_section.equals(StoreListActivity.Section.Clothes))
			{
				otherParams.put(StoreBasket.Size.toString(), size.getText().toString()) ;
			}
			otherParams.put(StoreBasket.Amount.toString(), amnt + "") ;
			otherParams.put(StoreBasket.ShippingAmount.toString(), shipping + "") ;
			_basket.addItem(_itemId, quantity, _section, otherParams) ;
			StoreTopBar.refresh(this) ;
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after onCreate as well, so the first stock status for sections other than Clothes is
	 * filled here, and it is refreshed each time the activity returns to the front.
	 */
	@Override
	public void onResume()
	{
		super.onResume() ;
		setQuantityStatusAndBuy() ;
	}
}
