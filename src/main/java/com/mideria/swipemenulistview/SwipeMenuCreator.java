/*
 * Single-method callback interface taking the SwipeMenu passed to create.
 */
package com.mideria.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
