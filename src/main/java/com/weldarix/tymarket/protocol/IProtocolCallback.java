package com.weldarix.tymarket.protocol;

/**
 * 协议回调接口
 */
public interface IProtocolCallback {
	/**
	 * 公开方法，通知刷新数据
	 * 
	 * @param nProtocolCode
	 *            协议编号(协议名)
	 * @param nResultCode
	 *            错误码
	 * @param models
	 *            数据模型
	 * @param arg1
	 *            传入参数
	 */
	public void refreshData(int nProtocolCode, int nResultCode,
			BaseProtocolModel[] models, int arg1);

	/**
	 * 公开方法，通知刷新图片, 只在有加载图片且加载图片成功和失败时使用，
	 * 
	 * @param nProtocolCode
	 *            协议编号(协议名)
	 * @param nResultCode
	 *            错误码
	 * @param models
	 *            数据模型
	 * @param arg1
	 *            传入参数
	 */
	public void refreshImage(int nProtocolCode, int nResultCode,
			BaseProtocolModel[] models, int arg1);

	/**
	 * 公开方法，通知主动推送消息
	 * 
	 * @param nProtocolCode
	 *            协议编号(协议名)
	 * @param nResultCode
	 *            错误码
	 * @param models
	 *            数据模型
	 * @param arg1
	 *            传入参数
	 */
	public void notifyPush(int nProtocolCode, int nResultCode,
			BaseProtocolModel[] models, int arg1);
	
	
}
