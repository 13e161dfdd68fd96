/*
 * One download job: the pool runs download(), then checks downloadSuccessfull() before telling the
 * paired listener the job completed.
 */
package com.Download;

public abstract class DownloadAction {

	public abstract boolean downloadSuccessfull();
	public abstract void download();

	/**
	 * Download Queue OnAction
	 */
	public interface DownloadActionListener {
		/**
		 * OnDownloadStarted
		 */
		public void onDownloadStarted();

		/**
		 * OnSuccessfullDownload
		 */
		public void onDownloadCompleted();
	}
}
