package com.melvitra.support.architecture;

/**
 * Marks a view of the presenter type P.
 *
 * @param <P> the presenter type
 */
public interface BaseView<P> {
}
