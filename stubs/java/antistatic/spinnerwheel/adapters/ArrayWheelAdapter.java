// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), never published to a
// Maven repository: an adapter making one row view per array item.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Each row is itemResource inflated, with the item's text in its itemTextResource TextView (the
 * row itself when that id is 0).
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final int itemResource;
    private final int itemTextResource;
    private final T[] items;
    private int textSize = 24;
    private int emptyItemResource;

    public ArrayWheelAdapter(Context context, int itemResource, int itemTextResource, T[] items) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setEmptyItemResource(int emptyItemResource) {
        this.emptyItemResource = emptyItemResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    public View getItem(int index, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(String.valueOf(items[index]));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return view;
    }

    /**
     * The empty row keeps its place but shows nothing.
     */
    public View getEmptyItem(ViewGroup parent) {
        if (emptyItemResource == 0) {
            return new View(context);
        }
        View view = LayoutInflater.from(context).inflate(emptyItemResource, parent, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }
}
