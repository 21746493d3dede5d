/*
 * Listener contract for receiving a String array of codes and for a stop notice.
 */
package com.drasavan.ra_54_kyoya;

import java.util.EventListener;

public interface OnBluetusListener extends EventListener {

	public void bluetusReceive(String[] code);
	public void bluetusStop();
}
