package com.melvitra.support.webservices.v2.domain;

/**
 * Marks an item that the v2 callbacks hand to their listeners.
 */
public interface Item {
}
