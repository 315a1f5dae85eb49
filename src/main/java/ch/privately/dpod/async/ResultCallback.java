/*
 * A generic success-or-error callback; neither method has a default, so every subclass must handle
 * both outcomes.
 */
package ch.privately.dpod.async;

/**
 * Outcome of one API call; it may be called on a background thread.
 */
public abstract class ResultCallback<T> {
	public abstract void onSuccess(T result);
	public abstract void onError(Exception error);
}
