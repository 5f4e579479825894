/*
 * Holds one chat row's two bubble layouts and their text views, looked up once when the holder is
 * made, so binding a recycled row needs no further findViewById. Both the left and right sides
 * exist in every row.
 */
package tv3.jadval.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv3.jadval.R;

public class ChatAppMsgViewHolder extends RecyclerView.ViewHolder {
    LinearLayout leftMsgLayout;
    LinearLayout rightMsgLayout;
    TextView leftMsgTextView;
    TextView rightMsgTextView;

    /**
     * findViewById returns null for an id the inflated row lacks, so the row layout must contain
     * all four ids.
     */
    public ChatAppMsgViewHolder(View itemView) {
        super(itemView);
        leftMsgLayout = itemView.findViewById(R.id.chat_left_msg_layout);
        rightMsgLayout = itemView.findViewById(R.id.chat_right_msg_layout);
        leftMsgTextView = itemView.findViewById(R.id.chat_left_msg_text_view);
        rightMsgTextView = itemView.findViewById(R.id.chat_right_msg_text_view);
    }
}
