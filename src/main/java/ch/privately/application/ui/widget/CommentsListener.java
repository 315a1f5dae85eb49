/*
 * Callback contract that tells a comments view about item removal, range changes, selection and
 * refresh.
 */
package ch.privately.application.ui.widget;

public interface CommentsListener {
	public void onItemRemoved(int index);
	public void onRangeChanged(int start, int count);
	public void onPositionSelected(int position);
	public void onRefresh();
}
