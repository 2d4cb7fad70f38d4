/*
 * Calls a named static jniinterface method by reflection and returns its result as an int, but
 * only when isOpened is true.
 */
package com.meltatia.sdk.common;

import java.lang.reflect.Method;

import com.meltatia.DeviceException;
import com.meltatia.sdk.util.Debug;

public class Reflect {

	public static int invokeNativeMethod(boolean isOpened, String interfaceName, String methodName, Class[] parameterTypes, Object[] arguments) throws DeviceException {
		int result;
		Debug.debug("<<<<< Reflect invokeNativeMethod");
		if (!isOpened) {
			throw new DeviceException(-1);
		}
		try {
			Class<?> interfaceClass = Class.forName("com.unionpay.meltatia.jniinterface." + interfaceName);
			Method method = interfaceClass.getMethod(methodName, parameterTypes);
			// A null receiver means the method must be static; a result whose text is not an
			// integer fails parseInt and reaches the Exception handler.
			result = Integer.parseInt(method.invoke(null, arguments).toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeviceException("interfaceName, methodName, parameter argument.");
		} catch (Throwable e) {
			throw new DeviceException(-2);
		}
		Debug.debug("  Reflect invokeNativeMethod>>>>>");
		return result;
	}

}
