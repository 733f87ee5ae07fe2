/*
 * Fills list rows from Receipt items, showing each one's book id, completion time, total in its
 * own currency, and payment status. getView inflates a row only when no recycled view is offered.
 * It keeps the row's TextViews in a ViewHolder stored as the view's tag, so a recycled row is
 * refilled without further lookups.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.core.util.NumberUtil;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {

	private Context mContext;

	/**
	 * Resource id 0 is passed because getView inflates its own layout. The context must be an
	 * Activity, since getView casts it to get the inflater.
	 */
	public ReceiptAdapter(Context context) {
		super(context, 0);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		View view = convertView;

		// Only a fresh row builds a holder and tags it; a recycled row reuses the holder set when
		// it was first inflated.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.receipt_item, parent, false);
			mViewHolder.mBookId = (TextView) view
					.findViewById(R.id.tvBookIdReceipt);
			mViewHolder.mTimeComplete = (TextView) view
					.findViewById(R.id.tvTimeReceipt);
			mViewHolder.mTotal = (TextView) view
					.findViewById(R.id.tvTotalReceipt);
			mViewHolder.mStatus = (TextView) view
					.findViewById(R.id.tvStatusReceipt);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		Receipt mReceipt = getItem(position);

		mViewHolder.mBookId.setText(mReceipt.getBookId());
		mViewHolder.mTimeComplete.setText(DateUtil.formatDateGetTime(mReceipt.getCompletedTime()));
		// Each total is formatted with its own receipt's currency code, so rows in different
		// currencies show side by side correctly.
		mViewHolder.mTotal.setText(NumberUtil.roundNumber(mReceipt.getCurrencyISO(), mReceipt.getTotal()));
		mViewHolder.mStatus.setText(mReceipt.getPaiByString());

		return view;
	} 

	private class ViewHolder {
		private TextView mBookId, mTimeComplete, mTotal, mStatus;

	}

}
