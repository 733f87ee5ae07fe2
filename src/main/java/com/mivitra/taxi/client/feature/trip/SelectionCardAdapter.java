/*
 * Shows saved credit cards as list rows with holder name, masked number, a brand icon and a radio
 * button marking one selected row. getView reuses recycled rows through a ViewHolder kept in the
 * row tag, so each view is looked up once per inflated row. The card type picks the icon, and
 * mSelectedIndex decides which row is checked; setSelectedIndex changes it and triggers a redraw.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import java.util.Locale;

public class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

    private Context mContext;
    /**
     * Starts at 0, so the first card shows as selected until setSelectedIndex is called.
     */
    private int mSelectedIndex = 0;

    public SelectionCardAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context, 0);
        mContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            holder = new ViewHolder();
            // The context is cast to Activity, so the adapter must be built with an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.card_selection_item, parent, false);
            holder.cbDefault = (RadioButton) row.findViewById(R.id.cbDefault);
            holder.tvCardHolder = (TextView) row.findViewById(R.id.tvCardHolder);
            holder.tvCardNumber = (TextView) row.findViewById(R.id.tvCardNumber);
            holder.imCardImage = (ImageView) row.findViewById(R.id.imCardImage);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        CreditCard card = getItem(position);
        Drawable drawable;
        int drawId = R.drawable.bt_visa;

        // Lower-casing with Locale.US keeps the match independent of the device language;
        // "MasterCard" becomes "mastercard" and picks bt_mastercard.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        switch (cardType) {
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
            default: // unknown types keep the Visa icon
                break;
        }
        drawable = mContext.getResources().getDrawable(drawId);
        holder.tvCardHolder.setText(card.getCardHolder());
        holder.imCardImage.setImageDrawable(drawable);
        holder.tvCardNumber.setText(card.getCardMask());
        // Both branches are needed because a recycled row may still carry the checked state from
        // the card it showed before.
        if (mSelectedIndex == position) {
            holder.cbDefault.setChecked(true);
        }
        else {
            holder.cbDefault.setChecked(false);
        }

        return row;
    }

    private final class ViewHolder {
        RadioButton cbDefault;
        TextView tvCardHolder;
        TextView tvCardNumber;
        ImageView imCardImage;
    }

    public void setSelectedIndex(int selected) {
        mSelectedIndex = selected;
        // Redraws every visible row so the old selection is unchecked and the new one checked.
        this.notifyDataSetChanged();
    }
}
