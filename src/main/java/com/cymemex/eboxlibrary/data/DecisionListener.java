package com.cymemex.eboxlibrary.data;

import android.content.DialogInterface;

/**
 * Turns a dialog click into a yes/no callback: only BUTTON_POSITIVE counts as positive, and any
 * other button or index counts as negative.
 */
public abstract class DecisionListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onClick(dialog, DialogInterface.BUTTON_POSITIVE == which);
	}

	public abstract void onClick(DialogInterface dialog, boolean positive);
}
