/*
 * Copies values between an object's fields and a listener by reflection, matching fields by type
 * name against six kinds: String, int, boolean, double, byte and float in primitive or wrapper
 * form. The public constructor picks a mode from the listener's interface, then execute walks the
 * fields and, per field, either reads the value out to a MyDataOutputToOtherListner or asks a
 * DataInputToMeListner for a value to write in. The getInstance singleton has no listener, so
 * execute does nothing on it; the request helpers at the end need none and turn a
 * BaseProtocolModel's own non-null fields into POST pairs, a GET query string or a JSON body.
 */
package com.weldarix.tymarket.util;

import android.net.Uri;
import android.util.Log;

import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.protocol.BaseProtocolModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过反射按变量类型读写对象中的变量，变量上的Sign注解会一并交给监听器处理
 */
public class ReflectUtil {
	private static final String TAG = "ReflectUtil";
	/**
	 * 单例
	 * 
	 */
	private static ReflectUtil instance = null;

	public static ReflectUtil getInstance() {
		if (instance == null) {
			instance = new ReflectUtil();
		}
		return instance;
	}

	private ReflectUtil() {
	}

	/**
	 * Mode values for type; 0, left by the private constructor, matches neither, so execute walks
	 * fields but handles none.
	 */
	private final int TYPE_MY_DATA_OUTPUT_TO_OTHER = 1;
	private final int TYPE_DATA_INPUT_TO_ME = 2;

	private int type = 0;
	private DataInputToMeListner dataInputToMe = null;
	private MyDataOutputToOtherListner myDataOutputToOther = null;

	/**
	 * The two instanceof checks run in order, so a listener implementing both interfaces ends in
	 * input mode, with both listener fields set.
	 */
	public ReflectUtil(ParseListner howToTranslate) {
		if (howToTranslate instanceof MyDataOutputToOtherListner) {
			myDataOutputToOther = (MyDataOutputToOtherListner) howToTranslate;
			type = TYPE_MY_DATA_OUTPUT_TO_OTHER;
		}

		if (howToTranslate instanceof DataInputToMeListner) {
			dataInputToMe = (DataInputToMeListner) howToTranslate;
			type = TYPE_DATA_INPUT_TO_ME;
		}
	}

