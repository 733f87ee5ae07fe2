/*
 * Binds ReceiptFragment's sectioned receipt list to lvReceipt and clears it on reset.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.selection.SectionListView;

public class ReceiptFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReceiptFragment target, Object source) {
    View view;
    // The cast fails unless the layout declares a SectionListView at this id.
    view = finder.findRequiredView(source, R.id.lvReceipt, "field 'mListViewReceipt'");
    target.mListViewReceipt = (SectionListView) view;
  }

  public static void reset(ReceiptFragment target) {
    target.mListViewReceipt = null;
  }
}
