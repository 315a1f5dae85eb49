package ch.privately.application.envelope;

/**
 * Listens to selection changes on the EnvelopeSelectorWidget
 */
public interface EnvelopeSelectionListener {
    // Called whenever the selection is updated
    void onSelectionChanged(EnvelopeStyle style);

    // Called when the user clicks a style
    void onSelectionConfirmed(EnvelopeStyle style);
}
