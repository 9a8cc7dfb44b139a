/*
 * Host stand-in: on a phone, ARouter finds its generated route tables by scanning the APK's dex
 * files. Under Robolectric there is no dex, so this shadow of dalvik.system.DexFile lists the
 * generated com.alibaba.android.arouter.routes.* classes found in every classpath root instead.
 */
package com.cymerio.host;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {
  private static final String ROUTES = "com/alibaba/android/arouter/routes";

  /**
   * The named file is never opened, unlike DexFile.
   */
  @Implementation
  protected void __constructor__(String fileName) {}

  @Implementation
  protected void close() {}

  /**
   * Gives classpath route classes, not the named dex's classes.
   */
  @Implementation
  protected Enumeration<String> entries() throws IOException {
    TreeSet<String> names = new TreeSet<>();
    Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
    while (roots.hasMoreElements()) {
      URL url = roots.nextElement();
      if ("file".equals(url.getProtocol())) {
        File[] files = new File(url.getPath()).listFiles();
        if (files == null) continue;
        for (File file : files) addClass(names, ROUTES + "/" + file.getName());
      } else if ("jar".equals(url.getProtocol())) {
        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
        jar.stream().forEach(e -> {
          if (e.getName().startsWith(ROUTES + "/")) addClass(names, e.getName());
        });
      }
    }
    return Collections.enumeration(names);
  }

  private static void addClass(TreeSet<String> names, String path) {
    if (path.endsWith(".class")) {
      names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }
  }
}
