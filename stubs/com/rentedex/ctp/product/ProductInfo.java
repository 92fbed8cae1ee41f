/*
 * Stand-in for the platform's licence (product part), which is not part of this code. It always refuses:
 * it grants no mobile register size.
 */
package com.rentedex.ctp.product;

/**
 * 产品许可信息：移动端注册数为0
 */
public class ProductInfo {

	private ProductInfo() {
	}

	/**
	 * 许可授予的移动端注册数；许可未授予，为0
	 */
	public static Integer getMxMaxRegisterSize() {
		return 0;
	}
}
