package ch.privately.application.uc.feed;

import ch.privately.application.R;
import ch.privately.application.ui.activity.BaseActivity;
import ch.privately.dpod.async.ResultCallback;

/**
 * Callback that shows a completion message in a box.
 */
public class ActionTask extends ResultCallback<Boolean> {
    private final BaseActivity activity;
    private final int successMessageRes;
    private final int errorMessageRes;

    /**
     * Initializes a task with a pair of success/error messages to display depending on the task outcome.
     * @param activity The activity that will show a completion message.
     * @param successMessageRes The message to display when the operation succeeds.
     * @param errorMessageRes The message to display when the operation fails.
     */
    public ActionTask(BaseActivity activity, int successMessageRes, int errorMessageRes) {
        this.activity = activity;
        this.successMessageRes = successMessageRes;
        this.errorMessageRes = errorMessageRes;
    }

    @Override
    public void onSuccess(Boolean value) {
        // value is unboxed here, so a null reply throws NullPointerException instead of showing
        // either message.
        if (value) {
            showResultDialog(true, successMessageRes, null);
        } else {
            // A false reply counts as a failure but has no exception text, so the dialog shows no
            // error detail.
            showResultDialog(false, errorMessageRes, null);
        }
    }

    @Override
    public void onError(Exception e) {
        // The exception text is passed to the dialog as the error detail.
        showResultDialog(false, errorMessageRes, e.toString());
    }

    /**
     * Title and icon depend only on success. The caller picks the message.
     */
    private void showResultDialog(boolean success, int message, String error) {
        int title;
        int icon;
        if (success) {
            title = R.string.genericdialog_success_title;
            icon = android.R.drawable.ic_dialog_info;
        } else {
            title = R.string.genericdialog_error_title;
            icon = android.R.drawable.ic_dialog_alert;
        }
        activity.showAlertDialogRes(title, message, error, icon, null);
    }
}
