package com.zennozo.fullscientificcalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Only kept while at the minimum scale; zeroed at any other scale.
	 */
	private int scrollX, scrollY;//saves the scroll position

	/**
	 * @return horizontal scroll range
	 */
	public int getHorRange(){
		return computeHorizontalScrollRange();
	}

	/**
	 * @return vertical scroll range
	 */
	public int getVerRange(){
		return computeVerticalScrollRange();
	}

	/**
	 * @return horizontal scroll extent
	 */
	public int getScreenX(){
		return computeHorizontalScrollExtent();
	}

	/**
	 * @return vertical scroll extent
	 */
	public int getScreenY(){
		return computeVerticalScrollExtent();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// At any scale other than the minimum, down, up and move never reach WebView, so the
		// content cannot be scrolled by touch.
		if ((ev.getAction() != MotionEvent.ACTION_DOWN &&
				ev.getAction() != MotionEvent.ACTION_UP &&
				ev.getAction() != MotionEvent.ACTION_MOVE) ||
				Resizer.scale == SettingsActivity.minFontSize){
			return super.onTouchEvent(ev);
		} else{
			//down, up and move are consumed while not at the minimum scale
			this.postInvalidate();
			return true;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		super.onScrollChanged(l, t, oldl, oldt);
		if(Resizer.scale == SettingsActivity.minFontSize){

			//restore the saved position when reset to the origin
			if((getScrollX() == 0 && getScrollY() == 0)){
				setScrollX(scrollX);
				setScrollY(scrollY);
			} else {
				//save position
				scrollX = getScrollX();
				scrollY = getScrollY();
			}
		} else {
			//forget the saved position
			scrollX = 0;
			scrollY = 0;
		}
	}
}
