/*
 * Single-method contract for anything that can report an item count.
 */
package ch.privately.application.ui.widget;

public interface CountProvider {
    int getCount();
}