	/**
	 * @param obj
	 *            该对象自身声明的变量都会被解析，父类满足BaseProtocolModel判断时父类声明的变量也会被解析
	 */
	public void execute(Object obj) {
		Field[] superFields = null;
		if (obj != null) {
			// True when the direct superclass is BaseProtocolModel or one of its supertypes,
			// Object included, whose declared fields are empty. Only that one level up is read,
			// and its fields are handled before the object's own.
			if (obj.getClass().getSuperclass().isInstance(new BaseProtocolModel())) {
				superFields = obj.getClass().getSuperclass().getDeclaredFields();
				for (Field field : superFields) {
					if (type == TYPE_MY_DATA_OUTPUT_TO_OTHER) {
						if (myDataOutputToOther == null) {
							throw new NullPointerException(" you must give me a ObjectDataOutputToOtherListner instance");
						}
						dealFieldGetData(obj, field);
					} else if (type == TYPE_DATA_INPUT_TO_ME) {
						if (dataInputToMe == null) {
							throw new NullPointerException(" you must give me a DataInputToObjectListner instance");
						}
						dealFieldSetData(obj, field);
					}

				}
			}

			// getDeclaredFields also returns static and private fields; each one whose type is not
			// among the six kinds falls through every branch untouched.
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (type == TYPE_MY_DATA_OUTPUT_TO_OTHER) {
					if (myDataOutputToOther == null) {
						throw new NullPointerException(" you must give me a ObjectDataOutputToOtherListner instance");
					}
					dealFieldGetData(obj, field);
				} else if (type == TYPE_DATA_INPUT_TO_ME) {
					if (dataInputToMe == null) {
						throw new NullPointerException(" you must give me a DataInputToObjectListner instance");
					}
					dealFieldSetData(obj, field);
				}

			}
		}
	}

	private void dealFieldGetData(Object obj, Field field) {
		String fieldName = field.getName();
		String fieldType = field.getType().getName();
		// Listeners get the field as full class name, a dot, then field name, e.g.
		// "com.a.Goods.price", plus the field's Sign annotation or null when it has none.
		String className = obj.getClass().getName() + ".";
		String objectFieldFullName = className + fieldName;

		// setAccessible lets private fields be read. A null wrapper field makes the unboxing cast
		// throw; the catch logs it and only that field is skipped, since each call covers one
		// field.
		field.setAccessible(true);
		try {

			if (isStringType(fieldType)) {
				String objectFieldVaule = (String) field.get(obj);
				myDataOutputToOther.setOtherString(objectFieldFullName, objectFieldVaule, field.getAnnotation(Sign.class));
			}

			if (isIntegerType(fieldType)) {
				int fieldVaule = (Integer) field.get(obj);
				myDataOutputToOther.setOtherInteger(objectFieldFullName, fieldVaule, field.getAnnotation(Sign.class));
			}

			if (isBooleanType(fieldType)) {
				boolean fieldVaule = (Boolean) field.get(obj);
				myDataOutputToOther.setOtherBoolean(objectFieldFullName, fieldVaule, field.getAnnotation(Sign.class));
			}

			if (isDoubleType(fieldType)) {
				double fieldVaule = (Double) field.get(obj);
				myDataOutputToOther.setOtherDouble(objectFieldFullName, fieldVaule, field.getAnnotation(Sign.class));
			}

			if (isByteType(fieldType)) {
				Byte fieldVaule = (Byte) field.get(obj);
				myDataOutputToOther.setOtherByte(objectFieldFullName, (int) fieldVaule, field.getAnnotation(Sign.class));
			}

			if (isFloatType(fieldType)) {
				float fieldVaule = (Float) field.get(obj);
				myDataOutputToOther.setOtherFloat(objectFieldFullName, fieldVaule, field.getAnnotation(Sign.class));
			}

		} catch (Exception e) {
			if(TymarketConfig.SHOW_DEBUG_LOG)
				Log.e(TAG, "dealFieldGetData, obj=" + obj + ", field=" + field + ", e=" + e.toString());
		}
	}

	private void dealFieldSetData(Object obj, Field field) {
		String fieldName = field.getName();
		String fieldType = field.getType().getName();
		String className = obj.getClass().getName() + ".";
		String fieldFullName = className + fieldName;
		field.setAccessible(true);
		try {

			String strValue;
			int value;
			double d;
			// The type tests are mutually exclusive, so at most one branch writes a field.
			// Sentinels keep the field's current value: null or empty strings, -100 for ints and
			// -101 for doubles, the fallbacks JSONParseUtil returns for a missing key.
			if (isStringType(fieldType)) {
				strValue = dataInputToMe.getString(fieldFullName, field.getAnnotation(Sign.class));
				if (!(strValue == null || strValue.equals(""))) {
					field.set(obj, strValue);
				}
			}

			if (isIntegerType(fieldType)) {
				value = dataInputToMe.getInteger(fieldFullName, field.getAnnotation(Sign.class));
				if (value != -100) {
					field.set(obj, value);
				}
			}

			// Boolean, byte and float values are written with no sentinel check, so whatever the
			// listener returns is stored; if the field is primitive and that value is null, the
			// set throws and the catch logs it.
			if (isBooleanType(fieldType)) {
				field.set(obj, dataInputToMe.getBoolean(fieldFullName, field.getAnnotation(Sign.class)));
			}

			if (isDoubleType(fieldType)) {
				d = dataInputToMe.getDouble(fieldFullName, field.getAnnotation(Sign.class));
				if (d != -101) {
					field.set(obj, d);
				}
			}

			if (isByteType(fieldType)) {
				field.set(obj, dataInputToMe.getByte(fieldFullName, field.getAnnotation(Sign.class)));
			}

			if (isFloatType(fieldType)) {
				field.set(obj, dataInputToMe.getFloat(fieldFullName, field.getAnnotation(Sign.class)));
			}

		} catch (Exception e) {
			if(TymarketConfig.SHOW_DEBUG_LOG)
				Log.e(TAG, "dealFieldSetData: " + e + " obj is  " + obj + "  fieldName is  " + fieldName + " fieldType is " + fieldType);
		}
	}

	// =============get&set中类型判断===========//
	private boolean isFloatType(String fieldType) {
		// Type names come from Class.getName, which gives "int" for primitives and
		// "java.lang.Integer" for wrappers, so each test lists both.
		return fieldType.equals("float") || fieldType.equals("java.lang.Float");
	}

	private boolean isByteType(String fieldType) {
		return fieldType.equals("byte") || fieldType.equals("java.lang.Byte");
	}

	private boolean isDoubleType(String fieldType) {
		return fieldType.equals("double") || fieldType.equals("java.lang.Double");
	}

	private boolean isBooleanType(String fieldType) {
		return fieldType.equals("boolean") || fieldType.equals("java.lang.Boolean");
	}

	private boolean isIntegerType(String fieldType) {
		return fieldType.equals("int") || fieldType.equals("java.lang.Integer");
	}

	private boolean isStringType(String fieldType) {
		return fieldType.equals("java.lang.String");
	}

	// /////////////Listener//////////
	public interface ParseListner {

	}

	/**
	 * Output side: execute hands each field's value out through these, with a Byte widened to
	 * Integer for setOtherByte.
	 */
	public interface MyDataOutputToOtherListner extends ParseListner {
		void setOtherString(String fieldName, String value, Sign anntation);

		void setOtherInteger(String fieldName, Integer value, Sign anntation);

		void setOtherByte(String fieldName, Integer value, Sign anntation);

		void setOtherBoolean(String fieldName, Boolean value, Sign anntation);

		void setOtherDouble(String fieldName, Double value, Sign anntation);

		void setOtherFloat(String fieldName, Float value, Sign anntation);
	}

	/**
	 * Input side: each getter returns the value to store in the named field; JSONParseUtil's
	 * version maps the name to a JSON key.
	 */
	public interface DataInputToMeListner extends ParseListner {
		String getString(String fieldName, Sign anntation);

		Integer getInteger(String fieldName, Sign anntation);

		Byte getByte(String fieldName, Sign anntation);

		Float getFloat(String fieldName, Sign anntation);

		Boolean getBoolean(String fieldName, Sign anntation);

		Double getDouble(String fieldName, Sign anntation);
	}

	/**
	 * Sign is passed to every listener call; RUNTIME retention keeps it visible to
	 * field.getAnnotation while the app runs.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Sign {
		public static final String SIGN_TYPE_ENCRYPT = "encrypt";
		public static final String SIGN_CAN_NOT_INIT_BY_JSON = "CAN_NOT_INIT_BY_JSON";

		String value();
	}

	/**
	 * 返回post请求时body中的参数 return list<BasicNameValuePair>
	 */
	public List<BasicNameValuePair> getPostParamBody(BaseProtocolModel obj) {
		// Reads only the object's own declared fields, not a superclass's as execute does, and
		// leaves out any whose value is null or whose type is not among the six kinds; values go
		// in as toString text.
		Field[] fields = obj.getClass().getDeclaredFields();
		Object objectFieldVaule;
		List<BasicNameValuePair> postParamBody = new ArrayList<BasicNameValuePair>();
		for (Field field : fields) {
			objectFieldVaule = getFieldVaule(obj, field);
			if (objectFieldVaule != null) {
				postParamBody.add(new BasicNameValuePair(field.getName(), objectFieldVaule.toString()));
			}
		}
		return postParamBody;
	}

		/**
		 * 返回get请求时的请求参数 ?ReqID=xx&uid=xx
		 * 
		 */
		public String getGetParamStr(BaseProtocolModel obj) {
			Field[] fields = obj.getClass().getDeclaredFields();
			Object objectFieldVaule;
			// Example: fields ReqID=3 and uid="a b" give "?ReqID=3&uid=a%20b": values are encoded
			// by Uri.encode, names are not, and the last "&" is trimmed. With no usable field the
			// result is just "?".
			String paramStr = "?";
			for (Field field : fields) {
				objectFieldVaule = getFieldVaule(obj, field);
				if (objectFieldVaule != null) {
					paramStr += field.getName() + "=" + Uri.encode(objectFieldVaule.toString()) + "&";
				}
			}
			if (paramStr.endsWith("&")) {
				paramStr = paramStr.substring(0, paramStr.length() - 1);
			}
			return paramStr;
		}

		/**
		 * 返回post请求的JsonString
		 * 
		 */
		public String getJsonString(BaseProtocolModel obj) {
			Field[] fields = obj.getClass().getDeclaredFields();
			Object objectFieldVaule;
			JSONObject jsonObject = new JSONObject();
			for (Field field : fields) {
				objectFieldVaule = getFieldVaule(obj, field);
				if (objectFieldVaule != null) {
					try {
						// A put that throws, such as for a NaN or infinite double, is logged and
						// that key is left out of the body.
						jsonObject.put(field.getName(), objectFieldVaule);
					} catch (JSONException e) {
						if(TymarketConfig.SHOW_DEBUG_LOG)
							Log.e(TAG, "getJsonString, JSONException, e=" + e.toString());
					}
				}
			}
			return jsonObject.toString();
		}

		private Object getFieldVaule(Object obj, Field field) {
			// Returns null for unsupported types, for null fields and when reading fails, which is
			// how the three helpers above know to skip a field.
			String fieldType = field.getType().getName();
			Object objectFieldVaule = null;
			field.setAccessible(true);

			try {

				if (isStringType(fieldType)) {
					objectFieldVaule = (String) field.get(obj);
				}

				if (isIntegerType(fieldType)) {
					objectFieldVaule = (Integer) field.get(obj);
				}

				if (isBooleanType(fieldType)) {
					objectFieldVaule = (Boolean) field.get(obj);
				}

				if (isDoubleType(fieldType)) {
					objectFieldVaule = (Double) field.get(obj);
				}

				if (isByteType(fieldType)) {
					objectFieldVaule = (Byte) field.get(obj);
				}

				if (isFloatType(fieldType)) {
					objectFieldVaule = (Float) field.get(obj);
				}

			} catch (Exception e) {
				if(TymarketConfig.SHOW_DEBUG_LOG)
					Log.e(TAG, "getFieldVaule: " + e + " obj is  " + obj + "  fieldName is  " + field.getName() + " fieldType is " + fieldType);
			}
			return objectFieldVaule;
		}

	}
