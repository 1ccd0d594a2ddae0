package net.drarimex.welcome.utils;

import android.view.View;

/**
 * Both overrides are empty, so these callbacks have no effect.
 */
public class AvatarLoadListener implements d.b.a.b.o.a_2 {

    @Override
    public void b(String uri, View view) {

    }

    @Override
    public void d(String uri, View view) {

    }
}
