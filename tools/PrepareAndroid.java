/*
 * Prepares Android classes and resources for Robolectric tests. main first fills frameworkAttrs
 * from an aapt dump of the framework APK, then passes each AAR, in sorted order, to unpackAar.
 * unpackAar copies the AAR's jar contents into the class folders, writes its non-XML resources as
 * they are, and rewrites its XML resources through filter. Each package and resource folder the
 * AARs yield is added to a single aapt package call. The properties file is written only after
 * that call succeeds.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: unpacks the classes of every AAR in target/aars
 * onto the class path, compiles the app's res/ with the AARs' res/ through Debian's aapt into
 * target/resources.ap_ (writing the library packages' R classes), and writes the config that
 * tells Robolectric where the manifest and the resource APK are.
 *
 * Usage: java tools/PrepareAndroid.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {

    /**
     * Absolute build directory, set once in main. unpackAar resolves the class output folders
     * against it, so it must be assigned before any AAR is unpacked.
     */
    static Path target;
    /**
     * Attribute names the framework APK defines. filter consults this set, so readFrameworkAttrs
     * must fill it before the first AAR is filtered.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        target = Path.of(args[0]).toAbsolutePath();
        Path framework = Path.of(args[1]);
        // The project root is taken as the parent of TARGET_DIR, so the target directory must sit
        // directly inside the project.
        Path project = target.getParent();
        readFrameworkAttrs(framework);

        List<String> packages = new ArrayList<>();
        // -m with -J writes R.java sources under generated-sources/r. --auto-add-overlay lets each
        // later -S folder add resources that earlier folders lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-J", target.resolve("generated-sources/r").toString(),
                "-S", project.resolve("src/main/res").toString()));
        Files.createDirectories(target.resolve("generated-sources/r"));

        List<Path> aars;
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            // Sorting fixes the order of the -S folders and of the packages list, so the same
            // AAR's package always comes first.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = target.resolve("aar-res").resolve(name);
            String pkg = unpackAar(aar, res);
            // androidx.test AARs still have their jars unpacked into test-classes, but they add
            // neither a resource folder nor a package.
            if (pkg.startsWith("androidx.test")) {
                continue;
            }
            packages.add(pkg);
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        // The first package gets the main R class and the rest are joined with colons, e.g. [a, b,
        // c] gives --custom-package a --extra-packages b:c.
        command.add("--custom-package");
        command.add(packages.get(0));
        command.add("--extra-packages");
        command.add(String.join(":", packages.subList(1, packages.size())));

        // inheritIO sends aapt's messages to the build output, and a non-zero exit stops the build
        // before the config is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The file is placed under test-classes so Robolectric finds it on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.drasazo.boostwsvpn\n");
    }

    static void readFrameworkAttrs(Path framework) throws Exception {
        Process dump = new ProcessBuilder("aapt", "dump", "resources", framework.toString()).start();
        // Each match of android:attr/NAME: in the dump contributes NAME. The whole output is read
        // before waitFor, so a full pipe cannot stall the process.
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(new String(dump.getInputStream().readAllBytes()));
        while (m.find()) {
            frameworkAttrs.add(m.group(1));
        }
        dump.waitFor();
    }

    /**
     * Puts the AAR's jars into target/classes (target/test-classes for androidx.test), writes its
     * filtered res/ under resDir and returns its package.
     */
    static String unpackAar(Path aar, Path resDir) throws IOException {
        String pkg = null;
        // XML text is buffered instead of written at once because a macro may be defined in a zip
        // entry that comes after the file using it.
        Map<Path, String> values = new HashMap<>();
        Map<String, String> macros = new HashMap<>();
        List<byte[]> jars = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    m.find();
                    pkg = m.group(1);
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    jars.add(zip.readAllBytes());
                } else if (n.startsWith("res/") && keepFolder(n.split("/")[1])) {
                    byte[] bytes = zip.readAllBytes();
                    if (n.endsWith(".xml")) {
                        String text = new String(bytes, StandardCharsets.UTF_8);
                        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(text);
                        while (m.find()) {
                            macros.put(m.group(1), m.group(2));
                        }
                        // substring(4) drops the res/ prefix, so the file lands at
                        // resDir/values/x.xml.
                        values.put(resDir.resolve(n.substring(4)), text);
                    } else {
                        Path out = resDir.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        Files.write(out, bytes);
                    }
                }
            }
        }
        String classes = pkg.startsWith("androidx.test") ? "test-classes" : "classes";
        for (byte[] jar : jars) {
            unzip(jar, target.resolve(classes));
        }
        // Filtering happens only now, once every entry has been read and the macro map is
        // complete. The parent folder name, such as layout or values-v21, tells filter which rules
        // apply.
        for (Map.Entry<Path, String> file : values.entrySet()) {
            Files.createDirectories(file.getKey().getParent());
            Files.writeString(file.getKey(), filter(file.getValue(), macros, file.getKey().getParent().getFileName().toString()));
        }
        return pkg;
    }

    /** aapt 1 knows API 29: folders for newer versions are dropped. */
    static boolean keepFolder(String folder) {
        // Only a trailing -vNN qualifier counts: values-v29 is kept, values-v30 is dropped, and
        // drawable is kept.
        Matcher m = Pattern.compile("-v(\\d+)$").matcher(folder);
        return !m.find() || Integer.parseInt(m.group(1)) <= 29;
    }

    static String filter(String text, Map<String, String> macros, String folder) {
        // Macro definitions are removed and each @macro/name reference is replaced by its text. id
        // tags become id items, android: attr declarations lose their format, and percent dimens
        // become plain items.
        text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        for (Map.Entry<String, String> macro : macros.entrySet()) {
            text = text.replace("@macro/" + macro.getKey(), macro.getValue());
        }
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<attr (format=\"[^\"]*\" )?name=\"android:(\\w+)\"( format=\"[^\"]*\")?", "<attr name=\"android:$2\"");
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        // In layouts, @id/ becomes @+id/, so aapt creates ids that are referenced but not declared
        // elsewhere.
        if (folder.startsWith("layout")) {
            text = text.replace("=\"@id/", "=\"@+id/");
        }
        // A bare android: attr declaration is kept only if the framework defines that name.
        // Otherwise, e.g., <attr name="android:foo"/> becomes android_foo with a broad format.
        // quoteReplacement keeps any $ or backslash literal.
        Matcher m = Pattern.compile("<attr name=\"android:(\\w+)\"\\s*/>").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String replacement = frameworkAttrs.contains(m.group(1)) ? m.group() : "<attr name=\"android_" + m.group(1)
                    + "\" format=\"float|integer|boolean|color|dimension|fraction|string|reference\"/>";
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    static void unzip(byte[] jar, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // .SF files under META-INF are skipped. Entries with the same path, from this jar
                // or another, overwrite earlier ones.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) {
                    continue;
                }
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, zip.readAllBytes());
            }
        }
    }
}
