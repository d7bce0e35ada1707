/*
 * Wraps a navigation bar view taken from a root layout and wires its return button, close button
 * and title, each child looked up by resource name through getIdId. Every setter returns this, so
 * calls can be chained.
 */
package app.udid.nav;

import static app.sdk.util.ResourceHelper.getIdId;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationBar {

    public final RelativeLayout navBar;

    public NavigationBar(View root) {
        // The root must contain the bar view; otherwise navBar is null and every later call throws
        // NullPointerException.
        navBar = root.findViewById(getIdId("m4399ea_support_navigation_bar"));
    }

    public NavigationBar setReturnListener(View.OnClickListener listener) {
        // There is no null check here, so the bar's layout must include the return button.
        View ibReturn = navBar.findViewById(getIdId("m4399ea_support_nav_return"));
        ibReturn.setOnClickListener(listener);
        return this;
    }

    public NavigationBar setCloseListener(View.OnClickListener listener) {
        View ibExit = navBar.findViewById(getIdId("m4399ea_support_nav_close"));
        // Forces the close button visible because hideCloseButton, or the layout itself, may have
        // hidden it.
        ibExit.setVisibility(View.VISIBLE);
        ibExit.setOnClickListener(listener);
        return this;
    }

    public NavigationBar hideCloseButton() {
        View ibExit = navBar.findViewById(getIdId("m4399ea_support_nav_close"));
        // Unlike the other methods, this one tolerates a layout that has no close button.
        if (ibExit != null) {
            ibExit.setVisibility(View.GONE);
        }
        return this;
    }

    public NavigationBar setTitle(Object title) {
        TextView tvTitle = navBar.findViewById(getIdId("m4399ea_support_nav_title"));
        // An Integer is passed to setText(int) as a string resource id, and a String is set
        // directly. null or any other type leaves the title unchanged.
        if (title instanceof Integer) {
            tvTitle.setText((Integer) title);
        } else if (title instanceof String) {
            tvTitle.setText(String.valueOf(title));
        }
        return this;
    }

}
