package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Message;

/**
 * Chat rows: the passenger's messages on the right with their delivery state (2 sending, 1 sent,
 * 0 failed), the driver's on the left. Tapping a failed row sends it again.
 */
public class MessageAdapter extends ArrayAdapter<Message> {

    private Context mContext;

    /**
     * The context must be the MessagesActivity, which inflates the rows and resends failed ones.
     */
    public MessageAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        if (row == null) {
            holder = new ViewHolder();
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.message_item, parent, false);
            holder.mContainer = (LinearLayout) row.findViewById(R.id.llMessage);
            holder.mMessage = (TextView) row.findViewById(R.id.tvMessage);
            holder.mTime = (TextView) row.findViewById(R.id.tvTimeMessage);
            holder.mStatus = (TextView) row.findViewById(R.id.tvStatusMessage);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Message message = getItem(position);
        holder.mContainer.setGravity(message.isSender() ? Gravity.END : Gravity.START);
        holder.mMessage.setText(message.getMessage());
        holder.mTime.setText(message.getTime());

        // Only the passenger's own messages have a delivery state.
        holder.mStatus.setVisibility(message.isSender() ? View.VISIBLE : View.GONE);
        switch (message.getStatus()) {
            case 2:
                holder.mStatus.setText(R.string.message_sending);
                break;
            case 1:
                holder.mStatus.setText(R.string.message_sent);
                break;
            default:
                holder.mStatus.setText(R.string.message_failed);
                break;
        }

        if (message.isSender() && message.getStatus() == 0) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown as sending again until the ack or the next timeout changes it.
                    message.setStatus(2);
                    notifyDataSetChanged();
                    ((MessagesActivity) mContext).reSendMessage(message);
                }
            });
        } else {
            row.setOnClickListener(null);
            row.setClickable(false);
        }
        return row;
    }

    private class ViewHolder {
        private LinearLayout mContainer;
        private TextView mMessage;
        private TextView mTime;
        private TextView mStatus;
    }
}
