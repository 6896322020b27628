/*
 * Renders a flat string list as rows of six consecutive values, recycling row views through
 * ViewHolder. The row count is the list size divided by six with integer division, so 14 strings
 * give 2 rows and the last two strings are never shown.
 */
package com.elrilin.screenongreetersoundboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.text.ObfuscatedStrings;

import com.elrilin.freetennisbettingtips.R;

import java.util.ArrayList;
import java.util.List;

public class TipsAdapter extends BaseAdapter {

    private Context context;
    private List<String> tips;

    public TipsAdapter(Context context, ArrayList<String> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size() / 6;
    }

    @Override
    public Object getItem(int i) {
        // Neither an item object nor a stable id is provided, so a row's position is its only
        // identity.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its six views in the tag. A recycled row
        // reuses the cached views.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.custom_listitem, viewGroup, false);
            holder.match = view.findViewById(R.id.macTextView);
            holder.date = view.findViewById(R.id.tarihTextView);
            holder.odds = view.findViewById(R.id.oranTextView);
            holder.prediction = view.findViewById(R.id.tahminTextView);
            holder.tournament = view.findViewById(R.id.turnuvaTextView);
            holder.status = view.findViewById(R.id.durumView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each tip occupies six consecutive entries in the list
        holder.date.setText(tips.get(position * 6));
        // Row 2, for example, reads indices 12 through 17.
        holder.tournament.setText(tips.get(position * 6 + 1));
        holder.match.setText(tips.get(position * 6 + 2));
        holder.prediction.setText(tips.get(position * 6 + 3));
        holder.odds.setText(tips.get(position * 6 + 4));
        String status = tips.get(position * 6 + 5);

        // Status is compared, ignoring case, against two decoded values: one gives kirmizi and the
        // other yesil. Any other value, including an empty string, gives mavi.
        if (status.equalsIgnoreCase(ObfuscatedStrings.decodeString(-7641201241638671771L))) {
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.kirmizi));
        } else if (status.equalsIgnoreCase(ObfuscatedStrings.decodeString(-7641201250228606363L))) {
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.yesil));
        } else {
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.mavi));
        }

        return view;
    }

    public static class ViewHolder {
        TextView date;
        TextView tournament;
        TextView match;
        TextView prediction;
        TextView odds;
        TextView status;
    }
}
