/*
 * Describes one price and stock variant of a product, keyed by two attribute values, and resolves
 * a shopper's attribute choice against an array of such variants. When both attributes are chosen,
 * the matching variant itself is returned with its single prices written into the region strings.
 * When only one attribute is chosen, a fresh summary object is built instead. Its regions run from
 * the lowest to the highest matching price, and its total adds up the matching stock.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 商品属性定义
 */
public class ProductAttributeDefinition extends BaseElementModel {
	/**
	 * 商品的实际价格
	 */
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * 商品的会员价格
	 */
	private double proprice;

	public double getProprice() {
		return proprice;
	}

	public void setProprice(double proprice) {
		this.proprice = proprice;
	}

	/**
	 * 商品重量，单位千克
	 */
	private double weight;

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * 商品的库存
	 */
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * 1属性的值
	 */
	private String attr1;

	public String getAttr1() {
		return attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	/**
	 * 2属性的值
	 */
	private String attr2;

	public String getAttr2() {
		return attr2;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	@Override
	public String toString() {
		return "ProductAttributeDefinition [price=" + price + ", proprice="
				+ proprice + ", weight=" + weight + ", total=" + total
				+ ", attr1=" + attr1 + ", attr2=" + attr2 + "]";
	}

	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String priceRegion;

	/**
	 * Private, so regions are written only by the lookups in this class; an instance never passed
	 * through a lookup keeps null here.
	 */
	private void setPriceRegion(String priceRegion) {
		this.priceRegion = priceRegion;
	}

	public String getPriceRegion() {
		return this.priceRegion;
	}

	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String propriceRegion;

	private void setPropriceRegion(String propriceRegion) {
		this.propriceRegion = propriceRegion;
	}

	public String getPropriceRegion() {
		return this.propriceRegion;
	}

	/**
	 * 获取当前属性定义条目 注意：当有一个属性为null的时候逻辑选择范围所有值的集合；两个属性都没有选的时候返回null
	 * 
	 * @param pads
	 *            所有属性定义列表
	 * @param attrid1
	 *            属性1的ID
	 * @param attrid2
	 *            属性2的ID
	 * @return 返回当前属性定义条目
	 */
	public ProductAttributeDefinition getCurrentProductAttributeDefinition(
			ProductAttributeDefinition[] pads, String attrid1, String attrid2) {
		if (null == pads) {
			return null;
		}

		// Exactly one attribute chosen: aggregate over every variant sharing that attribute
		// instead of picking a single entry.
		if ((attrid1 != null && attrid2 == null)
				|| (attrid1 == null && attrid2 != null)) {
			return getRegionAttribute(pads, attrid1, attrid2);
		}
		// Both chosen: the first non-null variant matching both ids wins; its attr1 and attr2 must
		// be non-null because equals is called on them.
		if (attrid1 != null && attrid2 != null) {
			for (ProductAttributeDefinition pad : pads) {
				if (pad != null && pad.getAttr1().equals(attrid1)
						&& pad.getAttr2().equals(attrid2)) {
					// Writes onto the array element itself, so the caller's variant keeps these
					// strings; a price of 12.0 becomes "12.0".
					pad.setPriceRegion(pad.getPrice() + "");
					pad.setPropriceRegion(pad.getProprice() + "");
					return pad;
				}
			}
		}

		// Reached when neither id is given or no variant matches both.
		return null;
	}

	/**
	 * Builds a new definition holding the two price regions, the summed total and the lowest
	 * matching price. Weight and attributes stay at their defaults.
	 */
	private ProductAttributeDefinition getRegionAttribute(
			ProductAttributeDefinition[] pads, String attrid1, String attrid2) {
		ProductAttributeDefinition pad1 = null;
		String priceRegion = "";
		String propriceRegion = "";
		int total = 0;

		ProductAttributeDefinition first = null;
		for (ProductAttributeDefinition pad : pads) {
			// The first matching variant seeds the min and max, so the bounds start from a real
			// price rather than zero; with no match at all the method returns null.
			if (pad != null && (attrid2 != null ? attrid1 == null && attrid2.equals(pad.getAttr2())
					: attrid1.equals(pad.getAttr1()))) {
				first = pad;
				break;
			}
		}
		if (first == null) {
			return null;
		}
		double minPrice = first.getPrice();
		double maxPrice = first.getPrice();
		double minProPrice = first.getProprice();
		double maxProPrice = first.getProprice();

		// Visits every variant again, the seed included, adding its stock and widening the bounds;
		// the else-if suffices because a price at or below the minimum can never also exceed the
		// maximum.
		for (ProductAttributeDefinition pad : pads) {
			if (null != pad) {
				if (attrid2 != null) {
					if (attrid1 == null && attrid2.equals(pad.getAttr2())) {
						total += pad.getTotal();
						if (pad.getPrice() <= minPrice) {
							minPrice = pad.getPrice();

						} else if (pad.getPrice() > maxPrice) {
							maxPrice = pad.getPrice();
						}
						if (pad.getProprice() <= minProPrice) {
							minProPrice = pad.getProprice();

						} else if (pad.getProprice() > maxProPrice) {
							maxProPrice = pad.getProprice();
						}
					}
				} else {
					if (attrid1.equals(pad.getAttr1())) {
						total += pad.getTotal();
						if (pad.getPrice() <= minPrice) {
							minPrice = pad.getPrice();

						} else if (pad.getPrice() > maxPrice) {
							maxPrice = pad.getPrice();
						}
						if (pad.getProprice() <= minProPrice) {
							minProPrice = pad.getProprice();
						} else if (pad.getProprice() > maxProPrice) {
							maxProPrice = pad.getProprice();
						}
					}
				}

			}
		}
		// Example: matching prices 3.0 and 8.0 give "3.0-8.0", while a single price of 5.0 gives
		// "5.0".
		if (minPrice == maxPrice) {
			priceRegion = maxPrice + "";
		} else {
			priceRegion = minPrice + "" + "-" + maxPrice;
		}
		if (minProPrice == maxProPrice) {
			propriceRegion = maxProPrice + "";
		} else {
			propriceRegion = minProPrice + "" + "-" + maxProPrice;
		}

		// A new object is returned, not a variant from the array; proprice stays 0.0, so the
		// member price appears only in propriceRegion. With totals 2 and 5 and prices 3.0 and 8.0,
		// total is 7 and price is 3.0.
		pad1 = new ProductAttributeDefinition();
		pad1.setPriceRegion(priceRegion);
		pad1.setPropriceRegion(propriceRegion);
		pad1.setTotal(total);
		pad1.setPrice(minPrice);
		return pad1;
	}

}
