package viva.util.download;

/**
 * Receives the download notices that DownloadMsgReceiver forwards, by magazine id.
 */
public interface DownloadUpdater {

	void onDownloadStart(String vmagId, int progress);

	void onDownloadProgress(String vmagId, int progress);

	void onDownloadFinish(String vmagId);

	void onDownloadError(String vmagId);

	void onDownloadStop(String vmagId);
}
