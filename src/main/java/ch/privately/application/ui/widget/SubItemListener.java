/*
 * Callback that receives the index of a clicked sub-item, as FloatingMenu reads it from each
 * sub-button's tag.
 */
package ch.privately.application.ui.widget;

public interface SubItemListener {
	public void onSubItemClicked(int position);
}
