// Stand-in for an outside database-inspection server: does nothing.
package com.idescout.sql;

import android.content.Context;

public class SqlScoutServer {
    public static void create(Context context, String packageName) {}
}
