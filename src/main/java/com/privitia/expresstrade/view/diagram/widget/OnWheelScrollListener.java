package com.privitia.expresstrade.view.diagram.widget;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted() and onScrollingFinished() methods are called respectively 分别调用onScrollingStarted()和onScrollingFinished()方法 <br>
 * when wheel scrolling starts and finishes 车轮滚动开始和完成
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started. 回调方法将被调用,当滚动开始.
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended. 回调方法将被调用,当滚动结束.
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
