package compat;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The adapter of a dialog list built from plain items: one text row per item. */
public final class DialogListAdapter extends ArrayAdapter<CharSequence> {

    /**
     * textViewResourceId names the TextView inside the row layout that shows each item.
     */
    public DialogListAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
