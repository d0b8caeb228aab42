package com.jalreto.ui.widgets;

import android.view.View;

import com.jalreto.platform.core.api.host.Host;

/**
 * The view is never assigned, so getView always returns null; attach only stores the host.
 */
public final class ImageItem extends LcrResult implements Runnable {

    private Image image;
    private String name;
    private Host host;
    private View view;

    /**
     * Builds an image item with the given attributes.
     *
     * @param title is the item's title
     * @param image is the image instance
     * @param name  is the name of the image
     */
    private ImageItem(String title, Image image, String name) {

        setTitle(title);
        this.image = image;
        this.name = name;
    }

    @Override
    public final void detach() {
    }

    @Override
    public final void attach(Host h) {
        host = h;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void run() {
    }

}
