/*
 * Supplies the action-bar view for a menu item and opens the route chooser dialog when the view is
 * tapped or the item's default action runs. Both paths go through showDialog, which finds the
 * hosting Activity by unwrapping the provider's context and shows a new chooser dialog fragment in
 * that Activity's fragment manager.
 */
package com.intel.android.widi.mediarouteactionprovider;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.intel.android.widi.app.R;
import com.intel.android.widi.app.fragment.MediaRouteChooserDialogFragment;

/**
 * This is a basic {@link android.view.ActionProvider} implementation.
 */ 
public class MediaRouteActionProvider extends ActionProvider {
    public static final String TAG = MediaRouteActionProvider.class.getSimpleName();

    /**
     * State passed to showDialog().
     */
    public static int mState = 1;

    private final Context mContext;
    private MenuItem mMenuItem;

    public MediaRouteActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    @Deprecated
    public View onCreateActionView() {
        // Only the MenuItem overload below is supported, so calling this form fails at once.
        throw new UnsupportedOperationException("Use onCreateActionView(MenuItem) instead.");
    }

    @Override
    public View onCreateActionView(MenuItem menuItem) {
        mMenuItem = menuItem;
        // Inflate the action view to be shown on the action bar.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // With a null root, the layout's own root becomes the returned view and it is not attached
        // to any parent here.
        View view = layoutInflater.inflate(R.layout.media_route_button, null);
        ImageView button = (ImageView) view.findViewById(R.id.media_route_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(mState);
            }
        });

        return view;
    }

    @Override
    public boolean onPerformDefaultAction() {
        showDialog(mState);
        return true;
    }

    // Show a Dialog
    public void showDialog(int state) {
        FragmentManager fm = getActivity().getFragmentManager();
        DialogFragment newFragment = MediaRouteChooserDialogFragment.newInstance();
        if (newFragment != null) {
            // The tag names the dialog in the fragment manager, and each call shows a fresh
            // instance.
            newFragment.show(fm, "imrap:MediaRouteChooserDialogFragment");
        }
    }

    /**
     * Walks down the chain of base contexts until it finds an Activity, and throws
     * IllegalStateException if the chain ends at a context that is neither a wrapper nor an
     * Activity.
     */
    private Activity getActivity() {
        Context ctxt = mContext;
        while (ctxt instanceof ContextWrapper && !(ctxt instanceof Activity)) {
            ctxt = ((ContextWrapper) ctxt).getBaseContext();
        }
        if (!(ctxt instanceof Activity)) {
            throw new IllegalStateException("The Provider's Context is not an Activity.");
        }
        return (Activity) ctxt;
    }
}
