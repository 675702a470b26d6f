/*
 * Asks a ContentDirectory service for one container's direct children and rebuilds a list from the
 * answer. The answer arrives off the UI thread, so the list is cleared and refilled inside
 * runOnUiThread, and the second adapter is then told to redraw; a failed browse only logs a
 * warning and leaves the list unchanged.
 */
package org.teleal.cling.support.contentdirectory.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.quaridex.litetunestree.ContentItem;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Browses a container's direct children and, on the UI thread, refills the list with them: the
 * parent entry first when a parent is given, then the child containers, then the items.
 */
public class ContentBrowseActionCallback extends Browse {
    private final Activity activity;
    private final Service service;
    private final ArrayAdapter<ContentItem> listAdapter;
    /**
     * Shown first as the parent row; null when no such row is wanted.
     */
    private final Container parent;
    private final BaseAdapter adapter;

    public ContentBrowseActionCallback(Activity activity, Service service, Container container,
            ArrayAdapter<ContentItem> listAdapter, Container parent, BaseAdapter adapter) {
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN);
        this.activity = activity;
        this.service = service;
        this.listAdapter = listAdapter;
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Clearing first keeps the previous level's rows out; the order of the adds below
                // is the row order.
                listAdapter.clear();
                if (parent != null) {
                    // The true flag makes this the parent row, labelled as the way up rather than
                    // by its title.
                    listAdapter.add(new ContentItem(parent, service, true));
                }
                for (Container childContainer : didl.getContainers()) {
                    listAdapter.add(new ContentItem(childContainer, service, false));
                }
                for (Item childItem : didl.getItems()) {
                    listAdapter.add(new ContentItem(childItem, service));
                }
                // Notified after all the adds, so the view redraws once for the whole new level.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.w("ContentBrowse", "Browse failed: " + defaultMsg);
    }
}
