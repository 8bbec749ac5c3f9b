/*
 * REPLACEMENT of the maker's Mac "About" menu plug-in interface
 * (com.ixtavik.appleHandler), which cannot be had.
 */
package com.ixtavik.appleHandler;

public interface IPlugin {
    void addHandler(IHandlerCallback callback);
}
