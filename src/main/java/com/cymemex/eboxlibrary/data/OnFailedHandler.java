package com.cymemex.eboxlibrary.data;

/**
 * Dialog decision listener that also carries the texts for its negative and positive buttons, set
 * once at construction.
 */
public abstract class OnFailedHandler extends DecisionListener {
	private final String negativeButtonText;
	private final String positiveButtonText;

	public OnFailedHandler(String negativeButtonText, String positiveButtonText) {
		this.negativeButtonText = negativeButtonText;
		this.positiveButtonText = positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}
}
