/*
 * Part of the host's stand-in, not the app's code: Robolectric's asset manager lists every file
 * below a folder ("en/help.xml"), where the platform lists the folder's own entries ("en"). This
 * shadow, registered in src/test/resources/robolectric.properties, folds the list back to the
 * platform's answer, so LocaleUtil finds the locale folders as it does on a phone.
 */
package com.intel.android.widi.stubs;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] files = ShadowArscAssetManager14.nativeList(ptr, path);
        if (files == null) {
            return null;
        }
        LinkedHashSet<String> entries = new LinkedHashSet<String>();
        for (String file : files) {
            // Robolectric's list gives en/help.xml; only the first segment, en, is kept, and the
            // set lists it once.
            entries.add(file.split("/")[0]);
        }
        return entries.toArray(new String[entries.size()]);
    }
}
