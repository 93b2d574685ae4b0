package com.ralrodor.fire.photoframes;

import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

class RuntimeEnvironmentHolder {
    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }
}
