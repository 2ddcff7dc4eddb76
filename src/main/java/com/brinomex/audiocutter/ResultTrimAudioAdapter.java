/*
 * Binds the fragment's name list to rows that show a fixed icon, the name and a more button. The
 * button calls the fragment's onContextPopupMenu with the row position. getItem and getItemId both
 * return the position, so callers index the fragment's own lists rather than data from this
 * adapter.
 */
package com.brinomex.audiocutter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultTrimAudioAdapter extends BaseAdapter {
    int iconResId = R.mipmap.ic_audio;
    ArrayList<String> fileNames;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater;

    ResultTrimAudio fragment;

    public ResultTrimAudioAdapter(ResultTrimAudio fragment, Context context, ArrayList<String> fileNames) {
        this.fragment = fragment;
        this.fileNames = fileNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row keeps its Holder in the view tag. The click listener is set again on every
     * bind, so a reused row reports its current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.result_row, null);
            holder = new Holder();

            holder.titleView = convertView.findViewById(R.id.result_text);
            holder.iconView = convertView.findViewById(R.id.result_image);
            holder.moreView = convertView.findViewById(R.id.result_more_options);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.titleView.setText(this.fileNames.get(position));
        holder.iconView.setImageResource(this.iconResId);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null fragment, the button does nothing.
                if(fragment!=null){
                    fragment.onContextPopupMenu(v,position);
                }

            }
        });
        return convertView;
    }

    public class Holder {
        TextView titleView;
        ImageView iconView;
        ImageView moreView;
    }
}
