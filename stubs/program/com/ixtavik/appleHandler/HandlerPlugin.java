/*
 * REPLACEMENT of the maker's Mac plug-in (com.ixtavik.appleHandler.HandlerPlugin),
 * which the program loads by name on a Mac: it routes the system's About menu
 * to the callback through java.awt.Desktop.
 */
package com.ixtavik.appleHandler;

import java.awt.Desktop;

public class HandlerPlugin implements IPlugin {

    @Override
    public void addHandler(IHandlerCallback callback) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
            Desktop.getDesktop().setAboutHandler(event -> callback.aboutHandlerCall());
        }
    }
}
