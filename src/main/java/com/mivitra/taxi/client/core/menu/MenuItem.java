/*
 * Pairs a menu entry id with two int values for its title and icon, stored as given; the constants
 * from PROFILE to EXIT supply ids 0 through 8.
 */
package com.mivitra.taxi.client.core.menu;

public class MenuItem {

    public static final int PROFILE     = 0;
    public static final int CARD        = 1;
    public static final int N_BOOK      = 2;
    public static final int M_BOOK      = 3;
    public static final int RECEIPT     = 4;
    public static final int REFER       = 5;
    public static final int INBOX       = 6;
    public static final int ABOUT       = 7;
    public static final int EXIT        = 8;

    private int mTitle;

    private int mDrawableIcon;

    private int mId;

    /**
     * Arguments come in the order id, title, icon, and nothing checks that id is one of the
     * constants above.
     */
    public MenuItem(int id, int title, int drawableIcon) {
        mTitle = title;
        mDrawableIcon = drawableIcon;
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    public int getIcon() {
        return mDrawableIcon;
    }

    public int getTitle() {
        return mTitle;
    }
}
