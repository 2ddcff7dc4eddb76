/*
 * Feeds SpinnerItem names to a Spinner, showing the selected entry with the spinner_selected_item
 * layout and each row of the open list with spinner_list_item. Both views reuse convertView when
 * one is given and take their text from the item at the same position in the list passed to the
 * constructor.
 */
package com.brinomex.audiocutter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    private Context context;
    List<SpinnerItem> items = null;

    /**
     * The list is kept as given and also passed to ArrayAdapter, so both read the same items.
     */
    public CustomSpinnerAdapter(Context context, List<SpinnerItem> items) {
        super(context,R.layout.spinner_selected_item,items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
       String item = items.get(position).getName();
        View row = convertView;
        if (row == null) { 
             LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_list_item, parent, false);
        }
        
        // A recycled drop-down row keeps its TextView in a ViewHolder tag, so findViewById runs
        // only once per row.
        ViewHolder viewHolder = (ViewHolder) row.getTag();
        
        if (viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) row.findViewById(R.id.text);
            row.setTag(viewHolder);
        }

        viewHolder.label.setText(item);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items.get(position).getName();
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is given to inflate, so the layout parameters on the XML root are not
            // applied to this view.
            row = inflater.inflate(R.layout.spinner_selected_item, null);
        }
        TextView label = (TextView) row.findViewById(R.id.text);
        label.setText(item);
        return row;
    }

    private static class ViewHolder {
        TextView label;
    }       
}
