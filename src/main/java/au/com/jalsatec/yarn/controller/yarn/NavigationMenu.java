/*
 * Keeps a flat, in-memory list of NavigationMenuItem objects behind the Android Menu interface, so
 * code written against Menu can fill it and a caller can then read the items back through
 * getItems. Each add overload builds an item with the stored context, appends it and returns it
 * for chaining. Lookup and removal scan that list from the front. Group ids and order arguments
 * are not kept, so items stay in insertion order. Submenus, groups, shortcuts and intent options
 * are not tracked here.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import au.com.jalsatec.yarn.model.NavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenu implements Menu {

    /**
     * Backing list in insertion order. Duplicate ids are allowed, and findItem and removeItem act
     * only on the first match.
     */
    private final ArrayList<NavigationMenuItem> items = new ArrayList<>();
    /**
     * Held for the menu's lifetime and given to each item it creates.
     */
    private final Context context;

    public NavigationMenu(Context context) {
        this.context = context;
    }

    @Override
    public MenuItem add(CharSequence title) {
        NavigationMenuItem item = new NavigationMenuItem(context);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int resId) {
        NavigationMenuItem item = new NavigationMenuItem(context);
        item.setTitle(resId);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        NavigationMenuItem item = new NavigationMenuItem(context);
        // Only these two overloads set an item id. Items from the title-only overloads keep
        // whatever id NavigationMenuItem starts with, so findItem and removeItem may not tell them
        // apart.
        item.setItemId(itemId).setTitle(title);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int title) {
        NavigationMenuItem item = new NavigationMenuItem(context);
        item.setItemId(itemId).setTitle(title);
        items.add(item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        // Caching the size works because the method returns right after removing, before the
        // shrunk list is indexed again.
        for (int i = 0, length = items.size(); i < length; i++) {
            if (items.get(i).getItemId() == id) {
                items.remove(i);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void close() {
    }

    @Override
    public MenuItem findItem(int id) {
        for (int i = 0, length = items.size(); i < length; i++) {
            MenuItem item = items.get(i);
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index follows insertion order, and an index outside 0 to size()-1 throws
        // IndexOutOfBoundsException from the list.
        return items.get(index);
    }

    public List<NavigationMenuItem> getItems() {
        // Returns the backing list itself, so changes a caller makes to it change this menu too.
        return items;
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
    }

    @Override
    public boolean hasVisibleItems() {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
