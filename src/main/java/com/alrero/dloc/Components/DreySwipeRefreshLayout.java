package com.alrero.dloc.Components;

import android.content.Context;
import android.support.v4.widget.aa;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public class DreySwipeRefreshLayout extends aa {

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
	public boolean b() {
		if(canChildScrollUpCallback != null) {
			return canChildScrollUpCallback.canChildScrollUp();
		}
		return super.b();
	}
	
	public void setCanChildScrollUpCallback(
			DreySwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback) {
		this.canChildScrollUpCallback = canChildScrollUpCallback;
	}
	
	public interface CanChildScrollUpCallback {
		boolean canChildScrollUp();
	}

}
