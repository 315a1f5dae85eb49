/*
 * Pairs a reflective Method with its target through a WeakReference, so registration alone does
 * not keep the target alive.
 */
package jsonrpc;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * A public method of a registered object. The object is held weakly, so the method becomes
 * unavailable once the object is gone.
 */
class RegisteredMethod {

	private final WeakReference<Object> object;
	private final Method method;

	RegisteredMethod(Object object, Method method) {
		this.object = new WeakReference<>(object);
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}

	Object getObject() {
		// May return null once the target has been collected, and callers that compare or invoke
		// it must allow for that.
		return object.get();
	}

	public boolean isAvailable() {
		return object.get() != null;
	}
}
