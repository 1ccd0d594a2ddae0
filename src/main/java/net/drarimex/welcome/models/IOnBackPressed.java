/*
 * Single-method callback for back presses that returns a boolean result to whoever calls it.
 */
package net.drarimex.welcome.models;

public interface IOnBackPressed {
    boolean onBackPressed();
}
