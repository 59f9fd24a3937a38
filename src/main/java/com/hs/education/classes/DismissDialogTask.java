/*
 * Runnable that dismisses the progress dialog of the player reached through the chrome client it
 * was built with.
 */
package com.hs.education.classes;

class DismissDialogTask implements Runnable
{
	final FlashChromeClient chromeClient;
	DismissDialogTask(FlashChromeClient chromeClient)
	{
		this.chromeClient=chromeClient;		
	}
	@Override
	public void run()
	{
		this.chromeClient.player.progressDialog.dismiss();
	}		
}
