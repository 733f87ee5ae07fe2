/*
 * Binds ReceiptDetailActivity's scroll arrow image and attaches click handlers. The scroll title
 * and its row both call onScroll, the paid label calls onStatusClick and the subtotal row calls
 * onSubTotalClick.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class ReceiptDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReceiptDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivScrollReceipt, "field 'ivScrollReceipt'");
    target.ivScrollReceipt = (ImageView) view;
    // Two ids share onScroll, so a tap on the title or on the surrounding row has the same effect.
    view = finder.findRequiredView(source, R.id.tvTitleScrollReceipt, "method 'onScroll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onScroll();
        }
      });
    view = finder.findRequiredView(source, R.id.llScrollReceipt, "method 'onScroll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onScroll();
        }
      });
    // These click targets are not kept as fields, which is why reset clears only ivScrollReceipt.
    view = finder.findRequiredView(source, R.id.tvPaidReceiptDetail, "method 'onStatusClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStatusClick();
        }
      });
    // Each listener is debounced on its own, so taps on different views are not blocked by one
    // another.
    view = finder.findRequiredView(source, R.id.rlSubTotal, "method 'onSubTotalClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSubTotalClick();
        }
      });
  }

  /**
   * Only the arrow image was stored, so it is the only field cleared.
   */
  public static void reset(ReceiptDetailActivity target) {
    target.ivScrollReceipt = null;
  }
}
