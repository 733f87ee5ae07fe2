/*
 * Shows the cards stored in UserInfoDB and handles deletes. A confirmed long press sends
 * deleteListCreditToken. On the UI thread the reply removes the card from the list, updates the
 * database with the new top card, posts the card with ACTION_DELETE on mBus and reloads.
 * mDeletedCard carries the card from the request to its reply, so only one delete should be in
 * flight at a time.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The saved cards. The radio button picks the default (CardAdapter), a row opens the card for
 * editing, a long press deletes it, and the add button opens an empty CardEditActivity.
 */
public class CardFragment extends PsgFragment {

    @InjectView(R.id.lvCard)
    ListView mListViewCard;

    private CardAdapter mCardAdapter;
    /**
     * deleteCard sets it, and the reply handler reads it back.
     */
    private CreditCard mDeletedCard;

    @Override
    protected int getLayoutResource() {
        return R.layout.card_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_card_manager);
        mCardAdapter = new CardAdapter(getActivity(), mBus);
        mListViewCard.setAdapter(mCardAdapter);
    }

    /**
     * Reloaded on every return, so cards added or edited in CardEditActivity show.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCards();
    }

    private void loadCards() {
        // Clearing first keeps rows from doubling on each reload.
        mCardAdapter.clear();
        mCardAdapter.addAll(UserInfoDB.getInstance(getActivity()).getCreditCards());
    }

    @OnClick(R.id.btnAddCard)
    void onAddCardClick() {
        startActivity(new Intent(getActivity(), CardEditActivity.class));
    }

    @OnItemClick(R.id.lvCard)
    void onCardClick(int position) {
        Intent intent = new Intent(getActivity(), CardEditActivity.class);
        // The card goes as a Serializable extra; CardEditActivity reads it back under CARD and
        // switches to edit mode.
        intent.putExtra(CardEditActivity.CARD, mCardAdapter.getItem(position));
        startActivity(intent);
    }

    @OnItemLongClick(R.id.lvCard)
    boolean onCardLongClick(int position) {
        final CreditCard card = mCardAdapter.getItem(position);
        // The confirm message fills in the card's mask.
        Messages.getBuilder(getActivity())
                .setMessage(getString(R.string.confirm_delete_card, card.getCardMask()))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(card);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
        // true consumes the press, so no regular item click follows it.
        return true;
    }

    private void deleteCard(CreditCard card) {
        mDeletedCard = card;
        Messages.showProgress(getActivity());
        JSONArray localTokens = new JSONArray();
        // The request takes a list of tokens; here it holds just this one card.
        localTokens.put(card.getLocalToken());
        callSocket(new RequestEvent(ServiceUtil.getJSONDeleteCard(localTokens), "deleteListCreditToken", this));
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        if (action.equals("deleteListCreditToken")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Messages.closeMessage();
                    if (((JSONObject) data).optInt("returnCode") == 200) {
                        // The card is removed before topLocalToken is read, so it cannot be chosen
                        // as the new top card.
                        mCardAdapter.remove(mDeletedCard);
                        // A deleted default hands the default on to the first remaining card.
                        String topLocalToken = mCardAdapter.isEmpty() ? null : mCardAdapter.getItem(0).getLocalToken();
                        // Deleting the first of cards A, B and C leaves B at position 0, so B's
                        // token is passed. Deleting the only card passes null.
                        UserInfoDB.getInstance(getActivity()).deleteCreditCard(mDeletedCard, topLocalToken);
                        mDeletedCard.setAction(CreditCard.ACTION_DELETE);
                        mBus.post(mDeletedCard);
                        // The reload reads UserInfoDB, so the list shows the default as the
                        // database now records it.
                        loadCards();
                    } else {
                        // On failure the card stays in both the list and the database.
                        Messages.showToast(getActivity(), R.string.delete_card_fail, false);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestNetworkError() {
        // Closes the delete progress dialog before the parent handles the error.
        Messages.closeMessage();
        super.onRequestNetworkError();
    }
}
