/*
 * Hook that showAlertDialog runs on the builder before showing it.
 */
package ch.privately.application.ui.activity;

import android.app.AlertDialog;

public interface DialogConfigurer {
	public void configure(AlertDialog.Builder builder);
}
