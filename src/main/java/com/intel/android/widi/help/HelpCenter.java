/*
 * Drives the in-app help drawer. It keeps a stack of help triggers parsed from a locale-specific
 * manifest. The trigger on top decides the summary shown on the help menu item and the bottom
 * menu, the page loaded into the drawer's WebView, and the topic the page is told to show. init
 * must run after construction and before the drawer opens, because it resolves the help root path
 * and fills the screen and event trigger maps. Screen changes swap the screen trigger on the
 * stack, drawer closes drop the two button topics, and each change flows through applyTrigger into
 * updateOptionMenu, which can start a notify animation tracked for cancelling.
 */
package com.intel.android.widi.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.TextView;

import com.intel.android.widi.app.InlineUtil.Leg;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.control.BottomMenu;
import com.intel.android.widi.app.fragment.FragBase.FragType;
import com.intel.android.widi.help.trigger.EventTrigger;
import com.intel.android.widi.help.trigger.ScreenTrigger;
import com.intel.android.widi.help.trigger.TriggerBase;
import com.intel.android.widi.help.trigger.TriggerBase.EventType;
import com.intel.android.widi.help.trigger.TriggerBase.TriggerType;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.WeakHashMap;

public class HelpCenter {
	
	//for debug only
	public static final String TAG = HelpCenter.class.getSimpleName();

	Activity mActivity;
	
	// Web control members
	LocaleUtil mLocaleUtil;
	WebView mWebView;
	JsBinder mJsBinder;
	ManifestParser mManifestParser;

	// Top & Bottom Menu Members
	private String mHelpSummary = "";
	MenuItem mHelpMenuItem;
	ViewGroup mBottomMenuLayout;
	BottomMenu mBottomMenu;
	View mHelpTitleLayout;
	TextView mHelpTitleTextView;
	HelpDrawer mSlidingDrawer;
	Menu mOptionMenu;

	// On close, stops running animations and drops button-triggered help topics
	private DrawerCL mDrawerCL = new DrawerCL();
	
	class DrawerCL implements OnDrawerCloseListener {

		@Override
		public void onDrawerClosed() {
			Leg.d(TAG, "onDrawerClosed()");
			clearAllAnimations();
			TriggerBase topTrigger = peekStack();
			if (topTrigger != null) {
				// Only the two button topics are dropped; any other trigger on top stays, so its
				// help remains after the drawer closes, and applyTrigger(true) rewrites the menu
				// text right away.
				if (topTrigger.equals(mEventTriggerMap.get(EventType.BTN_WHAT_IS_WIDI))) {
					popStack(TriggerType.EVENT);
					applyTrigger(true);
				} else if (topTrigger.equals(mEventTriggerMap.get(EventType.BTN_HELP_ME_GET_STARTED))) {
					popStack(TriggerType.EVENT);
					applyTrigger(true);
				}
			}
		}
	}

	// help trigger stack and the running menu item animations
	Stack<TriggerBase> mTriggerStack = new Stack<TriggerBase>();
	/**
	 * Views map to their running animation, and this map is also the lock guarding both maps; the
	 * reverse map holds animations as weak keys, so ended animations can drop out of it.
	 */
	Map<View, Animation> mView2Animation = new HashMap<View, Animation>();
	Map<Animation, View> mAnimation2View = new WeakHashMap<Animation, View>();
	
