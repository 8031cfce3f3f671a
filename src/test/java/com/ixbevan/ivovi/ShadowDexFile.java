package com.ixbevan.ivovi;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sugar lists the app's classes from its dex file to find its tables; under Robolectric there is
 * no dex, so this answers with the app package's classes from the class path.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Set<String> names = new LinkedHashSet<>();
        Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(pkg.replace('.', '/'));
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) collect(new File(url.toURI()), pkg, names);
        }
        return names.toArray(new String[0]);
    }

    private static void collect(File dir, String prefix, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, prefix + "." + f.getName(), out);
            else if (f.getName().endsWith(".class")) out.add(prefix + "." + f.getName().replace(".class", ""));
        }
    }
}
