/*
 * REPLACEMENT of the maker's Mac "About" menu callback (com.ixtavik.appleHandler).
 */
package com.ixtavik.appleHandler;

public interface IHandlerCallback {
    void aboutHandlerCall();
}
