/*
 * Keeps a static registry keyed by name.method and two parallel lists that hold each
 * registration's key and RegisteredMethod at the same index; unregisterObject uses these lists to
 * find an object's entries. register and unregisterObject lock on the class. call delegates the
 * lookup by name and arguments to ServiceRegistry.getMethod, then invokes the method reflectively
 * on the weakly held target.
 */
package jsonrpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers the public methods of objects as "name.method" and calls them by that name.
 */
public final class JsonRpcDispatcher {

	private static final ServiceRegistry registry = new ServiceRegistry();
	private static final List<String> registeredNames = new ArrayList<>();
	private static final List<RegisteredMethod> registeredMethods = new ArrayList<>();

	/**
	 * Each public instance method declared by the object's class is registered under
	 * name + "." + the method's name.
	 */
	public static synchronized void register(String name, Object object) {
		// getDeclaredMethods leaves out inherited methods, so only methods written in the object's
		// own class are exposed, and overloads share one key.
		for (Method method : object.getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
				final RegisteredMethod registeredMethod = new RegisteredMethod(object, method);
				registry.register(name + "." + method.getName(), registeredMethod);
				registeredNames.add(name + "." + method.getName());
				registeredMethods.add(registeredMethod);
			}
		}
	}

	/**
	 * Drops every method registered for this object, under any name.
	 */
	public static synchronized void unregisterObject(Object object) {
		// Walking backwards means removing index i does not shift the entries still to be checked.
		for (int i = registeredMethods.size() - 1; i >= 0; i--) {
			if (registeredMethods.get(i).getObject() == object) {
				// Both lists lose the same index, which keeps them aligned.
				registry.unregister(registeredNames.remove(i), registeredMethods.remove(i));
			}
		}
	}

	/**
	 * Finds the method registered under methodName for these arguments and invokes it.
	 */
	public static Object call(String methodName, Object... parameters)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final RegisteredMethod method = registry.getMethod(methodName, parameters);
		return method.getMethod().invoke(method.getObject(), parameters);
	}
}
