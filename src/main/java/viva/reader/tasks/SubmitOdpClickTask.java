/*
 * Background task that passes its string arguments unchanged to YoucanClient.submitOdpClickRate.
 */
package viva.reader.tasks;

import viva.reader.net.YoucanClient;
import viva.util.ConcurrentTask;

public class SubmitOdpClickTask extends ConcurrentTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		YoucanClient.submitOdpClickRate(params);
		return null;
	}

}
