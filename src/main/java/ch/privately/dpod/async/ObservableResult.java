/*
 * A two-way outcome sink; getActive lets an operation ask whether anyone still listens before it
 * reports.
 */
package ch.privately.dpod.async;

/**
 * Receives the outcome of an AsyncOperation while it is active.
 */
public interface ObservableResult<INTERMEDIATE_TYPE, FINAL_TYPE> {
	void onSuccess(FINAL_TYPE result);
	void onError(Exception error);
	boolean getActive();
}
