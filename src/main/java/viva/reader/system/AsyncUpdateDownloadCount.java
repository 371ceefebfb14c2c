/*
 * Sends YoucanClient's download-count update for the first string passed to execute, on a
 * background thread; any exception is printed and swallowed.
 */
package viva.reader.system;

import android.os.AsyncTask;

import viva.reader.net.YoucanClient;

public class AsyncUpdateDownloadCount extends AsyncTask<String, Void, Void> {

	
	@Override
	protected Void doInBackground(String... params) {

		try{
			YoucanClient.updateDownloadCountRequest(params[0]);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}

}
