/*
 * Resolves resource ids by name at run time with Resources.getIdentifier, in the context's own
 * package. The three getters differ only in the resource type they pass, and a name that is not
 * found gives 0.
 */
package com.tds.common.permission;

import android.content.Context;

/**
 * Finds the permission dialog's resources by name in the context's package.
 */
class PermissionResHelper {

    static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
