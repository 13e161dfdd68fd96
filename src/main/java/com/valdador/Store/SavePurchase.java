package com.valdador.Store;

import android.content.Context;

import com.Download.DownloadAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves a paid purchase on the server (skeleton; the checkout issue completes it).
 */
public class SavePurchase extends DownloadAction {

	public SavePurchase(Context context) {
	}

	public void setPurchaseParameters(String fname, String mname, String lname, String no, String email, String city,
			String country, String zipCode, String shippAddr, String transactionId, ArrayList<String> items,
			ArrayList<String> type, ArrayList<String> itemQuant, ArrayList<String> itemSize, ArrayList<String> amount,
			ArrayList<String> shipping) {
	}

	protected void onSuccess(HashMap<String, String> values) {
	}

	protected void onError(HashMap<String, String> values) {
	}

	@Override
	public void download() {
	}

	@Override
	public boolean downloadSuccessfull() {
		return false;
	}
}
