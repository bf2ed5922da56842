/*
 * Stores bean objects in preferences and reads them back by reflection. Two ReflectUtil instances
 * are built around callbacks: execute on the save utility hands each field name and value to a
 * setOther method, which writes it through MyPreferenceManager. execute on the load utility asks a
 * get method for each field's value by name. A String field whose Sign annotation value is
 * "encrypt" passes through DES on both paths, so it is stored encrypted and read back as plain
 * text. A single lazily created instance holds the preference manager, and its public methods save
 * and load UpdateModel.
 */
package com.weldarix.tymarket.db;

import android.content.Context;

import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.db.preference.MyPreferenceManager;
import com.weldarix.tymarket.util.DES;
import com.weldarix.tymarket.util.ReflectUtil;
import com.weldarix.tymarket.util.ReflectUtil.Sign;

public class DataBaseManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DataBaseManager instance;

	/** 获取到对象工具 */
	private ReflectUtil utilForGetObject = new ReflectUtil(//
			new ReflectUtil.DataInputToMeListner() {

				@Override
				public Integer getInteger(String fieldName, Sign anntation) {
					return preferenceManager.getInteger(fieldName);
				}

				@Override
				public String getString(String fieldName, Sign anntation) {
					// Decrypts only when the field is marked "encrypt", matching the save path, so
					// a marked string round-trips through the same DES key.
					String returnValue = preferenceManager.getString(fieldName);
					if (anntation != null
							&& anntation.value().equals("encrypt")) {// 需要加密
						DES des = new DES("<des-key>");
						returnValue = des.decrypt(returnValue);
					}
					return returnValue;
				}

				@Override
				public Float getFloat(String fieldName, Sign anntation) {
					return null;
				}

				@Override
				public Double getDouble(String fieldName, Sign anntation) {
					return null;
				}

				@Override
				public Byte getByte(String fieldName, Sign anntation) {
					return null;
				}

				@Override
				public Boolean getBoolean(String fieldName, Sign anntation) {
					return preferenceManager.getBoolean(fieldName);
				}

			});

	private ReflectUtil utilForSaveObject = new ReflectUtil(//
			new ReflectUtil.MyDataOutputToOtherListner() {

				@Override
				public void setOtherString(String fieldName, String fieldVaule,
						Sign anntation) {
					// A null string is not written, so whatever was saved earlier for that field
					// stays in place.
					if (fieldVaule != null) {
						String saveVaule = fieldVaule;
						if (anntation != null
								&& anntation.value().equals("encrypt")) {// 需要加密
							DES des = new DES("<des-key>");
							saveVaule = des.encrypt(fieldVaule);
						}
						preferenceManager.putString(fieldName, saveVaule);
					}
				}

				@Override
				public void setOtherInteger(String fieldName,
						Integer fieldVaule, Sign anntation) {
					// An Integer value of -100 is not written, which leaves any earlier stored
					// value in place.
					if (fieldVaule.intValue() != -100)
						preferenceManager.putInteger(fieldName, fieldVaule);
				}

				@Override
				public void setOtherFloat(String fieldName, Float fieldVaule,
						Sign anntation) {

				}

				@Override
				public void setOtherDouble(String fieldName, Double fieldVaule,
						Sign anntation) {

				}

				@Override
				public void setOtherByte(String fieldName, Integer fieldVaule,
						Sign anntation) {

				}

				@Override
				public void setOtherBoolean(String fieldName,
						Boolean fieldVaule, Sign anntation) {
					// Booleans are always written, with no skip value.
					preferenceManager.putBoolean(fieldName, fieldVaule);

				}

			});

	private MyPreferenceManager preferenceManager;

	public static DataBaseManager getInstance() {
		// Uses TyMarketApplication.mContext, so that field must be set before the first call.
		if (instance == null)
			instance = new DataBaseManager(TyMarketApplication.mContext);
		return instance;
	}

	private DataBaseManager(Context context) {
		preferenceManager = new MyPreferenceManager(context);
	}

	/** 保存一个javabean对象，敏感信息自动加密，空字符串值不会被保存 */
	private void saveBean(Object bean) {
		// A null bean fails here, before any reflection runs.
		if (bean == null) {
			throw new RuntimeException("bean 不能是空");
		}
		utilForSaveObject.execute(bean);
	}

	/** 初始化一个Jave bean */
	private void initObject(Object bean) {
		utilForGetObject.execute(bean);
	}

	
	// 更新
	public void saveUpdataModel(UpdateModel bean) {
		saveBean(bean);
	}

	public UpdateModel getUpdateModel() {
		// A new UpdateModel is filled field by field from preferences through utilForGetObject.
		UpdateModel bean = new UpdateModel();
		initObject(bean);
		return bean;
	}
}
