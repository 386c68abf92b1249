// Stand-in for xUtils3's x: a small replacement, not the real library. It only keeps the
// Application handed to Ext.init.
package org.xutils;

import android.app.Application;

/**
 * xUtils entry point.
 */
public final class x {

    private static Application application;

    private x() {
    }

    public static class Ext {

        private Ext() {
        }

        public static void init(Application app) {
            application = app;
        }
    }
}
