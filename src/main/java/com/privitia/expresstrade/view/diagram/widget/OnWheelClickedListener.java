package com.privitia.expresstrade.view.diagram.widget;

/**
 * Wheel clicked listener interface. <br>
 * The onItemClicked() method is called whenever a wheel item is clicked <br>
 * New wheel position is set 新轮子位置设定
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked 回调方法将在当前项目点击时调用
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
