/*
 * Validates the price and quantity of a trade order against the limits in PrincipalOrderData. On
 * success it returns both values cast to int in a map keyed "inputPrice" and "inputQuantity".
 * Callers get an instance through getPrinCipalOrderCore, which stores the Activity in a static
 * field that all three checks use to show a short Toast naming the first rule that failed. A null
 * result means the order must not go ahead. The checks run in a fixed order: market open, price
 * range, quantity range, then price as a multiple of the step; sellHands first compares the
 * quantity with the amount held.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.widget.Toast;

import com.privitia.expresstrade.model.PrincipalOrderData;

import java.util.HashMap;
import java.util.Map;

/**
 * 委托操作页面懂得共用代码
 * 
 */
public class PrinCipalOrderFragmentCore {

	/**
	 * Static, so every instance shares it; each factory call replaces it, and all instances show
	 * Toasts on the most recently passed activity.
	 */
	private static Activity mActivity;

	private PrinCipalOrderFragmentCore() {
	}

	/**
	 * Must be called before any check so that mActivity is set; each call returns a new instance.
	 */
	public static PrinCipalOrderFragmentCore getPrinCipalOrderCore(
			Activity activity) {
		mActivity = activity;
		return new PrinCipalOrderFragmentCore();
	}

	/**
	 * 判断买入合约价格区间、开仓价格是否越限,开仓数量是否越限
	 */
	public Map<String, Integer> buyingCapacity(PrincipalOrderData data,
			double input_price, double inputQuantity) {
		Map<String, Integer> result = null;
		// Null data returns null silently, with no Toast.
		if (data != null) {
			int pricemin = data.getPriceMin();
			int quantitymin = data.getQuantityMin();
			int quantitymaxbuy = data.getQuantityMaxBuy();
			int pricemax = data.getPriceMax();
			int pricestep = data.getPriceStep();
			if (data.isOpening()) {
				if (input_price >= pricemin && input_price <= pricemax) {
					if (inputQuantity >= quantitymin
							&& inputQuantity <= quantitymaxbuy) {
						// Remainder on a double: price 105.0 with step 5 gives 0 and passes, while
						// 103.0 gives 3 and fails. A step of 0 yields NaN, which never equals 0,
						// so the step message is shown.
						if ((input_price % pricestep) == 0) {
							result = new HashMap<String, Integer>();
							// Converting to a string and back gives the same double; the int cast
							// then truncates toward zero, so a quantity of 3.7 is stored as 3 even
							// though the range check used 3.7.
							double input = Double.parseDouble(input_price + "");
							int inputPrice = (int) input;
							double inputvolume = Double.parseDouble(inputQuantity
									+ "");
							int volume = (int) inputvolume;
							result.put("inputPrice", inputPrice);
							result.put("inputQuantity", volume);

						} else {
							Toast.makeText(mActivity, "买卖金额必须是" + pricestep + "的倍数!", Toast.LENGTH_SHORT).show();
						}
					} else {// 开仓数量越限
						Toast.makeText(mActivity, "交易数量必须在" + quantitymin + "-"
								+ quantitymaxbuy + "之间", Toast.LENGTH_SHORT).show();
					}
				} else {// 开仓价格越限
					Toast.makeText(mActivity, "买卖金额必须在" + pricemin + "-"
							+ pricemax + "之间", Toast.LENGTH_SHORT).show();
				}
			} else {// 非开盘时间
				Toast.makeText(mActivity, "交易合约已经收盘", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 开仓操作卖出
	 */
	public Map<String, Integer> sellingCapacity(PrincipalOrderData data,
			Double input_price, Double inputQuantity) {
		// Same checks as buyingCapacity, but the quantity upper bound comes from
		// getQuantityMaxSell. The Double parameters are unboxed in the comparisons, so a null
		// argument throws NullPointerException.
		Map<String, Integer> result = null;
		if (data != null) {
			int pricemin = data.getPriceMin();
			int quantitymin = data.getQuantityMin();
			int pricemax = data.getPriceMax();
			int pricestep = data.getPriceStep();
			int quantitymaxsell = data.getQuantityMaxSell();
			if (data.isOpening()) {
				if (input_price >= pricemin && input_price <= pricemax) {
					if (inputQuantity >= quantitymin
							&& inputQuantity <= quantitymaxsell) {
						if ((input_price % pricestep == 0)) {
							result = new HashMap<String, Integer>();
							double input = Double.parseDouble(input_price + "");
							int inputPrice = (int) input;
							double inputvolume = Double.parseDouble(inputQuantity
									+ "");
							int volume = (int) inputvolume;
							result.put("inputPrice", inputPrice);
							result.put("inputQuantity", volume);
						} else {
							Toast.makeText(mActivity, "买卖金额必须是" + pricestep + "的倍数!", Toast.LENGTH_SHORT)
							.show();
						}
					} else {// 开仓数量越限
						Toast.makeText(mActivity, "卖出数量必须在" + quantitymin + "-"
								+ quantitymaxsell + "之间", Toast.LENGTH_SHORT).show();
					}
				} else {// 开仓价格越限
					Toast.makeText(mActivity, "买卖金额必须在" + pricemin + "-"
							+ pricemax + "之间", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mActivity, "交易合约已经收盘", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	
	/**
	 * 转手交易
	 * @param input_price 转手价格
	 * @param inputQuantity 转手数量
	 * @param buyOrSell  买入或卖出
	 */
	public Map<String, Integer> sellHands(PrincipalOrderData data,
			Double input_price, Double inputQuantity, boolean buyOrSell){
		Map<String, Integer> result = null;
		if (data != null) {
			int pricemin = data.getPriceMin();
			int quantitymin = data.getQuantityMin();
			int pricemax = data.getPriceMax();
			int pricestep = data.getPriceStep();
			int quantitymaxsell = data.getQuantityMaxSell();
			int holdingsell = data.getHoldingSell();
			int holdingbuy = data.getHoldingBuy();
			
			int holding;
			// false compares against the held buy amount, true against the held sell amount.
			if(!buyOrSell){
				holding	= holdingbuy ;
			}else{
				holding = holdingsell;
			}
			// Conversion runs before any check; a null price or quantity becomes the string
			// "null", and parseDouble throws NumberFormatException.
			double input = Double.parseDouble(input_price + "");
			int inputPrice = (int) input;
			double inputvolume = Double.parseDouble(inputQuantity + "");
			int volume = (int) inputvolume;
			// The holding check comes first, so an excess is reported even when the market is
			// closed; with holding 10 and quantity 12 only the holding message is shown.
			if(holding >= inputQuantity){
				if (data.isOpening()) {
					if (input_price >= pricemin && input_price <= pricemax) {
						// The upper bound is the sell maximum for both directions.
						if (inputQuantity >= quantitymin
								&& inputQuantity <= quantitymaxsell) {
							if ((input_price % pricestep == 0)) {
								result = new HashMap<String, Integer>();
								result.put("inputPrice", inputPrice);
								result.put("inputQuantity", volume);
							} else {
								Toast.makeText(mActivity, "买卖金额必须是"+ pricestep+ "的倍数!",Toast.LENGTH_SHORT).show();
							}
						} else {// 开仓数量越限
							Toast.makeText(mActivity, "卖出数量必须在" + quantitymin + "-"+ quantitymaxsell + "之间",Toast.LENGTH_SHORT).show();
						}
					} else {// 开仓价格越限
						Toast.makeText(mActivity, "买卖金额必须在" + pricemin + "-"+ pricemax + "之间",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, "交易合约已经收盘", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(mActivity, "转手数量不能超过当前持有数量", Toast.LENGTH_SHORT).show();
			}
		}
		// Null unless every check passed.
		return result;
	}

}
