/*
 * Base for image-load listeners that ignores the start and cancel events, so subclasses only
 * implement the completion and failure callbacks.
 */
package net.drarimex.welcome.utils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.view.View;

public abstract class AvatarLoadListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String uri, View view) {

    }

    @Override
    public void onLoadingCancelled(String uri, View view) {

    }
}
