package com.privitia.expresstrade.view.diagram.widget;

/**
 * Wheel adapter interface. 车轮适配器接口
 */
public interface WheelAdapter {
	/**
	 * Gets items count 获取项目数
	 * 
	 * @return the count of wheel items 轮子项数
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index 获取索引的轮子项目
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null 轮子项目正文或空
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. 获得最大项长度.
	 * It is used to determine the width of wheel. 它是用来确定轮轴的宽度.
	 * 
	 * @return the maximum length of wheel item text
	 */
	public int getMaximumLength();
}
