/*
 * Shows FAQ entries in a ListView using the platform's two-line list row, text1 for the question
 * and text2 for the answer. getView reuses a row the list hands back and inflates a new one only
 * when none is given.
 */
package tv3.jadval.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv3.jadval.model.faq_model;

/**
 * One row per FAQ entry: the question above its answer.
 */
public class FaqAdapter extends ArrayAdapter<faq_model> {

    public FaqAdapter(ArrayList<faq_model> data, Context context) {
        // The layout id passed to super goes unused, because the overridden getView inflates the
        // same row itself.
        super(context, android.R.layout.simple_list_item_2, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row at every scroll position; inflating with
        // attachToRoot false leaves adding the row to the list.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        faq_model item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getQuestion());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getAnswer());
        return convertView;
    }
}
