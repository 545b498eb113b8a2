/*
 * Declares one permission-name constant, nested in a permission holder class, for code that needs
 * to refer to it by name.
 */
package com.norbemex.wisdom.study;

public final class Manifest {
    public static final class permission {
        public static final String study = "getui.permission.GetuiService.com.norbemex.wisdom.study";
    }
}
