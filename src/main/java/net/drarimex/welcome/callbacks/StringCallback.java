/*
 * Single-method callback that hands one String to the caller's code.
 */
package net.drarimex.welcome.callbacks;

public interface StringCallback {
    void accept(String file);
}
