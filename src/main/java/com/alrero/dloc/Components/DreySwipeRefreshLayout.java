/*
 * A swipe-to-refresh layout whose "can the child scroll up" test can be supplied from outside
 * through a callback, instead of the default check on the direct child.
 */
package com.alrero.dloc.Components;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public class DreySwipeRefreshLayout extends SwipeRefreshLayout {

	private int touchSlop;
	private DreySwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback;
	
	public DreySwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public DreySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean canChildScrollUp() {
		// SwipeRefreshLayout starts a refresh pull only when this returns false. A callback, once
		// set, replaces the default test, and setting null restores it.
		if(canChildScrollUpCallback != null) {
			return canChildScrollUpCallback.canChildScrollUp();
		}
		return super.canChildScrollUp();
	}
	
	public void setCanChildScrollUpCallback(
			DreySwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback) {
		this.canChildScrollUpCallback = canChildScrollUpCallback;
	}
	
	public interface CanChildScrollUpCallback {
		boolean canChildScrollUp();
	}

}
