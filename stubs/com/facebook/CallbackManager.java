package com.facebook;

import android.content.Intent;

/**
 * Stand-in: the stand-in's login needs no activity result, so none is consumed.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false in this stub, while the SDK's manager returns true for results
					// of its own requests.
					return false;
				}
			};
		}
	}
}
