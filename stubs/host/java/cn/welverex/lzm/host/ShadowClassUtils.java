// Stand-in for the device's dex scan: on a phone ARouter's ClassUtils lists the route classes from the
// APK's dex files. Under Robolectric there are none, so this Robolectric shadow lists the classes of the
// asked-for package from the JVM class path instead (the generated com.alibaba.android.arouter.routes
// classes sit in target/classes). Enable with shadows=cn.welverex.lzm.host.ShadowClassUtils and
// instrumentedPackages=com.alibaba.android.arouter.utils in robolectric.properties.
package cn.welverex.lzm.host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

@Implements(ClassUtils.class)
public class ShadowClassUtils {

    /**
     * Binary names (e.g. {@code com.alibaba.android.arouter.routes.ARouter$$Root$$app}) of every class
     * in packageName or below it, found in the class path's directories and jars.
     */
    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) {
        String pathPrefix = packageName.replace('.', '/') + "/";
        Set<String> classNames = new LinkedHashSet<>();
        Set<String> seenRoots = new HashSet<>();

        // Directories and jars the class loaders report for the package.
        for (ClassLoader loader : new ClassLoader[]{
                Thread.currentThread().getContextClassLoader(), ShadowClassUtils.class.getClassLoader()}) {
            if (loader == null) {
                continue;
            }
            try {
                Enumeration<URL> urls = loader.getResources(pathPrefix.substring(0, pathPrefix.length() - 1));
                while (urls.hasMoreElements()) {
                    scanUrl(urls.nextElement(), pathPrefix, classNames, seenRoots);
                }
            } catch (IOException ignored) {
                // fall through to the class path entries
            }
        }

        // Every entry of java.class.path (and surefire's test class path), following jar manifests'
        // Class-Path, as surefire may start the JVM with a manifest-only jar.
        for (String property : new String[]{"java.class.path", "surefire.test.class.path"}) {
            String classPath = System.getProperty(property);
            if (classPath == null || classPath.isEmpty()) {
                continue;
            }
            for (String entry : classPath.split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    scanRoot(new File(entry), pathPrefix, classNames, seenRoots);
                }
            }
        }
        return classNames;
    }

    private static void scanUrl(URL url, String pathPrefix, Set<String> out, Set<String> seenRoots) {
        try {
            if ("file".equals(url.getProtocol())) {
                File packageDir = new File(url.toURI());
                // packageDir is <root>/<pathPrefix>: walk up to the root.
                File root = packageDir;
                for (int i = 0; i < pathPrefix.split("/").length && root != null; i++) {
                    root = root.getParentFile();
                }
                if (root != null) {
                    scanRoot(root, pathPrefix, out, seenRoots);
                }
            } else if ("jar".equals(url.getProtocol())) {
                URLConnection connection = url.openConnection();
                if (connection instanceof JarURLConnection) {
                    URL jarUrl = ((JarURLConnection) connection).getJarFileURL();
                    if ("file".equals(jarUrl.getProtocol())) {
                        scanRoot(new File(URLDecoder.decode(jarUrl.getPath(), StandardCharsets.UTF_8.name())),
                                pathPrefix, out, seenRoots);
                    }
                }
            }
        } catch (Exception ignored) {
            // not a location we can list
        }
    }

    private static void scanRoot(File root, String pathPrefix, Set<String> out, Set<String> seenRoots) {
        String key;
        try {
            key = root.getCanonicalPath();
        } catch (IOException e) {
            key = root.getAbsolutePath();
        }
        if (!seenRoots.add(key)) {
            return;
        }
        if (root.isDirectory()) {
            File packageDir = new File(root, pathPrefix);
            if (packageDir.isDirectory()) {
                scanDirectory(packageDir, pathPrefix, out);
            }
        } else if (root.isFile() && root.getName().endsWith(".jar")) {
            scanJar(root, pathPrefix, out, seenRoots);
        }
    }

    private static void scanDirectory(File dir, String relativePath, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file, relativePath + file.getName() + "/", out);
            } else if (file.getName().endsWith(".class")) {
                out.add(toClassName(relativePath + file.getName()));
            }
        }
    }

    private static void scanJar(File jar, String pathPrefix, Set<String> out, Set<String> seenRoots) {
        try (JarFile jarFile = new JarFile(jar)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(pathPrefix) && name.endsWith(".class")) {
                    out.add(toClassName(name));
                }
            }
            Manifest manifest = jarFile.getManifest();
            String manifestClassPath = manifest == null ? null
                    : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (manifestClassPath != null) {
                for (String entry : manifestClassPath.trim().split("\\s+")) {
                    if (entry.isEmpty()) {
                        continue;
                    }
                    File file;
                    try {
                        URI uri = jar.toURI().resolve(entry);
                        file = new File(uri);
                    } catch (Exception e) {
                        file = new File(jar.getParentFile(), entry);
                    }
                    scanRoot(file, pathPrefix, out, seenRoots);
                }
            }
        } catch (IOException ignored) {
            // unreadable jar: skip it
        }
    }

    private static String toClassName(String classFilePath) {
        return classFilePath.substring(0, classFilePath.length() - ".class".length()).replace('/', '.');
    }
}
