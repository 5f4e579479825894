/*
 * Shows a grid or list of level tiles, each with an image chosen from the level's open state and
 * img value and a 1-based number. A row click goes from the holder to a single static listener
 * that setOnItemClickListener stores for every adapter instance, so it must be set before any row
 * is clicked. addItem and deleteItem change the held list and notify only the affected position.
 */
package tv3.jadval.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv3.jadval.R;
import tv3.jadval.model.LevelObject;

public class LevelViewAdapter extends RecyclerView.Adapter<LevelViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private Context context;
    private Typeface typeface;
    /**
     * Static, so the listener set most recently by any instance handles clicks from all holders.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        ImageView img;
        TextView dateTime;
        TextView number;


        public DataObjectHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.level_img);
            number = itemView.findViewById(R.id.level_id);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current position in the list along with the clicked view.
            myClickListener.onItemClick(getPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        LevelViewAdapter.myClickListener = myClickListener;
    }

    private ArrayList<LevelObject> mDataset;

    /**
     * The list is kept by reference, so changes made elsewhere need a matching notify call.
     */
    public LevelViewAdapter(ArrayList<LevelObject> myDataset, Context c) {
        mDataset = myDataset;
        context = c;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.level_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        Log.e("pri", mDataset.get(position).getprice());
        // For an open level the drawable is loaded only when img is "open", else the image is
        // cleared. For a closed level, "1" picks cp and anything else picks close. getImg must
        // not be null here.
        if (mDataset.get(position).isopen()){
            if (mDataset.get(position).getImg().equals("open"))
                Picasso.get().load(R.drawable.open).fit().into(holder.img);
            else {
                // Cancelling first stops an earlier Picasso load, started for another level that
                // used this recycled view, from filling the image after it is cleared.
                Picasso.get().cancelRequest(holder.img);
                holder.img.setImageDrawable(null);
            }
        } else {
            if (mDataset.get(position).getImg().equals("1")){
                Picasso.get().load(R.drawable.cp).fit().into(holder.img);
            } else {
                Picasso.get().load(R.drawable.close).fit().into(holder.img);
            }
        }

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/lalezar.otf");
        holder.number.setTypeface(typeface);
        // Shows the 1-based position, not a value from the level, so position 0 displays "1".
        holder.number.setText((position + 1) + "");
    }

    /**
     * index must be in 0..size; only that row is reported as inserted.
     */
    public void addItem(LevelObject dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must be in 0..size-1, and later rows shift up by one.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
