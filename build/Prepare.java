/*
 * Runs as one pass in main, in a fixed order. Each AAR named in aars.txt is unpacked under
 * target/aars/<name>, and its jars' classes are copied into the chosen classes folder without
 * overwriting. For AARs that are not test-only, a fixed copy of the res folder and the manifest
 * package are collected. All of these feed a single aapt call, whose generated
 * androidx/appcompat/R.java is then patched before R$string.java is compiled into target/classes.
 * The unpack and copy helpers skip work whose output folder already exists, so a rerun reuses
 * earlier results.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin in generate-sources: unpacks the AARs that
 * maven-dependency-plugin listed in target/aars.txt (their classes into target/classes, the
 * test-only ones into target/test-classes), rewrites copies of their res folders into the forms
 * that Debian's aapt (aapt1) reads, and runs aapt once to make R and the resource apk.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // Passed unchanged to aapt as the -I include.
        String framework = args[2];
        Path aarDir = target.resolve("aars");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        // Becomes the -S arguments in this order: the project res, then stubs/res when present,
        // then each AAR's fixed res in listed order.
        List<String> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res").toString());
        if (Files.isDirectory(base.resolve("stubs/res"))) {
            resDirs.add(base.resolve("stubs/res").toString());
        }
        List<String> packages = new ArrayList<>();
        // The list is one line joined by the platform path separator. trim drops the trailing
        // newline so it does not end up in the last path.
        String listed = Files.readString(target.resolve("aars.txt")).trim();
        for (String aar : listed.split(java.io.File.pathSeparator)) {
            // An empty file splits into a single "" entry, which is skipped here.
            if (aar.isBlank()) continue;
            Path aarPath = Path.of(aar);
            // For example, "core-1.9.0.aar" gives the folder name "core-1.9.0".
            String name = aarPath.getFileName().toString().replace(".aar", "");
            Path out = aarDir.resolve(name);
            unzip(aarPath, out);
            // Test-only AARs still give their classes, to test-classes, but the continue below
            // keeps their res and package out of the aapt call.
            boolean testOnly = aar.contains("/androidx/test/");
            Path dest = testOnly ? testClasses : classes;
            Path jar = out.resolve("classes.jar");
            // unzipClasses never overwrites, so when two AARs hold the same class file, the one
            // listed first wins.
            if (Files.exists(jar)) unzipClasses(jar, dest);
            Path libs = out.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path lib : (Iterable<Path>) s::iterator) unzipClasses(lib, dest);
                }
            }
            if (testOnly) continue;
            Path res = out.resolve("res");
            Path rtxt = out.resolve("R.txt");
            if (Files.isDirectory(res)) {
                // The rewritten res goes to a sibling "<name>-res" folder, so the unpacked
                // original stays as it was.
                Path fixed = aarDir.resolve(name + "-res");
                copyFixed(res, fixed);
                resDirs.add(fixed.toString());
            }
            // Packages are taken only from AARs with a non-empty R.txt. Duplicates are dropped and
            // the first-seen order is kept.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R.java files under the -J folder and -F writes the resource package.
        // --auto-add-overlay lets each -S folder after the first add new resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // For example, two packages give "a.b:c.d". aapt writes an R class for each extra
            // package.
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
        // The first commit keeps androidx.appcompat.R$string as its own class with literal ids
        // (pinned in values/public.xml): drop the generated twin so the two meet as one class, and
        // compile it here, ahead of the sources. javac would skip it in the main pass, where the
        // appcompat class files already name R$string as a member of R.
        Path appcompatR = rDir.resolve("androidx/appcompat/R.java");
        if (Files.exists(appcompatR)) {
            String src = Files.readString(appcompatR);
            // (?s) lets .*? cross lines, and the lazy match ends at the first line that holds only
            // a four-space-indented "}". That removes the whole string class block and leaves one
            // newline in its place.
            src = src.replaceFirst("(?s)\\n    public static final class string \\{.*?\\n    }\\n", "\n");
            Files.writeString(appcompatR, src);
        }
        // Null streams mean the console is used. A zero result means success, and the class lands
        // in target/classes before the main compile.
        int javac = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                base.resolve("src/main/java/androidx/appcompat/R$string.java").toString());
        if (javac != 0) throw new IllegalStateException("javac failed on R$string: " + javac);
    }

    static void unzip(Path zip, Path out) throws IOException {
        // An existing output folder counts as already unpacked, and the archive is not read.
        if (Files.isDirectory(out)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = out.resolve(e.getName()).normalize();
                // An entry name that normalizes outside out, such as "../x", is skipped.
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    // The stream reads only up to the end of the current entry.
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are skipped, so manifests and signature files from different
                // jars never collide.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // Files that already exist are left as they are, and the first copy wins.
                if (!out.startsWith(dest) || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out);
            }
        }
    }

    /**
     * Takes the first package="..." in the raw text. It returns null when the file is missing or
     * has no match.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Rewrites <id name="foo"/> into <item type="id" name="foo"/>.
     */
    private static final Pattern ID_DECL = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches a whole <attr ...> opening tag whose name starts with "android:". For example, <attr
     * name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
     */
    private static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>");

    /** Copies a res folder, rewriting the aapt2-only forms that aapt1 rejects. */
    static void copyFixed(Path res, Path fixed) throws IOException {
        if (Files.isDirectory(fixed)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                // walk visits res itself first, which relativizes to "" and resolves to fixed.
                // Because parents come before children, each folder exists before its files are
                // written.
                Path out = fixed.resolve(res.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(out);
                    continue;
                }
                // Files that are not XML are copied byte for byte.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out);
                    continue;
                }
                String xml = Files.readString(f);
                xml = ID_DECL.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                xml = ANDROID_ATTR.matcher(xml).replaceAll(m ->
                        Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                // Also covers qualified folders such as layout-land. Every "@id/" in those files
                // becomes "@+id/", which declares the id where it is used.
                if (f.getParent().getFileName().toString().startsWith("layout")) {
                    xml = xml.replace("@id/", "@+id/");
                }
                Files.writeString(out, xml);
            }
        }
    }
}
