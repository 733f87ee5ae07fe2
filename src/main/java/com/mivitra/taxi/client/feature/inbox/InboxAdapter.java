/*
 * Turns each Inbox item into a row of title, date and content. Recycled rows are reused through a
 * ViewHolder kept in the row's tag, so the three TextViews are looked up once per inflated row.
 * The title typeface is set again on every bind, so a recycled row never keeps the bold of an
 * earlier unread message.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.util.DateUtil;

/**
 * Inbox rows: title (bold while unread), date and content.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

	private Context mContext;

	public InboxAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			// The context given to the constructor must be an Activity, because the cast here
			// fails with any other kind of context.
			row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.inbox_item, parent, false);
			holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
			holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) row.findViewById(R.id.tvContent);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Inbox inbox = getItem(position);
		holder.tvTitle.setText(inbox.getTitle());
		holder.tvTitle.setTypeface(null, inbox.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		holder.tvDate.setText(DateUtil.formatDateInBox(inbox.getCreatedDate()));
		holder.tvContent.setText(inbox.getContent());
		return row;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
		TextView tvContent;
	}
}
