package app.list;

import model.ListItem;

import app.web.browser.ui.view.CameraPreviewView;

public final class ItemListHolder {
    public final CameraPreviewView list;

    public ItemListHolder(CameraPreviewView view) {
        this.list = view;
        emptyString();
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }

    public final void addItem(ListItem item) {
        this.list.items.add(item);
        emptyString();
    }
}
