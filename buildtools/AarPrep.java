// Build step run by the pom (maven-antrun, generate-sources): prepares the AAR libraries for javac, kotlinc and
// Debian's aapt, makes R and the resource apk, and writes an R class for each library package.
// usage: java -cp <jetifier classpath> buildtools/AarPrep.java <basedir> [extra R package ...]
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * Package whose generated R.java writeLibraryR opens and rewrites; it must be the package of
     * src/main/AndroidManifest.xml, because aapt -J writes R under that package's path and read
     * fails otherwise.
     */
    static final String APP_PACKAGE = "com.qualeza.sindex";
    /** AARs built on the old support library: jetifier turns them to androidx first. */
    static final String[] SUPPORT_AARS = {"recyclerview-swipe"};

    /**
     * Runs in three phases: unpack each AAR under target/aars once, gather the library res
     * directories and manifest packages, then run aapt over app and library resources and write
     * the library R classes. args[0] is required, and any further arguments are extra packages
     * that get an R.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path aars = target.resolve("aars"), unpacked = target.resolve("aar"), classes = target.resolve("classes");
        Files.createDirectories(classes);
        // TreeSet keeps the names sorted and drops duplicates, so a manifest package that is also
        // given as an argument still yields one R.
        Set<String> packages = new TreeSet<>(Arrays.asList(args).subList(1, args.length));
        List<Path> resDirs = new ArrayList<>();
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting fixes the unpack order and the order of the library -S arguments, so every
            // run passes them to aapt the same way.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aarFiles) {
            // For example, target/aars/foo-1.0.aar becomes foo-1.0 and is unpacked under
            // target/aar/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // The .done marker is written only after every step below has succeeded. A run that
            // stops midway leaves no marker, so the next run deletes the partial directory and
            // starts over.
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                Path source = aar;
                // The match is by prefix, so a file named recyclerview-swipe-x.aar also goes
                // through jetifier, and the jetified copy is unzipped instead of the original.
                if (Arrays.stream(SUPPORT_AARS).anyMatch(name::startsWith)) {
                    source = target.resolve(name + "-jetified.aar");
                    jetify(aar, source);
                }
                unzip(source, dir);
                for (Path jar : jars(dir)) {
                    unzip(jar, classes);
                }
                // This runs once per fresh unpack, because it comes before the marker is written.
                rewriteRes(dir.resolve("res"));
                Files.write(dir.resolve(".done"), new byte[0]);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Only the first package attribute of the library manifest is taken, and that
                // package gets its own R class later.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                if (m.find()) packages.add(m.group(1));
            }
            Path res = dir.resolve("res");
            // Empty res directories are left out, so aapt gets no -S for them.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res);
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // With -m and -J, aapt writes R.java into rDir by package path. -F writes the packaged
        // resources to resources.ap_, -I links against the framework resources, and
        // --auto-add-overlay lets the library -S directories add new resources as well as override
        // existing ones.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO shows aapt's output in the build log. A non-zero exit stops the build before
        // any R is rewritten.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryR(rDir, packages);
    }

    /** The app's R loses `final` on its nested classes; each library package gets an R whose nested classes extend them. */
    static void writeLibraryR(Path rDir, Set<String> packages) throws IOException {
        // This is the R that aapt -J just wrote for the app package.
        Path appR = rDir.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // Removing final lets the library R classes subclass these nested classes. For example,
        // "public static final class id {" becomes "public static class id {".
        String text = read(appR).replaceAll("public static final class (\\w+) \\{", "public static class $1 {");
        Files.write(appR, text.getBytes(StandardCharsets.UTF_8));
        List<String> nested = new ArrayList<>();
        // The scan runs on the rewritten text, so it finds every nested class that is now
        // non-final.
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(text);
        while (m.find()) nested.add(m.group(1));
        for (String pkg : packages) {
            // The app package already has the real R from aapt, and writing one here would replace
            // it.
            if (pkg.equals(APP_PACKAGE)) continue;
            // Each library R only extends the app's nested classes, so a reference such as
            // pkg.R.layout.x resolves by inheritance to the static field the app's R holds, with
            // the id aapt assigned.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String n : nested) {
                sb.append("    public static final class ").append(n).append(" extends ").append(APP_PACKAGE)
                        .append(".R.").append(n).append(" {}\n");
            }
            sb.append("}\n");
            Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The four rewrites that Debian's aapt v1 needs, and no resources that name API 30+ framework resources. */
    static void rewriteRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.collect(Collectors.toList());
        }
        for (Path d : dirs) {
            String n = d.getFileName().toString();
            // Matches a v30 to v39 qualifier at the end of the name or before another qualifier.
            // For example, values-v31 and drawable-v30-night are deleted with their files, while
            // values-v21 and values-v3 are kept.
            if (n.matches(".*-v3\\d(-.*)?")) {
                deleteTree(d);
                continue;
            }
            // Only values* directories get the id, attr and dimen rewrites; every other directory
            // gets the @id rewrite.
            boolean values = n.startsWith("values");
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String t = read(f), o = t;
                    if (values) {
                        // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
                        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        // The format is dropped from an android: attr in either attribute order.
                        // For example, <attr name="android:x" format="y"/> becomes <attr
                        // name="android:x"/>.
                        t = t.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                                .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                        // Only dimens whose text ends in % are changed. For example, <dimen
                        // name="w">50%</dimen> becomes <item name="w" type="dimen">50%</item>.
                        t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                    } else {
                        // Every @id reference becomes @+id, so an id that a layout uses is
                        // declared there even when no values file declares it.
                        t = t.replace("=\"@id/", "=\"@+id/");
                    }
                    // A file is written back only when a rule changed it.
                    if (!t.equals(o)) Files.write(f, t.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Loads jetifier's default mapping config and transforms the single in-to-out mapping. main
     * then unzips out instead of the original AAR.
     */
    static void jetify(Path in, Path out) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(in.toFile(), out.toFile())), true, false);
    }

    /**
     * classes.jar comes first, then the libs jars in sorted order. Because all of them unzip into
     * one directory, the later jar wins on a duplicate path. The list is empty when neither
     * exists.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Every module-info.class and the META-INF .SF, .RSA and .DSA files are skipped;
                // all other entries are copied.
                if (n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                Path out = dest.resolve(n).normalize();
                // An entry whose normalized path ends up outside dest, such as ../x, is skipped.
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // REPLACE_EXISTING lets a later jar overwrite a file of the same name. The
                    // copy reads only the current entry's bytes, because the zip stream ends at
                    // each entry's end.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    /**
     * Reverse order puts children before their parents, so each directory is empty when it is
     * deleted. A missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
