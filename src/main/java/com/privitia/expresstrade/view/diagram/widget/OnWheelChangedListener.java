package com.privitia.expresstrade.view.diagram.widget;

/**
 * Wheel changed listener interface. 轮值改变监听口 <br>
 * The onChanged() method is called whenever current wheel positions is changed <br>
 * Current wheel value is changed depending on scrolling
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed 回调方法将在当前项目改变时调用
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed 轮子视图其状态已更改
	 * @param oldValue
	 *            the old value of current item old值当前项
	 * @param newValue
	 *            the new value of current item new值当前项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
