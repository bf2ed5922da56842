/*
 * Receives an id and its data object delivered by PageManager.update.
 */
package com.weldarix.tymarket.ui.page;

public interface PageUpdateListener {

	public void onUpdate(int id, Object object);
}
