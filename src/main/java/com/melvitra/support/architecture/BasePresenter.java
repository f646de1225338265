package com.melvitra.support.architecture;

/**
 * A presenter works on the view it was given with takeView until dropView releases it.
 *
 * @param <V> the view type
 */
public interface BasePresenter<V> {

    void takeView(V view);

    void dropView();
}
