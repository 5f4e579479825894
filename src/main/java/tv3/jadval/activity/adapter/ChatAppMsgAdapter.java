/*
 * Shows a list of chat messages in a RecyclerView, where each row holds both a left and a right
 * bubble. Binding makes exactly one bubble visible based on the message type string. The list
 * passed to the constructor is kept by reference, so later changes to it appear here.
 */
package tv3.jadval.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv3.jadval.R;

public class ChatAppMsgAdapter extends RecyclerView.Adapter<ChatAppMsgViewHolder> {

    private List<ChatAppMsgDTO> msgDtoList = null;
    private Context context;
    Typeface typeface;

    public ChatAppMsgAdapter(List<ChatAppMsgDTO> msgDtoList, Context context) {
        this.msgDtoList = msgDtoList;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ChatAppMsgViewHolder viewHolder, int position) {
        ChatAppMsgDTO msgDto = msgDtoList.get(position);
        // A new typeface is created from the asset file on every bind and applied to both text
        // views, so either bubble can be shown with it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/lalezar.otf");
        viewHolder.rightMsgTextView.setTypeface(typeface);
        viewHolder.leftMsgTextView.setTypeface(typeface);
        // If the type matches neither string, neither layout is touched and a recycled holder
        // keeps what it showed before.
        if ("MSG_TYPE_RECEIVED".equals(msgDto.getMsgType())) {// If received message show in left.
            viewHolder.leftMsgLayout.setVisibility(View.VISIBLE);
            viewHolder.leftMsgTextView.setText(msgDto.getMsgContent());
            viewHolder.rightMsgLayout.setVisibility(View.GONE);
        } else if ("MSG_TYPE_SENT".equals(msgDto.getMsgType())) {// If sent message show in right.
            viewHolder.rightMsgLayout.setVisibility(View.VISIBLE);
            viewHolder.rightMsgTextView.setText(msgDto.getMsgContent());
            viewHolder.leftMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public ChatAppMsgViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View chatAppMsgView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_chat_app_item_view, viewGroup, false);
        ChatAppMsgViewHolder viewHolder = new ChatAppMsgViewHolder(chatAppMsgView);

        return viewHolder;
    }

    @Override
    public int getItemCount() {

        // A null list is replaced by an empty one here, so the count is 0 and later calls use that
        // list.
        if (this.msgDtoList == null)
            this.msgDtoList = new ArrayList<ChatAppMsgDTO>();

        return this.msgDtoList.size();
    }

}
