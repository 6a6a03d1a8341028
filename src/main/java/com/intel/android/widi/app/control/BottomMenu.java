package com.intel.android.widi.app.control;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intel.android.widi.app.R;

/**
 * Mirrors an options Menu as a row of views, one per item. Clicks are passed to the hosting
 * Activity's onOptionsItemSelected, then to the item's action provider if it does not handle them.
 */
public class BottomMenu extends RelativeLayout implements View.OnClickListener {

    private final String TAG = BottomMenu.class.getSimpleName();

    SparseArray<LinearLayout> mItems = new SparseArray<LinearLayout>();

    LayoutInflater mInflater;

    Activity mActivity;

    Menu mOptionMenu;

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity or wrap one, as a dialog's theme wrapper does; any
        // other context makes this cast throw ClassCastException.
        mActivity = (Activity)activityOf(context);
        mInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = (Activity)activityOf(context);
        mInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static Context activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper)context).getBaseContext();
        }
        return context;
    }

    /**
     * A null menu leaves the current row untouched. Otherwise the row is rebuilt from scratch,
     * from the last item to the first, because each item is placed LEFT_OF its right neighbour,
     * which must already exist. With three items, index 2 is pinned right, index 1 goes left of
     * it, and index 0 goes left of index 1 and is pinned left.
     */
    public void cloneOptionMenu(Menu srcMenu) {
        if (srcMenu != null) {
            // The menu is kept by reference, and onClick() looks clicked ids up in it.
            mOptionMenu = srcMenu;
            clear();
            // A -> B -> C -> HELP
            // set HELP first then set setting to left
            int lastIndex = srcMenu.size() - 1;
            for (int i = lastIndex; i >= 0; i--) {
                MenuItem srcItem = srcMenu.getItem(i);
                int itemId = srcItem.getItemId();
                LinearLayout dstItem = (LinearLayout)mInflater.inflate(
                        R.layout.ctrl_bottom_menu_item, null);
                // copy content to bottom item
                copyItem(itemId, srcItem, dstItem);
                dstItem.setOnClickListener(this);
                // insert bottom item to bottom menu
                insert(itemId, dstItem, i, lastIndex);
            }
        }
    }

    /**
     * Finds the item by its menu item id; nothing changes if there is no such item or it has no
     * text view.
     */
    public void setItemText(int id, CharSequence text) {
        View item = findViewById(id);
        if (item != null) {
            TextView label = (TextView)item
                    .findViewById(R.id.bottom_menu_item_text);
            if (label != null) {
                label.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each item view carries its menu item's id, so findItem maps the click back to the menu
        // item.
        if (mOptionMenu != null) {
            MenuItem itemClicked = mOptionMenu.findItem(v.getId());
            if (itemClicked != null && !mActivity.onOptionsItemSelected(itemClicked)
                    && itemClicked.getActionProvider() != null) {
                itemClicked.getActionProvider().onPerformDefaultAction();
            }
        }
    }

    /**
     * The menu item id becomes the view id; setItemText() and the LEFT_OF rule in insert() depend
     * on that. A null icon or title leaves the layout's default.
     */
    private void copyItem(int itemId, MenuItem srcItem, LinearLayout dstItem) {
        // get all element inside bottom item and copy content from option item
        // to bottom item
        View itemSeparator = dstItem
                .findViewById(R.id.bottom_menu_item_separator);
        ImageView itemIcon = (ImageView)dstItem
                .findViewById(R.id.bottom_menu_item_icon);
        TextView itemText = (TextView)dstItem
                .findViewById(R.id.bottom_menu_item_text);
        // since bottom only handle click event, not need to clone action View
        // or listener

        // copy id
        dstItem.setId(itemId);

        // copy Icon
        Drawable srcIcon = srcItem.getIcon();
        if (srcIcon != null) {
            itemIcon.setImageDrawable(srcIcon);
        }

        // copy Text
        CharSequence srcTitle = srcItem.getTitle();
        if (srcTitle != null) {
            itemText.setText(srcTitle);
        }

        // set Icon and text specifically
        switch (itemId) {
            // Help shows its text and no separator; settings and every other item show only the
            // icon, after a separator.
            case R.id.menu_item_help:
                itemSeparator.setVisibility(View.GONE);
                itemIcon.setVisibility(View.VISIBLE);
                itemText.setVisibility(View.VISIBLE);
                break;
            case R.id.menu_item_settings:
                itemSeparator.setVisibility(View.VISIBLE);
                itemIcon.setVisibility(View.VISIBLE);
                itemText.setVisibility(View.GONE);
                break;
            default:
                itemSeparator.setVisibility(View.VISIBLE);
                itemIcon.setVisibility(View.VISIBLE);
                itemText.setVisibility(View.GONE);
                break;
        }
    }

    private void insert(int itemId, LinearLayout item, int dstIndex,
            int lastIndex) {
        LayoutParams lp;
        // Every item gets the same height.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.help_actionbar_height);
        switch (itemId) {
            // Help takes MATCH_PARENT width, so it fills whatever space its anchoring rules leave
            // it.
            case R.id.menu_item_help:
                lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        itemHeight);
                break;
            case R.id.menu_item_settings:
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        itemHeight);
                break;
            default:
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        itemHeight);
                break;

        }
        if (dstIndex == 0) {
            lp.addRule(ALIGN_PARENT_LEFT);
        }
        // find the view if its right side
        LinearLayout itemOnTheRight = null;
        // Takes the first recorded item at a higher menu index; with none, the item is pinned to
        // the right edge.
        for (int i = dstIndex + 1; i <= lastIndex && itemOnTheRight == null; i++) {
            itemOnTheRight = mItems.get(i);
        }
        if (itemOnTheRight != null) {
            lp.addRule(LEFT_OF, itemOnTheRight.getId());
        } else {
            lp.addRule(ALIGN_PARENT_RIGHT);
        }
        addView(item, lp);
        // Stored under its menu index so items with lower indexes can anchor to it.
        mItems.put(dstIndex, item);
    }

    /**
     * Views and the index map are cleared together, so new items never anchor to removed views.
     */
    private void clear() {
        removeAllViews();
        mItems.clear();
    }
}
