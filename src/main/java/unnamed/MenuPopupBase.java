package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * Supplies fixed answers for the presenter calls so subclasses only implement the setters.
 */
public abstract class MenuPopupBase implements ShowableMenu, androidx.appcompat.view.menu.j, AdapterView.OnItemClickListener {
    public Rect epicenterBounds;

    public abstract void setAnchorView(View anchor);

    @Override
    public final void e(Context context, androidx.appcompat.view.menu.f menu) {
    }

    @Override
    public final int getId() {
        // Every instance reports the same id.
        return 0;
    }

    @Override
    public final boolean c(androidx.appcompat.view.menu.h item) {
        // Never claims an item action as handled.
        return false;
    }

    @Override
    public final boolean m(androidx.appcompat.view.menu.h item) {
        return false;
    }

    public abstract void setDropDownGravity(int gravity);

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setMenu(androidx.appcompat.view.menu.f menu);

    public abstract void setModal(boolean modal);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setVerticalOffset(int offset);

    // Widest item view, capped at maxWidth
    public static int measureMaxItemWidth(androidx.appcompat.view.menu.e menuAdapter, Context context, int maxWidth) {
        // Unspecified specs let each item report its natural width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = menuAdapter.getCount();
        int maxItemWidth = 0;
        int itemType = 0;
        FrameLayout parent = null;
        View itemView = null;
        for (int i = 0; i < count; i++) {
            int itemViewType = menuAdapter.getItemViewType(i);
            // A recycled view is dropped when the view type changes, as it cannot serve another
            // type.
            if (itemViewType != itemType) {
                itemView = null;
                itemType = itemViewType;
            }
            // One parent is created on first use and shared by all items; an empty adapter creates
            // none and returns 0.
            if (parent == null) {
                parent = new FrameLayout(context);
            }
            itemView = menuAdapter.getView(i, itemView, parent);
            itemView.measure(widthSpec, heightSpec);
            int measuredWidth = itemView.getMeasuredWidth();
            // Stops as soon as any item reaches the cap, e.g. cap 300 and an item of 320 returns
            // 300.
            if (measuredWidth >= maxWidth) {
                return maxWidth;
            }
            if (measuredWidth > maxItemWidth) {
                maxItemWidth = measuredWidth;
            }
        }
        return maxItemWidth;
    }

    public static boolean hasVisibleIcons(androidx.appcompat.view.menu.f f) {
        int size = f.size();
        boolean b = false;
        for (int i = 0; i < size; i++) {
            MenuItem item = f.getItem(i);
            // Hidden items with icons do not count; an empty menu gives false.
            if (item.isVisible() && item.getIcon() != null) {
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        Adapter adapter = (ListAdapter) adapterView.getAdapter();
        // A header wrapper is unwrapped to reach the menu adapter.
        androidx.appcompat.view.menu.e menuAdapter = adapter instanceof HeaderViewListAdapter
                ? (androidx.appcompat.view.menu.e) ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : (androidx.appcompat.view.menu.e) adapter;
        // The item comes from the outer adapter, so position counts header rows too.
        menuAdapter.d.q((MenuItem) adapter.getItem(position), this,
                !(this instanceof androidx.appcompat.view.menu.b) ? 0 : 4);
    }
}
