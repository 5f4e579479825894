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

    public ChatAppMsgViewHolder(View itemView) {
        super(itemView);
        leftMsgLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_msg_layout);
        rightMsgLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_msg_layout);
        leftMsgTextView = (TextView) itemView.findViewById(R.id.chat_left_msg_text_view);
        rightMsgTextView = (TextView) itemView.findViewById(R.id.chat_right_msg_text_view);
    }
}
