/*
 * Contract with two callbacks: one takes a scroll height, the other a view and its first visible
 * item.
 */
package at.ixronex.card360.parallax;

import android.view.View;

public interface ScrollTabHolder {

	void adjustScroll(int scrollHeight);

	void onScroll(View view, int firstVisibleItem);

}
