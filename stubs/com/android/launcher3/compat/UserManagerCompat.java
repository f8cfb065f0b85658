// Stand-in for Launcher3's UserManagerCompat: hands on to the platform UserManager.
package com.android.launcher3.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

public class UserManagerCompat {
    private static UserManagerCompat sInstance;
    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static synchronized UserManagerCompat getInstance(Context context) {
        if (sInstance == null) sInstance = new UserManagerCompat(context.getApplicationContext());
        return sInstance;
    }

    public List<UserHandle> getUserProfiles() {
        return mUserManager.getUserProfiles();
    }
}