	Animation.AnimationListener mMyAL = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
			Leg.i(false, TAG, "onAnimationStart");
		}

		public void onAnimationRepeat(Animation animation) {
			Leg.i(false, TAG, "onAnimationRepeat");
		}

		public void onAnimationEnd(Animation animation) {
			Leg.i(false, TAG, "onAnimationEnd");
			synchronized (mView2Animation) {
				// Finds the view through the reverse map so the finished animation no longer
				// counts as running and clearAllAnimations will not touch it.
				mView2Animation.remove(mAnimation2View.get(animation));
			}
		}
	};

	/**
	 * Filled by init: screen triggers keyed by the fragment they belong to, event triggers by
	 * event type; a later trigger with the same key replaces an earlier one.
	 */
	HashMap<FragType, TriggerBase> mScreenTriggerMap;
	HashMap<EventType, TriggerBase> mEventTriggerMap;

	public HelpCenter(Activity activity)
	{
		mActivity = activity;
		// Order matters: mLocaleUtil and mJsBinder must exist before initWebView, which binds the
		// JS bridge with both; the Handler is tied to the calling thread's looper.
		mLocaleUtil = new LocaleUtil(mActivity);
		mSlidingDrawer = (HelpDrawer)mActivity.findViewById(R.id.help_drawer);
		mWebView = (WebView) mSlidingDrawer.findViewById(R.id.webview);
		mJsBinder = new JsBinder(new Handler());
		mSlidingDrawer.setCloseListener(mDrawerCL);

		initWebView(mWebView);
		mBottomMenu = (BottomMenu) mActivity.findViewById(R.id.bottom_menu_layout);
		// Same view as mBottomMenu, kept as a ViewGroup so it can be the parent for inflating the
		// title layout without attaching it.
		mBottomMenuLayout = (ViewGroup) mActivity.findViewById(R.id.bottom_menu_layout);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mHelpTitleLayout = inflater.inflate(R.layout.ctrl_help_title, mBottomMenuLayout, false);
		mHelpTitleTextView = (TextView)mHelpTitleLayout.findViewById(R.id.help_title);

		mManifestParser = new ManifestParser(mActivity, this);
		mScreenTriggerMap = new HashMap<FragType, TriggerBase>();
		mEventTriggerMap = new HashMap<EventType, TriggerBase>();
	}

	public boolean init()
	{
		boolean ret = false;
		// Sets mHelpRootPath, which every later page load is built on, and mIsInternal.
		mLocaleUtil.findCurrentLocalePath("help");
		// pages from outside the app's own assets may be anyone's, so they get no bridge
		if (!mLocaleUtil.mIsInternal) {
			mJsBinder.unbind();
		}
		Leg.d(true, TAG, String.format("isInternal: %b, helpRoot: %s, localeName: %s", mLocaleUtil.mIsInternal, mLocaleUtil.mHelpRootPath, mLocaleUtil.mLocaleName));

		mManifestParser.parseHelpManifest(mLocaleUtil, "manifest.xml");
		List<TriggerBase> triggerList = mManifestParser.getTriggerList();
		if (triggerList != null) {
			int count = triggerList.size();
			// Walks backwards so removing an entry does not shift the indices still to visit.
			for (int i = count - 1; i >= 0; i--) {
				if (triggerList.get(i) == null) {
					triggerList.remove(i);
				}
			}
			for (TriggerBase tg : triggerList) {
				if (tg != null) {
					if (tg.getType() == TriggerType.SCREEN) {
						// Subtype strings with no known FragType or EventType are skipped.
						FragType fragType = ScreenTrigger.sSubType2FragType.get(tg.getSubType());
						if (fragType != null) {
							Leg.i(TAG, String.format("inserting SCREEN: subtype: %s, fragtype: %s", 
									tg.getSubType(), fragType));
							mScreenTriggerMap.put(fragType, tg);
						}
					} else if (tg.getType() == TriggerType.EVENT) {
						EventType eventType = EventTrigger.sEventTopic2EventType.get(tg.getSubType());
						if (eventType != null) {
							Leg.i(TAG, String.format("inserting EVENT: subtype: %s, eventtype: %s", 
									tg.getSubType(), eventType));
							mEventTriggerMap.put(eventType, tg);
						}
					}
				}
			}
			// Returns false only when the parser gives no list at all; an empty list still counts
			// as success.
			ret = true;
		}

		return ret;
	}
	
	public void onActivityResume()
	{
		if (mSlidingDrawer.isOpened()) {
			closeDrawer();
		} else {
			// When the drawer is already closed, its own close listener runs directly, so the same
			// cleanup happens: the handle is hidden, the other menu items are shown, animations
			// are cleared and button topics are dropped.
			mSlidingDrawer.mMyCL.onDrawerClosed();
		}
	}
	
	public void onActivityPause()
	{
		closeDrawer();
	}

    public void resume(int widiState) {
    	// Passes the current state as both the old and the new state.
    	onWidiStateChanged(widiState, widiState);
    }
	
	public void openDrawer()
	{
		// Hides every option item but help, and the bottom menu, while the drawer is shown.
		mSlidingDrawer.showOptionMenuItems(false);
		mSlidingDrawer.animateToggle();
		
		TriggerBase topTrigger = peekStack();
		if (topTrigger != null) {
			loadHelpUrl(mLocaleUtil, topTrigger.getHelp().getPage());
		} else {
			String defaultPage = null;
			Bundle bundle = mManifestParser.getDefaultAttributes();
			if (bundle != null) {
				defaultPage = bundle.getString("page");
			}
			if (defaultPage == null) {
				defaultPage = "help.html";
			}
			loadHelpUrl(mLocaleUtil, defaultPage);
		} 
	}
	
	public void closeDrawer()
	{
		if (mSlidingDrawer.isOpened()) {
			// The page's closed() function is called before the close animation starts; nothing
			// happens if the drawer is already shut.
			mJsBinder.invokeJs("closed");
			mSlidingDrawer.animateClose();
		}
	}
	
	public boolean isDrawerOpened()
	{
		return mSlidingDrawer.isOpened();
	}
	
	public void onWidiStateChanged(int oldState, int newState)
	{
		
	}
	
	// The shown screen's trigger takes the place of the screen trigger before it
	public void onScreenChanged(FragType fragType)
	{
		popStack(TriggerType.SCREEN);
		// A screen without a trigger leaves no screen trigger on the stack, so an event trigger or
		// nothing is shown; applyTrigger(false) defers the menu update by invalidating the
		// activity's options menu.
		TriggerBase trigger = mScreenTriggerMap.get(fragType);
		if (trigger != null) {
			mTriggerStack.push(trigger);
		}
		applyTrigger(false);
	}

	public void onPrepareOptionsMenu(Menu menu)
	{
		// Shares the menu and bottom menu with the drawer, which hides and shows their items;
		// until this runs, updateOptionMenu does nothing.
		mOptionMenu = menu;
		mSlidingDrawer.mOptionMenu = mOptionMenu;
		mSlidingDrawer.mBottomMenu = mBottomMenu;
		updateOptionMenu(true);
	}

	private void loadHelpUrl(LocaleUtil aLocaleUtil, String url)
	{
		String path =  mLocaleUtil.mHelpRootPath + File.separator + url;
		Leg.d(TAG, String.format("loadHelpUrl(%s)", path));
		String oldUrl = mWebView.getOriginalUrl();
		// If the WebView already holds this page, it is not reloaded; the current page is just
		// told to show the topic.
		if (path.equals(oldUrl)) {
			showCurrentTopicInHelp();
		} else {
			mWebView.loadUrl(path);
		}
	}
	
	private void applyTrigger(boolean updateMenuAtOnce)
	{
		// true updates the menu now without forcing a rewrite; false asks the activity to rebuild
		// its options menu instead.
		if (updateMenuAtOnce) {
			updateOptionMenu(false);
		} else {
			mActivity.invalidateOptionsMenu();
		}
	}

	private void updateOptionMenu(boolean refresh)
	{
		Leg.d(TAG, String.format("updateOptionMenu(%b), ", refresh));
		
		if (mOptionMenu != null) {
			mHelpMenuItem = mOptionMenu.findItem(R.id.menu_item_help);
			if (mHelpMenuItem != null) {
				TriggerBase topTrigger = peekStack();
				String tempSummary = "";
				String tempTitle = "";
				if (topTrigger != null) {
					tempSummary = topTrigger.getHelp().getSummary();
					tempTitle = topTrigger.getHelp().getTitle();
				}

				// The UI is rewritten when forced or when the top trigger's summary differs from
				// the last one shown, and an empty stack means an empty summary. Example: last
				// shown "A" and new top "B" means a rewrite; "A" again with refresh false changes
				// nothing.
				boolean summaryChanged = true;
				if (mHelpSummary.equals(tempSummary)) {
					summaryChanged = false;
				}
				if (refresh || summaryChanged) {
					mHelpSummary = tempSummary;

					mHelpMenuItem.setTitle(mHelpSummary);
					mSlidingDrawer.setHelpTitle(tempTitle);
					mHelpTitleTextView.setText(mHelpSummary);
					mBottomMenu.setItemText(R.id.menu_item_help, mHelpSummary);
					// The notify animation plays only for a new summary that comes from an event
					// trigger, never on a forced refresh alone.
					if (summaryChanged && topTrigger != null && topTrigger.getType() == TriggerType.EVENT) {
						View bottomHelpItem = mBottomMenu.findViewById(R.id.menu_item_help);
						Animation bottomMenuAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_menu_item_notify);
						if (bottomMenuAnimation != null) {
							startAnimation(bottomHelpItem, bottomMenuAnimation);
						}						
					}
					
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webview)
	{
		WebSettings webSettings = webview.getSettings();
		// JavaScript must be on for the page's show() and closed() functions that JsBinder calls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLightTouchEnabled(true);
		webSettings.setMinimumFontSize(1);
		webview.setWebViewClient(new SimpleWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Leg.d("HELP", cm.message() + " -- From line "
				+ cm.lineNumber() + " of "
				+ cm.sourceId() );
				// Page console output goes to the log; returning true marks the message as
				// handled.
				return true;
			}
		});

		mJsBinder.bind(webview,mLocaleUtil );
	}

	private class SimpleWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Every link loads inside the same WebView instead of leaving the drawer.
	        view.loadUrl(url);
	        return true;
	    }
		    
		@Override
		public void onPageFinished(WebView view, String url) {
			// Only URLs ending in html get the topic call.
			if (url.endsWith("html")) {
				showCurrentTopicInHelp();
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	private void showCurrentTopicInHelp()
	{
		TriggerBase topTrigger = peekStack();
		// With an empty stack nothing happens; otherwise the page's show() gets the top trigger's
		// topic.
		if (topTrigger != null) {
			Leg.i(TAG, "invoked the show function after web loaded");
			mJsBinder.invokeJs("show", topTrigger.getHelp().getTopic());
		}
	}

	TriggerBase peekStack()
	{
		// Returns null for an empty stack, so callers avoid the exception Stack.peek throws.
		return (mTriggerStack.empty()) ? null : mTriggerStack.peek();
	}

	/**
	 * Removes only the nearest trigger of the given type, searching from the top, and leaves the
	 * rest in order. Example: for stack [SCREEN a, EVENT b], popping SCREEN removes a and b stays
	 * on top; returns null when no trigger matches.
	 */
	TriggerBase popStack(TriggerType type)
	{
		TriggerBase ret = null;
		int size = mTriggerStack.size();
		for (int i = size - 1; i >= 0; i--) {
			TriggerBase b = mTriggerStack.elementAt(i);
			if (b.getType() == type) {
				ret = b;
				mTriggerStack.remove(i);
				break;
			}
		}
		return ret;
	}
	
	private void startAnimation(final View v, final Animation a)
	{
		Leg.i(false, TAG, "going to start anim " + a.hashCode());
		// A null view or animation is ignored.
		if (v == null || a == null) {
			return;
		}
		synchronized (mView2Animation) {
			Animation previousAnimation = mView2Animation.get(v);
			// Clears any animation the view is still running before the new one takes its place in
			// both maps.
			if (previousAnimation != null) {
				v.clearAnimation();
			}
			mView2Animation.put(v, a);
			mAnimation2View.put(a, v);
			// The shared listener removes the view's entry when this animation ends.
			a.setAnimationListener(mMyAL);
			v.setAnimation(a);
			a.start();				
		}
	}

	private void clearAllAnimations()
	{
		Leg.i(false, TAG, "going to cancel all anims " + mView2Animation.size());
		synchronized (mView2Animation) {
			// Stops every tracked animation under the lock, then forgets them all.
			Iterator<Entry<View, Animation>> it = mView2Animation.entrySet().iterator();
			while (it.hasNext()) {
				Entry<View, Animation> e = it.next();
				View v = e.getKey();
				v.clearAnimation();
			}
			mView2Animation.clear();			
		}
	}
}
