package com.weldarix.tymarket.protocol.model.element;

/**
 * 待评价
 */
public class PendingComment extends BaseElementModel {
}
