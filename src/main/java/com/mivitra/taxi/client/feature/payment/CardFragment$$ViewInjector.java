/*
 * Binds CardFragment's card list and add button. Taps and long presses on the list are forwarded
 * with the row position, and add button clicks call onAddCardClick.
 */
package com.mivitra.taxi.client.feature.payment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class CardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CardFragment target, Object source) {
    View view;
    // The list view serves as a field and as the target of two listeners, so the description names
    // all three.
    view = finder.findRequiredView(source, R.id.lvCard, "field 'mListViewCard', method 'onCardClick', and method 'onCardLongClick'");
    target.mListViewCard = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is passed on; the fragment looks the card up in its adapter.
          target.onCardClick(p2);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The fragment's return value says whether the long press was consumed.
          return target.onCardLongClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.btnAddCard, "method 'onAddCardClick'");
    // DebouncingOnClickListener ignores a click that comes right after another.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddCardClick();
        }
      });
  }

  /**
   * Only the list field is cleared; the click button was never stored.
   */
  public static void reset(CardFragment target) {
    target.mListViewCard = null;
  }
}
