/*
 * Listener contract asking whether scrolling to a requested position is allowed.
 */
package com.drasavan.ra_54_kyoya;

import java.util.EventListener;

public interface OnCustomScrollListener extends EventListener{

	public boolean canScroll(int requestPosition);

}
