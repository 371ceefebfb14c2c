/*
 * Declares a single no-argument callback, onUpdate, that implementers supply.
 */
package viva.reader.system;

public interface ItemClickToCheckUpdateListener {
	
	void onUpdate();

}
