/*
 * Contract for one cancellable unit of work: it reports through an ObservableResult and keeps its
 * final value to be read afterwards.
 */
package ch.privately.dpod.async;

import ch.privately.dpod.error.DPodException;

/**
 * One server operation run by an UploadJob: execute does the work, getResult hands on its value.
 */
public interface AsyncOperation<INTERMEDIATE_TYPE, FINAL_TYPE> {
	void execute(ObservableResult<INTERMEDIATE_TYPE, FINAL_TYPE> result) throws DPodException;
	void cancel();
	FINAL_TYPE getResult();
}
