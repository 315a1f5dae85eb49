/*
 * Keeps a two-level table from method name to parameter-signature string to RegisteredMethod, and
 * resolves a call to one overload from the runtime classes of its arguments. register and
 * unregister build the signature from the method's declared parameter types, while getMethod
 * builds it from the argument objects, so both sides go through buildSignature to match.
 * getMethod, register and unregister are synchronized on the registry.
 */
package jsonrpc;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ServiceRegistry {

	/**
	 * Outer key is the method name; inner key is the string from buildSignature.
	 */
	private final Map<String, Map<String, RegisteredMethod>> services = new HashMap<>();

	public ServiceRegistry() {
	}

	public synchronized RegisteredMethod getMethod(String methodName, Object[] parameters)
			throws NoSuchMethodException {

		// A null argument makes getClass throw NullPointerException; for example, arguments ("a",
		// 3L) yield String, Long and the signature "SI".
		Class[] parameterTypes = new Class[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			parameterTypes[i] = parameters[i].getClass();
		}
		String signature = buildSignature(parameterTypes);

		final Map<String, RegisteredMethod> signatures = services.get(methodName);
		if (signatures == null) {
			throw new NoSuchMethodException("Service '" + methodName + "' does not exist");
		}

		final RegisteredMethod registeredMethod = signatures.get(signature);
		if (registeredMethod == null) {
			// A known name with no matching signature throws IllegalArgumentException rather than
			// NoSuchMethodException.
			throw new IllegalArgumentException("No method found matching signature '" + signature + "'");
		}

		if (!registeredMethod.isAvailable()) {
			// The sweep drops this entry and every other unavailable one, so a later call with the
			// same name and signature fails at one of the earlier checks.
			removeInvalidMethods();
			throw new NoSuchMethodException("Service '" + methodName + "' does not exist");
		}

		return registeredMethod;
	}

	// Maps each parameter type to a one-letter code; primitives and boxed Long/Float are widened to Integer/Double/Boolean first.
	private static String buildSignature(Class<?>[] parameterTypes) {
		final StringBuilder sb = new StringBuilder();
		for (Class<?> klass : parameterTypes) {

			// int and long, boxed or not, map to "I", float and double to "F", so overloads
			// differing only in these widths share a signature.
			if (klass == Integer.TYPE || klass == Long.TYPE || klass == Long.class) {
				klass = Integer.class;
			} else if (klass == Float.TYPE || klass == Double.TYPE || klass == Float.class) {
				klass = Double.class;
			} else if (klass == Boolean.TYPE) {
				klass = Boolean.class;
			}
			// Boxed Short, Byte and Character are not widened, so they fall through to "O";
			// declared (int, String, Map) gives "ISM".
			if (Integer.class.isAssignableFrom(klass)) {
				sb.append("I");
			} else if (Double.class.isAssignableFrom(klass)) {
				sb.append("F");
			} else if (Boolean.class.isAssignableFrom(klass)) {
				sb.append("B");
			} else if (String.class.isAssignableFrom(klass)) {
				sb.append("S");
			} else if (List.class.isAssignableFrom(klass)) {
				sb.append("L");
			} else if (Map.class.isAssignableFrom(klass)) {
				sb.append("M");
			} else {
				sb.append("O");
			}
		}
		return sb.toString();
	}

	public synchronized void register(String methodName, RegisteredMethod registeredMethod) {
		Map<String, RegisteredMethod> signatures = services.get(methodName);
		if (signatures == null) {
			signatures = new HashMap<>();
			services.put(methodName, signatures);
		}

		Class<?>[] parameterTypes = registeredMethod.getMethod().getParameterTypes();
		String signature = buildSignature(parameterTypes);
		// Registering again with the same name and signature replaces the earlier entry.
		signatures.put(signature, registeredMethod);
	}

	public synchronized void unregister(String methodName, RegisteredMethod registeredMethod) {
		Map<String, RegisteredMethod> signatures = services.get(methodName);
		if (signatures != null) {
			Class<?>[] parameterTypes = registeredMethod.getMethod().getParameterTypes();
			String signature = buildSignature(parameterTypes);
			// Removal is by signature key, so whatever method is stored under that signature goes.
			signatures.remove(signature);
		}
	}

	/**
	 * Runs only from getMethod, under its lock; iterator removal allows deleting while walking,
	 * and names left with no methods are dropped too.
	 */
	private void removeInvalidMethods() {
		int total = 0;
		int invalids = 0;

		for (final Iterator<Map<String, RegisteredMethod>> servicesIt = services.values().iterator(); servicesIt.hasNext(); ) {
			final Map<String, RegisteredMethod> methods = servicesIt.next();
			for (final Iterator<RegisteredMethod> it = methods.values().iterator(); it.hasNext(); ) {
				total++;
				final RegisteredMethod method = it.next();
				if (!method.isAvailable()) {
					invalids++;
					it.remove();
				}
			}
			if (methods.size() == 0) {
				servicesIt.remove();
			}
		}

		Log.d("ServiceRegistry", "Cleaned up services: removed " + invalids + " out of " + total);
	}

}
