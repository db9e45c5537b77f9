/*
 * Stand-in for Iconify's SimpleLineIconsModule, which no registry serves. It registers a font with no icons:
 * the app uses none of its characters, so its font file is never loaded.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class SimpleLineIconsModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-simplelineicons.ttf";
    }

    @Override
    public Icon[] characters() {
        return new Icon[0];
    }
}
