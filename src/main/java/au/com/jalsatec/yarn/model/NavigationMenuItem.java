/*
 * Adapts a drawer row to the MenuItem interface so a menu resource can fill it: the inflater calls
 * the setters while reading each item, and the drawer reads the stored values back through the
 * getters and hasDivider. Setters return this so chained calls keep working, and most other
 * MenuItem members either do nothing or answer a fixed value such as 0, null, false, or true for
 * isEnabled.
 */
package au.com.jalsatec.yarn.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of the navigation drawer, filled by MenuInflater through NavigationMenu. It keeps the
 * id, title, icon and visibility; a checkable item (android:checkable) closes a section, so the
 * drawer draws a divider below it. Everything else a MenuItem offers is ignored.
 */
public class NavigationMenuItem implements MenuItem {

    /**
     * Used only to resolve string and drawable resource ids in setTitle(int) and setIcon(int).
     */
    private final Context context;
    /**
     * Stays 0 until setItemId runs; getItemId returns it for the activity's switch on row ids.
     */
    private int itemId;
    private CharSequence title;
    private Drawable icon;
    /**
     * Starts true, so an item without an explicit visibility is shown.
     */
    private boolean visible = true;
    private boolean divider;

    public NavigationMenuItem(Context context) {
        this.context = context;
    }

    /**
     * Not part of MenuItem; returning NavigationMenuItem keeps the concrete type for chained
     * calls.
     */
    public NavigationMenuItem setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    public boolean hasDivider() {
        return divider;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        return setTitle(context.getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * The drawable is mutated, so tinting one item's icon leaves the others alone.
     */
    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon == null ? null : icon.mutate();
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // Resource 0 means no icon: the call returns without touching any icon already set.
        return iconRes == 0 ? this : setIcon(ContextCompat.getDrawable(context, iconRes));
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        // The checkable flag is stored as the divider flag, so isCheckable and hasDivider always
        // agree.
        this.divider = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return divider;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // setTitleCondensed stores nothing, so the condensed title is always the full title.
        return title;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return this;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        return this;
    }

    @Override
    public boolean isChecked() {
        // setChecked stores nothing, so no row ever reports checked.
        return false;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        return this;
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled whatever setEnabled was given, since that setter stores nothing.
        return true;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return this;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }
}
