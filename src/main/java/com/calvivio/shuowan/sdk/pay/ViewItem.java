/*
 * One pager item: its adapter position, a selection flag, coordinates and the stored value.
 */
package com.calvivio.shuowan.sdk.pay;

final class ViewItem {
	int position;
	boolean selected;
	float xPos;
	float yPos;
	Object value;
}
