/*
 * Compound view made of a label and a button, where either one opens a popup menu of options.
 * Options come from the items map of keys to display text. Each menu entry is added with its key's
 * hash code as the item id, and the chosen entry is handed to SelectorMenuItemListener.
 */
package com.ixvivo.memeinstants.views;

import selector.SelectorClickListener;
import selector.SelectorMenuItemListener;


import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixvivo.memeinstants.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectorView extends LinearLayout {
    public final TextView label;
    // Maps each option's key to the text shown for it
    public Object items;
    public Function1<String, Unit> listener;
    public static final int DEFAULT_STYLE = 0;

    public SelectorView(final Context context, final AttributeSet attrs) {
        super(context, attrs, DEFAULT_STYLE);
        // Starts as an empty map, so showMenu does nothing until items is set.
        items = Collections.emptyMap();
        LayoutInflater.from(context).inflate(R.layout.view_selector, this, true);
        View viewById = findViewById(R.id.item_selector_label);
        label = (TextView) viewById;
        View imageViewById = findViewById(R.id.item_selector_button);
        final ImageView button = (ImageView) imageViewById;
        // The label and the button get separate listeners, built with 0 and 1 respectively.
        label.setOnClickListener(new SelectorClickListener(this, 0));
        button.setOnClickListener(new SelectorClickListener(this, 1));
    }

    public final void showMenu(final View anchor) {
        // With no options there is nothing to show, so no popup is created.
        if (((Map<?, ?>) items).isEmpty()) return;

        final PopupMenu popup = new PopupMenu(getContext(), anchor);
        // Menu entries follow the map's own iteration order; for example, a LinkedHashMap keeps
        // its insertion order.
        Set<Map.Entry> entrySet = ((Map) items).entrySet();
        final Iterator<Map.Entry> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            final Map.Entry next = iterator.next();
            final String key = (String) next.getKey();
            final String value = (String) next.getValue();
            // The item id is key.hashCode(), so two keys with equal hash codes share an id, and
            // the listener cannot tell them apart by id alone.
            popup.getMenu().add(0, key.hashCode(), 0, value);
        }
        popup.setOnMenuItemClickListener(new SelectorMenuItemListener(this));
        popup.show();
    }
}
