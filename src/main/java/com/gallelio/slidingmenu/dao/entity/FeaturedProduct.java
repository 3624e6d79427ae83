package com.gallelio.slidingmenu.dao.entity;

/**
 * 特惠
 * 
 */
public class FeaturedProduct extends Product {

	/**
	 * Adds no fields or behaviour; it only gives Product a distinct type.
	 */
	public FeaturedProduct() {
		super();
	}
}
