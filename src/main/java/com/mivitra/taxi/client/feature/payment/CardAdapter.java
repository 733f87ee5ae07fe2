/*
 * Shows the user's saved credit cards in a list, each row with the holder name, masked number, a
 * brand image and a radio button marking the default card. Tapping a radio button makes that card
 * the only default in the adapter, stores the choice in UserInfoDB, posts the card on the Otto bus
 * tagged ACTION_DEFAULT and redraws the list. The context must be an Activity because rows are
 * inflated with its layout inflater.
 */
package com.mivitra.taxi.client.feature.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.squareup.otto.Bus;

import java.util.Locale;

public class CardAdapter extends ArrayAdapter<CreditCard> {

	private Context mContext;
	private Bus mBus;

	public CardAdapter(Context context, Bus mBus) {
		super(context, 0);
		this.mBus = mBus;
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		// A new row gets a ViewHolder stored as its tag; a recycled row returns its existing
		// holder, so view lookups happen once per row.
		if (row == null) {
				holder = new ViewHolder();
				row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.card_item, parent, false);
				holder.cbDefault = (RadioButton) row.findViewById(R.id.cbDefault);
				holder.tvCardHolder = (TextView) row.findViewById(R.id.tvCardHolder);
				holder.tvCardNumber = (TextView) row.findViewById(R.id.tvCardNumber);
				holder.imCardImage = (ImageView) row.findViewById(R.id.imCardImage);
				row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final CreditCard card = getItem(position);
		// Types are lower-cased with Locale.US so the match does not depend on the device locale;
		// a type matching no case keeps the Visa image.
		int drawId = R.drawable.bt_visa;
		String type = card.getCardType().toLowerCase(Locale.US);
		switch (type) {
			case "visa":
				drawId = R.drawable.bt_visa;
				break;
			case "mastercard":
				drawId = R.drawable.bt_mastercard;
				break;
			case "american express":
				drawId = R.drawable.bt_amex;
				break;
			case "discover":
				drawId = R.drawable.bt_discover;
				break;
			case "jcb":
				drawId = R.drawable.bt_jcb;
				break;
			case "diners club":
				drawId = R.drawable.bt_diners;
				break;
		}
		Drawable drawable = mContext.getResources().getDrawable(drawId);
		holder.tvCardHolder.setText(card.getCardHolder());
		holder.imCardImage.setImageDrawable(drawable);
		holder.tvCardNumber.setText(card.getCardMask());

		if (getItem(position).isDefault()) {
			holder.cbDefault.setChecked(true);
		} else {
			holder.cbDefault.setChecked(false);
		}

		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so the captured position matches the card now shown.
		holder.cbDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped position is set default, saved by its local token and posted;
				// every other card is just cleared in memory.
				for (int i=0;i<getCount();i++) {
					if (i == position) {
						CreditCard item = getItem(i);
						item.setDefault(true);
						UserInfoDB.getInstance(mContext).
								updateCreditCardDefault(item.getLocalToken());

						item.setAction(CreditCard.ACTION_DEFAULT);
						mBus.post(item);
					} else {
						getItem(i).setDefault(false);
					}
				}
				// Invalidating makes the list rebind all rows, so each radio button reflects the
				// new default.
				notifyDataSetInvalidated();
			}
		});
		return row;
	}

	private final class ViewHolder {
		RadioButton cbDefault;
		TextView tvCardHolder;
		TextView tvCardNumber;
		ImageView imCardImage;
	}
}
