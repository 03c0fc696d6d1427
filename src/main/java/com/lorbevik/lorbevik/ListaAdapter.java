package com.lorbevik.lorbevik;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adaptador de una lista de textos, una fila por elemento.
 */
public class ListaAdapter extends ArrayAdapter<String> {

    public ListaAdapter(Context context, List<String> elementos) {
        super(context, android.R.layout.simple_list_item_1, elementos);
    }
}
