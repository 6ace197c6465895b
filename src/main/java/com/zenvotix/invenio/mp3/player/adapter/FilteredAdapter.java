/*
 * Keeps a master list beside the items the adapter shows. addAll feeds both, and the filter, built
 * on first use, scans the master list and replaces the shown items with the matches.
 * performFiltering runs off the main thread and publishResults runs on it, as Android's Filter
 * does. Only items passed to addAll can match a filter.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter whose filter keeps the items whose getFilterableString contains the typed text,
 * ignoring case; an empty text shows every item added.
 */
public abstract class FilteredAdapter<T> extends ArrayAdapter<T> {

    /**
     * Every item passed to addAll, in order. Filtering reads this list and never shrinks it, so
     * clearing the shown items keeps every item.
     */
    private final ArrayList<T> mAllItems = new ArrayList<T>();
    private Filter mFilter;

    public FilteredAdapter(Context context, int resource) {
        super(context, resource);
    }

    protected abstract String getFilterableString(T item);

    @Override
    public void addAll(Collection<? extends T> collection) {
        mAllItems.addAll(collection);
        super.addAll(collection);
    }

    @Override
    public Filter getFilter() {
        // Built once, so later calls return the same Filter.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint becomes "", which every non-null string contains. Items
                    // whose getFilterableString is null never match, even then. Example: "bea"
                    // matches "The Beatles".
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    List<T> list = new ArrayList<T>();
                    for (T item : mAllItems) {
                        String value = getFilterableString(item);
                        if (value != null && value.toLowerCase(Locale.getDefault()).contains(text)) {
                            list.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Notification is off while the items are cleared and refilled, so the list
                    // redraws once through notifyDataSetChanged instead of after each change.
                    setNotifyOnChange(false);
                    clear();
                    // Calls ArrayAdapter.addAll directly, skipping the override, so the matches
                    // are not appended to mAllItems again.
                    FilteredAdapter.super.addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
