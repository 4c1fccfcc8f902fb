package com.fz.gamesdk.extend.util;

import java.lang.reflect.Method;

public class ModelReflector {

	/**
	 * Sets the bean's property through its String setter: key ag_id calls setAg_id. A key the
	 * bean has no setter for is ignored.
	 */
	public static void setProperty(Object bean, String key, String value) {
		if (bean == null || StringUtils.isNull(key)) {
			return;
		}
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		try {
			Method setter = bean.getClass().getMethod(name, String.class);
			setter.invoke(bean, value);
		} catch (NoSuchMethodException e) {
			// the model has no such property
		} catch (Exception e) {
			LogDebugger.exception(e);
		}
	}
}
