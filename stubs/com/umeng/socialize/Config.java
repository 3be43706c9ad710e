// Stand-in for the UMeng share SDK's com.umeng.socialize.Config: the dialog the share library
// would show while it works.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
