/*
 * Binds each RecordsListViewItem in the given list to a records_list_row view, filling its name,
 * date and duration texts. The row's play button is routed to the static RecordsWindow.playerClick
 * with that row's position, so playback is handled outside this adapter.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class RecordsListViewAdapter extends ArrayAdapter<RecordsListViewItem> {

    private final Context context;
    private final List<RecordsListViewItem> recordsList;

    public RecordsListViewAdapter(Context c, List<RecordsListViewItem> values) {
        super(c, R.layout.records_list_row, values);
        this.recordsList = values;
        this.context = c;
    }

    /**
     * Holds one row's views and its position; a new one is built for each row and stored as the
     * row's tag.
     */
    static class ViewHolder {
        protected int position;
        protected TextView recordName;
        protected TextView recordDate;
        protected TextView recordDuration;
        protected ImageButton playButton;
        protected ImageView recordIcon;
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
     */
    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call without a parent, so convertView is not reused and
        // every row gets a fresh holder.
        View rowView = inflater.inflate(R.layout.records_list_row, null);

        // Creating a Holder Instance for row items
        ViewHolder holder = new ViewHolder();
        holder.position = position;

        // Record Name
        holder.recordName = rowView.findViewById(R.id.item_title);
        // position indexes recordsList, the same list that is passed to the ArrayAdapter
        // constructor.
        holder.recordName.setText(recordsList.get(position).getName());

        // Record Date
        holder.recordDate = rowView.findViewById(R.id.item_date);
        holder.recordDate.setText(recordsList.get(position).getDate());

        // Record Duration
        holder.recordDuration = rowView.findViewById(R.id.item_duration);
        holder.recordDuration.setText(recordsList.get(position).getDuration());

        // Play/Pause Button
        holder.playButton = rowView.findViewById(R.id.item_play);
        // Unfocusable so that the ListView row itself can still receive item clicks.
        holder.playButton.setFocusable(false);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Passes the row position and the pressed button to RecordsWindow; an
                    // IOException from it is only printed.
                    RecordsWindow.playerClick(position, view);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Record Logo
        holder.recordIcon = rowView.findViewById(R.id.item_logo);

        rowView.setTag(holder);
        return rowView;
    }

}
