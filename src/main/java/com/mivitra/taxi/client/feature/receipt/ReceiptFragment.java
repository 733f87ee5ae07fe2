package com.mivitra.taxi.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.selection.SectionListView;
import com.mivitra.taxi.client.core.selection.SelectionAdapter;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The passenger's receipts grouped by completion date, loaded from the server in pages of limit
 * (20). A row opens its ReceiptDetailActivity.
 */
public class ReceiptFragment extends PsgFragment implements AbsListView.OnScrollListener {
    final int limit = 20;
    /**
     * Ticket status sent with each request; 0 asks for tickets of every status.
     */
    final int status = 0;

    @InjectView(R.id.lvReceipt)
    SectionListView mListViewReceipt;
    private ReceiptAdapter mReceiptAdapter;
    private SelectionAdapter mSelectionAdapter;
    private boolean isProgressLoad;
    private int start = 0;
    /**
     * Receipts received from the server; receipts pushed by UpdateReceiptEvent are not counted.
     */
    private int loaded = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_receipt);
        initAdapter();
        getListReceipt();
    }

    private void initAdapter() {
        mReceiptAdapter = new ReceiptAdapter(getActivity());
        mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mReceiptAdapter);
        mSelectionAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
        mListViewReceipt.setOnScrollListener(this);
        mListViewReceipt.setOnItemClickListener(mSelectionAdapter);
        mListViewReceipt.setAdapter(mSelectionAdapter);
    }

    private void getListReceipt() {
        HashMap<String, String> ids = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject obj = ServiceUtil.getJSONGetListReceipt(start, ids.get("userId"), ids.get("fleetId"), status, limit);
        callSocket(new RequestEvent(obj, "listTicketsByUserAndStatus", this));
    }

    @Override
    public void onSocketResponse(String url, Object data) {
        if (url.equals("listTicketsByUserAndStatus")) {
            // The reply is a JSON array of tickets whose keys match Receipt's fields.
            final List<Receipt> receipts = new Gson().fromJson(data.toString(), new TypeToken<List<Receipt>>() {}.getType());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaded += receipts.size();
                    mReceiptAdapter.addAll(receipts);
                    mSelectionAdapter.notifyDataSetChanged();
                    isProgressLoad = false;
                }
            });
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // A failed page is asked for again on the next scroll to the end.
        if (isProgressLoad) {
            start -= limit;
        }
        isProgressLoad = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is asked for when the last row shows and every earlier page was full.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isProgressLoad && loaded == start + limit) {
            start += limit;
            isProgressLoad = true;
            getListReceipt();
        }
        if (mSelectionAdapter != null) {
            mSelectionAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
        }
    }

    /**
     * A receipt just issued for a finished booking goes on top of the list.
     */
    @Subscribe
    public void onUpdateReceipt(UpdateReceiptEvent event) {
        mReceiptAdapter.insert(event.getReceipt(), 0);
        mSelectionAdapter.notifyDataSetChanged();
    }

    private void OnItemClick(int position) {
        Intent intent = new Intent(getActivity(), ReceiptDetailActivity.class);
        intent.putExtra("receipt", mReceiptAdapter.getItem(position));
        startActivity(intent);
    }
}
