package viva.reader.vme;

/**
 * A page of the VME tab that follows its host fragment's resume and pause.
 */
public interface LifeCycleChangedObserver {

	void onResume();

	void onPause();
}
