/*
 * Binds a list of Contact objects to list rows. It fills each row's name TextView from the
 * contact's name and reuses recycled row views when the list offers them.
 */
package com.cyvatec.inputmethod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<Contact> {
    private final int layout;

    public ContactAdapter(Context context, int layout, ArrayList<Contact> contacts) {
        super(context, layout, contacts);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is offered. A recycled row already has the
        // constructor's layout, so only its text needs resetting.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getName());
        return convertView;
    }
}
