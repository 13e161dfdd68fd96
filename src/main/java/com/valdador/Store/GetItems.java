package com.valdador.Store;

import android.content.Context;

import com.Download.DownloadAction;

/**
 * Syncs the store items (skeleton; the store issue completes it).
 */
public class GetItems extends DownloadAction {

	public GetItems(Context context) {
	}

	public void notifyChangeFor(String value) {
	}

	public void doNotifyChangeFor(String[] columns) {
	}

	public void onBasketChanged() {
	}

	public void onContentChanged() {
	}

	public void onComplete() {
	}

	@Override
	public void download() {
	}

	@Override
	public boolean downloadSuccessfull() {
		return false;
	}
}
