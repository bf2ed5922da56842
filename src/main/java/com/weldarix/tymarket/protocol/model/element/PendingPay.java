package com.weldarix.tymarket.protocol.model.element;

/**
 * 待付款
 */
public class PendingPay extends BaseElementModel {
}
