/*
 * Stand-in for the kotlin-android-extensions compiler plugin's synthetic view
 * properties (kotlinx.android.synthetic.*), which cannot run in this Maven build.
 *
 * Instead of the compiler plugin, this program reads the layout XML files and
 * writes ordinary Kotlin source declaring the same extension properties, so that
 * `import kotlinx.android.synthetic.main.<layout>.*` and
 * `import kotlinx.android.synthetic.main.<layout>.view.*` keep resolving.
 *
 * Usage (single-file source launch, Java 17):
 *   java stubs/synthetic/Synthetic.java <resDir> <outDir> <rPackage>
 *
 * For every <resDir>/layout* /<L>.xml (all layout folders, plain "layout" first,
 * ids merged across qualifiers) it writes
 *   <outDir>/kotlinx/android/synthetic/main/<L>/<L>.kt        (Activity, Fragment, Dialog receivers)
 *   <outDir>/kotlinx/android/synthetic/main/<L>/view/<L>.kt   (View receiver)
 * <outDir> is deleted and recreated on every run.
 *
 * Each property has the platform type T! the plugin gave it (android-all's
 * findViewById is @Nullable, so a declared non-null T would not compile):
 *   val android.app.Activity.tv_x get() = android.widget.TextView::class.java.cast(findViewById<android.widget.TextView>(R.id.tv_x))
 * Fragments read through getView(), so without a view the property is null, as before.
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Synthetic {

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String GENERIC_VIEW = "android.view.View";

    /** Kotlin hard keywords: not usable as identifiers without backticks. */
    static final Set<String> KOTLIN_KEYWORDS = Set.of(
            "as", "break", "class", "continue", "do", "else", "false", "for", "fun", "if",
            "in", "interface", "is", "null", "object", "package", "return", "super", "this",
            "throw", "true", "try", "typealias", "typeof", "val", "var", "when", "while");

    /** Plain tags living in android.view rather than android.widget. */
    static final Set<String> ANDROID_VIEW_TAGS = Set.of(
            "View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView");

    /** Elements that never become synthetic properties. */
    static final Set<String> SKIPPED_TAGS = Set.of("fragment", "requestFocus", "tag", "merge");

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java Synthetic.java <resDir> <outDir> <rPackage>");
            System.exit(2);
        }
        Path resDir = Paths.get(args[0]).toAbsolutePath().normalize();
        Path outDir = Paths.get(args[1]).toAbsolutePath().normalize();
        String rPackage = args[2].trim();
        if (rPackage.isEmpty()) {
            fail("empty R package");
        }
        checkOutDir(resDir, outDir);

        // layout name -> (id -> view class), both sorted; everything is parsed
        // before the old output is removed, so a broken layout fails early
        Map<String, TreeMap<String, String>> layouts = new TreeMap<>();
        List<Path> layoutDirs = layoutDirs(resDir);
        DocumentBuilder builder = newBuilder();
        for (Path dir : layoutDirs) {
            for (Path file : xmlFiles(dir)) {
                String name = file.getFileName().toString();
                name = name.substring(0, name.length() - ".xml".length());
                if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    System.err.println("synthetic: warning: skipping " + file + " (not a resource name)");
                    continue;
                }
                TreeMap<String, String> ids = layouts.computeIfAbsent(name, k -> new TreeMap<>());
                collectIds(builder, file, ids);
            }
        }

        deleteRecursively(outDir);
        Files.createDirectories(outDir); // left empty when there is no layout folder
        if (layoutDirs.isEmpty()) {
            System.out.println("synthetic: no layout folder in " + resDir + ", nothing generated");
            return;
        }

        int files = 0;
        for (Map.Entry<String, TreeMap<String, String>> e : layouts.entrySet()) {
            String layout = e.getKey();
            Map<String, String> ids = e.getValue();
            Path pkgDir = outDir.resolve(Paths.get("kotlinx", "android", "synthetic", "main", layout));
            Path viewDir = pkgDir.resolve("view");
            Files.createDirectories(viewDir);
            Files.writeString(pkgDir.resolve(layout + ".kt"),
                    renderMain(layout, ids, rPackage), StandardCharsets.UTF_8);
            Files.writeString(viewDir.resolve(layout + ".kt"),
                    renderView(layout, ids, rPackage), StandardCharsets.UTF_8);
            files += 2;
        }
        System.out.println("synthetic: " + layouts.size() + " layouts, " + files + " files -> " + outDir);
    }

    // ------------------------------------------------------------------ input

    /** All res/layout and res/layout-* folders, the plain "layout" folder first, then by name. */
    static List<Path> layoutDirs(Path resDir) throws IOException {
        List<Path> dirs = new ArrayList<>();
        if (!Files.isDirectory(resDir)) {
            return dirs;
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(resDir)) {
            for (Path p : ds) {
                String n = p.getFileName().toString();
                if (Files.isDirectory(p) && (n.equals("layout") || n.startsWith("layout-"))) {
                    dirs.add(p);
                }
            }
        }
        dirs.sort(Comparator
                .comparing((Path p) -> !p.getFileName().toString().equals("layout"))
                .thenComparing(p -> p.getFileName().toString()));
        return dirs;
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.xml")) {
            for (Path p : ds) {
                if (Files.isRegularFile(p)) {
                    files.add(p);
                }
            }
        }
        files.sort(Comparator.comparing(p -> p.getFileName().toString()));
        return files;
    }

    static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setValidating(false);
        f.setExpandEntityReferences(false);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // not supported by this parser: the secure-processing feature still applies
        }
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
            @Override
            public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
                throw e; // reported once, by collectIds
            }
        });
        return b;
    }

    static void collectIds(DocumentBuilder builder, Path file, Map<String, String> ids) {
        Document doc;
        try {
            doc = builder.parse(file.toFile());
        } catch (Exception ex) {
            String where = ex instanceof org.xml.sax.SAXParseException
                    ? ":" + ((org.xml.sax.SAXParseException) ex).getLineNumber() : "";
            fail("cannot parse " + file + where + ": " + ex.getMessage());
            return;
        }
        walk(doc.getDocumentElement(), ids);
    }

    static void walk(Element el, Map<String, String> ids) {
        String tag = el.getTagName();
        Attr idAttr = el.getAttributeNodeNS(ANDROID_NS, "id");
        if (idAttr != null && !SKIPPED_TAGS.contains(tag)) {
            String id = parseId(idAttr.getValue());
            if (id != null) {
                String type = viewClass(el, tag);
                String previous = ids.get(id);
                if (previous == null) {
                    ids.put(id, type);
                } else if (!previous.equals(type)) {
                    ids.put(id, GENERIC_VIEW); // same id, different tags: fall back to View
                }
            }
        }
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                walk((Element) n, ids);
            }
        }
    }

    /**
     * "@+id/x" or "@id/x" -> "x"; anything else (including "@android:id/x",
     * which belongs to android.R) -> null. Dots become underscores, as in R.java.
     */
    static String parseId(String value) {
        String v = value.trim();
        String name;
        if (v.startsWith("@+id/")) {
            name = v.substring("@+id/".length());
        } else if (v.startsWith("@id/")) {
            name = v.substring("@id/".length());
        } else {
            return null;
        }
        name = name.replace('.', '_');
        if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0)) || name.charAt(0) == '$') {
            return null;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i)) || name.charAt(i) == '$') {
                return null;
            }
        }
        return name;
    }

    /** The view class a layout tag inflates to. */
    static String viewClass(Element el, String tag) {
        if (tag.equals("view")) {
            // <view class="a.b.C$Inner"/>: the class attribute names the view
            String cls = el.getAttribute("class").trim();
            return cls.isEmpty() ? GENERIC_VIEW : cls.replace('$', '.');
        }
        if (tag.contains(".")) {
            return tag;
        }
        if (ANDROID_VIEW_TAGS.contains(tag)) {
            return "android.view." + tag;
        }
        if (tag.equals("WebView")) {
            return "android.webkit.WebView";
        }
        if (tag.equals("include")) {
            return GENERIC_VIEW;
        }
        return "android.widget." + tag;
    }

    // ----------------------------------------------------------------- output

    static String renderMain(String layout, Map<String, String> ids, String rPackage) {
        StringBuilder sb = header(layout, rPackage, "kotlinx.android.synthetic.main." + layout);
        Map<String, String> jvmNames = jvmNameOverrides(ids.keySet());
        String[][] receivers = {
                {"android.app.Activity", "findViewById"},
                {"androidx.fragment.app.Fragment", "view?.findViewById"},
                {"android.app.Dialog", "findViewById"},
        };
        for (String[] r : receivers) {
            sb.append('\n');
            for (Map.Entry<String, String> e : ids.entrySet()) {
                property(sb, r[0], r[1], e.getKey(), e.getValue(), jvmNames);
            }
        }
        return sb.toString();
    }

    static String renderView(String layout, Map<String, String> ids, String rPackage) {
        StringBuilder sb = header(layout, rPackage, "kotlinx.android.synthetic.main." + layout + ".view");
        Map<String, String> jvmNames = jvmNameOverrides(ids.keySet());
        sb.append('\n');
        for (Map.Entry<String, String> e : ids.entrySet()) {
            property(sb, "android.view.View", "findViewById", e.getKey(), e.getValue(), jvmNames);
        }
        return sb.toString();
    }

    static StringBuilder header(String layout, String rPackage, String pkg) {
        StringBuilder sb = new StringBuilder();
        sb.append("// Generated by stubs/synthetic/Synthetic.java from layout*/").append(layout)
                .append(".xml - do not edit.\n");
        sb.append("// Stands in for the kotlin-android-extensions synthetic view properties: each has\n");
        sb.append("// the platform type T! (Class.cast is unannotated), null when the view is absent.\n");
        sb.append("@file:Suppress(\"unused\", \"PackageName\", \"HasPlatformType\", \"RemoveRedundantQualifierName\")\n\n");
        sb.append("package ").append(qualified(pkg)).append("\n\n");
        sb.append("import ").append(qualified(rPackage)).append(".R\n");
        return sb;
    }

    /**
     * One property. android-all (the android.jar of this build) marks findViewById
     * {@code @Nullable}, so {@code : T get() = findViewById<T>(id)} does not compile.
     * Like the real plugin, the property gets the platform type {@code T!}: the value
     * goes through the unannotated {@code Class.cast} and the type is left to
     * inference, so both {@code x.foo} and {@code x?.foo} compile and a missing view
     * (other configuration, Fragment without a view) reads as null, not as a crash.
     */
    static void property(StringBuilder sb, String receiver, String call, String id, String type,
                         Map<String, String> jvmNames) {
        String name = ident(id);
        String t = qualified(type);
        String jvm = jvmNames.get(id);
        if (jvm != null) {
            sb.append("@get:JvmName(\"").append(jvm).append("\")\n");
        }
        sb.append("val ").append(receiver).append('.').append(name)
                .append(" get() = ").append(t).append("::class.java.cast(")
                .append(call).append('<').append(t).append(">(R.id.").append(name).append("))\n");
    }

    /**
     * Ids whose default JVM getter names collide (e.g. "fooBar" and "FooBar" both
     * give getFooBar) get an explicit, unique @get:JvmName.
     */
    static Map<String, String> jvmNameOverrides(Set<String> ids) {
        Map<String, List<String>> byGetter = new HashMap<>();
        for (String id : ids) {
            byGetter.computeIfAbsent(getterName(id), k -> new ArrayList<>()).add(id);
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (List<String> group : byGetter.values()) {
            if (group.size() > 1) {
                for (String id : group) {
                    out.put(id, "synthetic_get_" + id);
                }
            }
        }
        return out;
    }

    /** Kotlin's default JVM getter name for a property. */
    static String getterName(String name) {
        if (name.startsWith("is") && name.length() > 2 && !Character.isLowerCase(name.charAt(2))) {
            return name;
        }
        return "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    static String ident(String s) {
        return KOTLIN_KEYWORDS.contains(s) ? "`" + s + "`" : s;
    }

    static String qualified(String fqn) {
        String[] parts = fqn.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(ident(parts[i]));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ files

    /** Refuses output locations whose deletion would be destructive. */
    static void checkOutDir(Path resDir, Path outDir) {
        if (outDir.getParent() == null) {
            fail("refusing to use filesystem root as output directory: " + outDir);
        }
        if (resDir.startsWith(outDir)) {
            fail("output directory " + outDir + " contains the resource directory " + resDir);
        }
        Path cwd = Paths.get("").toAbsolutePath().normalize();
        if (cwd.startsWith(outDir)) {
            fail("output directory " + outDir + " contains the working directory " + cwd);
        }
        String home = System.getProperty("user.home");
        if (home != null && Paths.get(home).toAbsolutePath().normalize().equals(outDir)) {
            fail("refusing to use the home directory as output directory");
        }
    }

    static void deleteRecursively(Path dir) throws IOException {
        if (!Files.exists(dir, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        if (Files.isSymbolicLink(dir) || !Files.isDirectory(dir)) {
            Files.delete(dir);
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) { // does not follow symlinks
            List<Path> all = new ArrayList<>();
            s.forEach(all::add);
            all.sort(Comparator.reverseOrder()); // children before parents
            for (Path p : all) {
                Files.delete(p);
            }
        }
    }

    static void fail(String message) {
        System.err.println("synthetic: error: " + message);
        System.exit(1);
    }
}
