/*
 * Rounds half up from the double's decimal string, so 2.675 at two places gives 2.68, not the 2.67
 * that its exact binary value would give.
 */
package com.app.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算与格式化(四舍五入)
 */
public class BigDecimalUtils {

	/**
	 * 保留 scale 位小数
	 */
	public static Double formatRoundUp(double value, int scale) {
		return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 最多 scale 位小数, 去掉末尾的 0, 不用科学计数法: 1.50000000 -> "1.5"
	 */
	public static String moneyFormat(double value, int scale) {
		BigDecimal decimal = new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros();
		// Zero is always returned as "0", whatever the scale.
		return decimal.signum() == 0 ? "0" : decimal.toPlainString();
	}
}
