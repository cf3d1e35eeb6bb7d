/* Stand-in for QuickSideBar's OnQuickSideBarTouchListener: told which letter is under the finger and when touching starts/stops. */
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /** letter and its index in the bar; y is the letter's centre in the bar's coordinates. */
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}
