// Replacement for the kankan wheel widget's text adapter (kankan.wheel.widget.adapters), which no registry serves.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Gives a WheelView its item count and texts. The item layout is not inflated: WheelView draws
 * the texts itself.
 */
public abstract class AbstractWheelTextAdapter {
    protected AbstractWheelTextAdapter(Context context, int itemResource) {
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
