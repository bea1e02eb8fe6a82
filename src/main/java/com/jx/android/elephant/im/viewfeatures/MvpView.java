/*
 * Empty marker interface extended by view contracts such as LiveView.
 */
package com.jx.android.elephant.im.viewfeatures;

public interface MvpView {
}
