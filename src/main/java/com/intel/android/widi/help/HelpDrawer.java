/*
 * Sliding drawer that hosts the help page and keeps the rest of the screen in step with it. While
 * it is open, every option menu item but help is hidden, along with the bottom menu, and on close
 * they come back. The handle is collapsed to zero height and hidden when closed, and restored
 * before each opening. Close events go first to a listener set through setCloseListener, then to
 * the drawer's own cleanup. The menu fields are assigned from outside and skipped while null.
 */
package com.intel.android.widi.help;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.intel.android.widi.app.InlineUtil.Leg;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.control.BottomMenu;

public class HelpDrawer extends SlidingDrawer {

	public HelpDrawer(Context context, AttributeSet attrs) {
		// Only this constructor registers the scroll, close and open listeners; the listener
		// fields are already set here because field initializers run right after super returns.
		super(context, attrs);
		this.setOnDrawerScrollListener(mMySL);
		this.setOnDrawerCloseListener(mMyCL);
		this.setOnDrawerOpenListener(mMyOL);
	}

	public HelpDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static final String TAG = HelpDrawer.class.getSimpleName();
	
	public void setHelpTitle(String title)
	{
		TextView tv = (TextView)this.findViewById(R.id.help_title);
		if (tv != null) {
			tv.setText(title);
		}
	}
	
	@Override
	public void animateClose() {
		Leg.d(TAG, "animateClose()");
		super.animateClose();
	}

	@Override
	public void animateOpen() {
		Leg.d(TAG, "animateOpen()");
		// The close listener shrinks the handle to height 0 and hides it, so the handle is made
		// visible and sized to its content again before opening.
		View handle = this.getHandle();
		handle.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams ll = handle.getLayoutParams();
		ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		handle.setLayoutParams(ll);
	    super.animateOpen();
	}

	@Override
	public void close() {
		Leg.d(TAG, "close()");
		super.close();
	}

	public void showOptionMenuItems(boolean show)
	{
		Leg.d(TAG, String.format("showOptionMenuItems(%b)", show));
		Leg.d(TAG, String.format("mOptionMenu not null? %b)", mOptionMenu != null));
		if (mOptionMenu != null) {
			int size = mOptionMenu.size();
			for (int i = 0; i < size; i++) {
				MenuItem item = mOptionMenu.getItem(i);
				// The help item always stays visible; INVISIBLE keeps the bottom menu's space in
				// the layout.
				if (item.getItemId() != R.id.menu_item_help) {
					item.setVisible(show);
				}				
			}
		}
		if (mBottomMenu != null) {
			mBottomMenu.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public final MySL mMySL = new MySL();
	public final MyCL mMyCL = new MyCL();
	public final MyOL mMyOL = new MyOL();
	OnDrawerCloseListener mExternalCL;
	public Menu mOptionMenu;
	public BottomMenu mBottomMenu;
	
	public void setCloseListener(OnDrawerCloseListener cl)
	{
		mExternalCL = cl;
	}

	class MySL implements OnDrawerScrollListener {

		public void onScrollEnded() {
			Leg.d(TAG, "onScrollEnded()");
			Leg.d(TAG, String.format("is opened == %b", isOpened()));
		}

		public void onScrollStarted() {
			Leg.d(TAG, "onScrollStarted()");
		}
	}

	class MyCL implements OnDrawerCloseListener {

		public void onDrawerClosed() {
			Leg.d(TAG, "onDrawerClosed()");
			// The external listener runs before the handle collapses and the menu items reappear.
			if (mExternalCL != null) {
				mExternalCL.onDrawerClosed();
			}
			View handle = HelpDrawer.this.getHandle();
			ViewGroup.LayoutParams ll = handle.getLayoutParams();
			ll.height = 0;
			HelpDrawer.this.getHandle().setLayoutParams(ll);
			handle.setVisibility(View.GONE);
			handle.setVisibility(View.INVISIBLE);
			
			showOptionMenuItems(true);
		}
	}

	class MyOL implements OnDrawerOpenListener {

		public void onDrawerOpened() {
			Leg.d(TAG, "onDrawerOpened()");
			
			showOptionMenuItems(false);
		}
	}
}
