/*
 * Stand-in for the LitePal ORM (org.litepal), which no registry serves: only the members this app
 * calls, over the platform's SQLite. DataSupport holds the storage code.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataSupport;

public class LitePal {

    /**
     * Opens the app's database on first use; a new initialize (a new process) starts afresh.
     */
    public static void initialize(Context context) {
        DataSupport.open(context.getApplicationContext());
    }
}
