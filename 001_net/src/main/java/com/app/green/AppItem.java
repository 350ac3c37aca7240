package com.app.green;

/**
 * Model class for an application entry with selection state
 */
public class AppItem {

    /** Package identifier */
    public String packageName;

    /** Display label */
    public String label;

    /** Selection flag */
    public boolean selected = false;

    /**
     * Only the package name is set here; label stays null until assigned and selected starts
     * false.
     */
    public AppItem(String pkgName) {
        this.packageName = pkgName;
    }
}
