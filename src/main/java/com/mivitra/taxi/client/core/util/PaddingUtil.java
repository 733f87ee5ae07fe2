/*
 * Picks a pixel padding from dimension resources by item count: fewer than 2 gives pad_120,
 * exactly 2 gives pad_80, more gives pad_35.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.mivitra.taxi.R;

public class PaddingUtil {

    public static int paddingRadio(Context mContext, int size) {
        int pading = 0;
        Resources res = mContext.getResources();
        if (size < 2) {
            pading = res.getDimensionPixelSize(R.dimen.pad_120);
        } else {
            if (size == 2) {
                pading = res.getDimensionPixelSize(R.dimen.pad_80);
            } else {
                pading = res.getDimensionPixelSize(R.dimen.pad_35);
            }
        }
        return pading;
    }
}
