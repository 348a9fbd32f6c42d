/*
 * Builds the app's resource package and the library R classes for the Java build. main unpacks
 * each AAR's jars, reruns aapt only when a SHA-256 of the inputs differs from the stored stamp,
 * and always writes the test config. runAapt reads every AAR once and gathers macros and percent
 * dimens from all AARs before it rewrites any file. It then pins R.java's ids in a generated
 * public.xml, runs aapt, checks aapt's R.txt against R.java and writes the library R classes from
 * it. The static macros, fractions and appResourcesDotted are filled by one step and read by a
 * later one, so that order matters.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the build, run by Maven in generate-sources with the JDK's single-file launcher:
 * unpacks each AAR's classes onto the class path, rewrites each AAR's resources into a form that aapt1
 * reads, runs aapt once over the app's and the libraries' resources, keeps R.java's values (public.xml,
 * checked afterwards), writes one R class per library package and Robolectric's test_config.properties.
 *
 * Arguments: project dir, target dir, aapt command, framework-res.apk.
 */
public class AndroidResources {
    /**
     * Absolute project and target folders, set first in main; every other method resolves its
     * paths against them.
     */
    static Path base, target;
    static final Map<String, String> macros = new HashMap<>();
    /** Dimens given in percent, which aapt1 takes only as fractions. */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Set<String> fractions = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String aapt = args[2], framework = args[3];
        // An AAR in both lists is dropped from the test list, so its classes land in classes
        // alone.
        List<Path> mainAars = aars("aars.txt"), testAars = aars("test-aars.txt");
        testAars.removeAll(mainAars);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        // Classes are unpacked before the up-to-date check, so they are in place even when aapt is
        // skipped; each AAR's own stamp keeps repeat runs cheap.
        for (Path aar : mainAars) unpackClasses(aar, classes);
        for (Path aar : testAars) unpackClasses(aar, testClasses);

        Path appRes = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        Path rJava = base.resolve("src/main/java/com/evvoro/app/R.java");
        Path out = target.resolve("android"), apk = out.resolve("resources.ap_");
        // The stamp covers the main AAR paths, this script's source, and the app's res, manifest,
        // R.java and framework apk; a change to any of them reruns aapt.
        String stamp = inputsStamp(mainAars, appRes, manifest, rJava, Paths.get(framework));
        Path stampFile = out.resolve("inputs.stamp");
        // aapt is skipped only when both the package and a matching stamp exist. runAapt first
        // deletes the output folder, and the old stamp with it, so a failed run leaves no stamp
        // and the next build tries again.
        if (Files.exists(apk) && Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)) {
            System.out.println("[android] resources up to date");
        } else {
            runAapt(aapt, framework, mainAars, appRes, manifest, rJava, out, apk);
            Files.writeString(stampFile, stamp);
        }
        // Written on every run, whether or not aapt ran.
        writeTestConfig(testClasses, manifest, apk);
    }

    static List<Path> aars(String listName) throws IOException {
        Path list = target.resolve(listName);
        List<Path> result = new ArrayList<>();
        // A missing list file gives an empty list, not an error.
        if (!Files.exists(list)) return result;
        // trim drops a trailing newline, which would otherwise stay on the last entry and hide its
        // .aar ending. Entries without .aar, such as plain jars, are left out.
        for (String entry : Files.readString(list).trim().split(File.pathSeparator)) {
            if (entry.endsWith(".aar")) result.add(Paths.get(entry));
        }
        return result;
    }

    static String aarName(Path aar) {
        // Only a final .aar is cut, so lib.aar gives lib.
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    /** classes.jar and libs/*.jar of one AAR into a class folder, once per AAR version. */
    static void unpackClasses(Path aar, Path into) throws IOException {
        // The stamp name joins the target folder's name and the AAR name, as in classes-lib. The
        // same AAR is therefore unpacked once into classes and once into test-classes, and a
        // differently named AAR file is unpacked again.
        Path stamp = target.resolve("aar-stamps").resolve(into.getFileName() + "-" + aarName(aar));
        if (Files.exists(stamp)) return;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            // Jar manifests and signature files are skipped because every jar has
                            // its own, and in one shared folder they would overwrite each other.
                            if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF")
                                    || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                            Path dest = into.resolve(cn);
                            Files.createDirectories(dest.getParent());
                            // Files.copy reads the ZipInputStream only to the end of the current
                            // entry, so each entry becomes its own file. A later jar's file at the
                            // same path replaces an earlier one.
                            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        // The stamp is written only after every entry is copied, so an AAR whose unpacking throws
        // is unpacked again next time.
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, aar.toString());
    }

    static String inputsStamp(List<Path> aars, Path... paths) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // AARs enter the hash through the list's text, that is, by their paths.
        md.update(aars.toString().getBytes(StandardCharsets.UTF_8));
        // Hashing this script too means a change to the rewrite rules reruns aapt.
        md.update(Files.readAllBytes(base.resolve("build/AndroidResources.java")));
        for (Path p : paths) {
            // Paths that do not exist, such as a missing res folder, add nothing.
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                // Files are sorted, and each path is hashed before its bytes, so the digest does
                // not depend on walk order and a rename changes it.
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(f));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void runAapt(String aapt, String framework, List<Path> aars, Path appRes, Path manifest, Path rJava,
                        Path out, Path apk) throws Exception {
        // Clearing the folder first removes the rewritten resources of AARs no longer listed,
        // along with the old stamp.
        deleteTree(out);
        Files.createDirectories(out);
        // Each AAR's res, rewritten, with its package and R.txt
        List<Path> libRes = new ArrayList<>();
        Map<String, List<String>> libSymbols = new TreeMap<>();
        // Kept in AAR order, so the numbered folders and the -S order follow the list; each AAR's
        // files sit in a TreeMap for a fixed file order.
        Map<Path, Map<String, byte[]>> aarFiles = new LinkedHashMap<>();
        for (Path aar : aars) {
            Map<String, byte[]> files = new TreeMap<>();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (!e.isDirectory() && (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                        files.put(n, zip.getInputStream(e).readAllBytes());
                    }
                }
            }
            aarFiles.put(aar, files);
            // Every AAR is scanned for macros and percent dimens before any file is rewritten
            // below, since a file may refer to a macro or dimen declared in another AAR.
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                if (f.getKey().startsWith("res/values") && f.getKey().endsWith(".xml")) {
                    Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>")
                            .matcher(new String(f.getValue(), StandardCharsets.UTF_8));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                    m = PERCENT_DIMEN.matcher(new String(f.getValue(), StandardCharsets.UTF_8));
                    while (m.find()) fractions.add(m.group(1));
                }
            }
        }
        int index = 0;
        for (Map.Entry<Path, Map<String, byte[]>> a : aarFiles.entrySet()) {
            Map<String, byte[]> files = a.getValue();
            // Only AARs with both a manifest and an R.txt get an R class. AARs that share a
            // package have their R.txt lines joined, and the app's own package is left out.
            if (files.containsKey("AndroidManifest.xml") && files.containsKey("R.txt")) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(files.get("AndroidManifest.xml"), StandardCharsets.UTF_8));
                if (m.find() && !m.group(1).equals("com.evvoro.app")) {
                    libSymbols.computeIfAbsent(m.group(1), k -> new ArrayList<>())
                            .addAll(Arrays.asList(new String(files.get("R.txt"), StandardCharsets.UTF_8).split("\n")));
                }
            }
            // A three-digit index before the name keeps the folders apart and in list order; the
            // third AAR, lib.aar, goes to aar-res/002-lib.
            Path dir = out.resolve("aar-res").resolve(String.format("%03d-%s", index++, aarName(a.getKey())));
            boolean any = false;
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                if (!f.getKey().startsWith("res/")) continue;
                String rel = f.getKey().substring(4);
                Path dest = dir.resolve(rel);
                Files.createDirectories(dest.getParent());
                // Only XML is rewritten; images and other files are copied byte for byte.
                Files.write(dest, rel.endsWith(".xml") ? rewrite(rel, f.getValue()) : f.getValue());
                any = true;
            }
            // An AAR without resources adds no -S folder.
            if (any) libRes.add(dir);
        }
        // R.java's values pinned for the resources that the app's res holds, and every id declared
        Map<String, String> rValues = readRJava(rJava);
        Set<String> appResources = appResources(appRes);
        Path gen = out.resolve("app-res-gen/values");
        Files.createDirectories(gen);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : rValues.entrySet()) {
            // Keys are type/name, so string/app_name splits into string and app_name.
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String name = e.getKey().substring(type.length() + 1);
            // Every id in R.java is declared in ids.xml, whether or not the app's res has it.
            if (type.equals("id")) ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            // Only ids and the app's own resources are pinned; other entries of R.java are left
            // for aapt to number.
            if (type.equals("id") || appResources.contains(e.getKey())) {
                // R.java holds decimal values and public.xml takes hex, so 2131820571 becomes
                // 0x7f11001b. resName gives back the dotted spelling where R.java has '_'.
                pub.append("  <public type=\"").append(type).append("\" name=\"").append(resName(type, name, appResources))
                        .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(e.getValue()))).append("\"/>\n");
            }
        }
        Files.writeString(gen.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(gen.resolve("ids.xml"), ids.append("</resources>\n"));

        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "30", "--no-version-vectors", "-M", manifest.toString(), "-I", framework));
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        // The parent, app-res-gen, is passed because a -S folder holds type folders such as
        // values. The app's res comes first, then the generated values, then each library folder
        // in AAR order.
        cmd.addAll(List.of("-S", gen.getParent().toString()));
        for (Path d : libRes) cmd.addAll(List.of("-S", d.toString()));
        Path javaGen = Files.createDirectories(out.resolve("aapt-java"));
        cmd.addAll(List.of("-J", javaGen.toString(), "-F", apk.toString(), "--output-text-symbols", out.toString()));
        // Output and errors come merged in one stream and are read fully before waitFor, so a full
        // pipe cannot stall aapt; the text is printed only on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(log);
            throw new IllegalStateException("aapt failed");
        }
        // The final values: R.java's must be kept, library R classes take theirs from here
        Map<String, String> finals = new HashMap<>();
        Map<String, String> styleables = new HashMap<>();
        // aapt's R.txt lines read 'int type name value' or 'int[] styleable name { ... }'. The
        // split limit of 4 keeps the whole brace list in the last part. Arrays are keyed by name
        // alone, everything else by type/name.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            if (parts[0].equals("int[]")) styleables.put(parts[2], parts[3]);
            else finals.put(parts[1] + "/" + parts[2], parts[3]);
        }
        List<String> mismatched = new ArrayList<>();
        for (Map.Entry<String, String> e : rValues.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            if (!type.equals("id") && !appResources.contains(e.getKey())) continue;
            String actual = finals.get(e.getKey());
            // aapt writes hex and R.java decimal: Long.decode reads 0x7f11001b as 2131820571,
            // which equals Long.parseLong of R.java's text. A resource that aapt did not produce
            // also counts as a mismatch.
            if (actual == null || Long.decode(actual) != Long.parseLong(e.getValue())) {
                mismatched.add(e.getKey() + " R.java=" + e.getValue() + " aapt=" + actual);
            }
        }
        // All mismatches are listed together. Throwing here keeps main from writing the stamp, so
        // the next build reruns aapt.
        if (!mismatched.isEmpty()) {
            throw new IllegalStateException("aapt gave other values than R.java:\n" + String.join("\n", mismatched));
        }
        Path libR = target.resolve("generated-sources/library-r");
        // Old library R classes are removed first, so a package no longer among the AARs leaves no
        // file behind.
        deleteTree(libR);
        for (Map.Entry<String, List<String>> e : libSymbols.entrySet()) {
            writeLibraryR(libR, e.getKey(), e.getValue(), finals, styleables);
        }
    }

    /** A name that R.java spells with '_' where the resource has '.', for styles. */
    static final Map<String, String> appResourcesDotted = new HashMap<>();

    static String resName(String type, String name, Set<String> appResources) {
        // Names without a dot are not in the map and come back unchanged.
        return appResourcesDotted.getOrDefault(type + "/" + name, name);
    }

    /** type/name of every resource in the app's res (names with '.' are also kept as R.java spells them). */
    static Set<String> appResources(Path res) throws IOException {
        Set<String> result = new HashSet<>();
        // No res folder gives an empty set, so only ids are pinned.
        if (!Files.isDirectory(res)) return result;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String folder = f.getParent().getFileName().toString();
                // The type is the folder name before the first '-': drawable-hdpi gives drawable,
                // and values-night gives values.
                String type = folder.split("-")[0];
                if (type.equals("values")) {
                    String text = Files.readString(f);
                    // Matches the opening tags of value resources. string-array and integer-array
                    // fold into array, item takes its type attribute, and declare-styleable itself
                    // is skipped while the attr tags inside it still count.
                    Matcher m = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|plurals|item|bool|integer|declare-styleable|attr)\\b([^>]*)>").matcher(text);
                    while (m.find()) {
                        Matcher n = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(2));
                        if (!n.find()) continue;
                        String t = m.group(1);
                        if (t.endsWith("array")) t = "array";
                        if (t.equals("item")) {
                            Matcher ty = Pattern.compile("type=\"([^\"]+)\"").matcher(m.group(2));
                            // An item without a type attribute is skipped.
                            if (!ty.find()) continue;
                            t = ty.group(1);
                        }
                        if (t.equals("declare-styleable")) continue;
                        add(result, t, n.group(1));
                    }
                } else {
                    String name = f.getFileName().toString();
                    // The name is the file name without its extension, and .9.png is cut whole, so
                    // btn.9.png gives btn rather than btn.9.
                    name = name.endsWith(".9.png") ? name.substring(0, name.length() - 6) : name.replaceAll("\\.[^.]+$", "");
                    add(result, type, name);
                }
            }
        }
        return result;
    }

    static void add(Set<String> result, String type, String name) {
        // R.java spells '.' as '_', so style Theme.App is stored as style/Theme_App.
        String rName = name.replace('.', '_');
        result.add(type + "/" + rName);
        // appResourcesDotted is filled here while appResources walks the res, and resName reads it
        // when public.xml is built, so appResources must run before that loop.
        if (!rName.equals(name)) appResourcesDotted.put(type + "/" + rName, name);
    }

    static Map<String, String> readRJava(Path rJava) throws IOException {
        // LinkedHashMap keeps R.java's order for public.xml and the mismatch list.
        Map<String, String> values = new LinkedHashMap<>();
        String type = null;
        // A class line sets the type for the int fields after it; fields before any class line are
        // ignored. int[] fields do not match, since the pattern needs a space right after int.
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = Pattern.compile("static int (\\w+) = (-?\\d+);").matcher(line);
            if (f.find() && type != null) values.put(type + "/" + f.group(1), f.group(2));
        }
        return values;
    }

    /** The changes aapt1 needs in a library's resource XML. */
    static byte[] rewrite(String rel, byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        boolean values = rel.startsWith("values");
        // Only references followed by '<', that is element text such as >@dimen/w<, become
        // @fraction/.
        for (String fraction : fractions) text = text.replace("@dimen/" + fraction + "<", "@fraction/" + fraction + "<");
        // Up to five passes expand macros whose values hold further macros. Unknown names are put
        // back as they were, so any still left after five passes stay in the text.
        for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            // Each match is replaced through quoteReplacement, which keeps '$' and '\' in a macro
            // value literal.
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            text = sb.toString();
        }
        if (values) {
            // Macro definitions are dropped once their uses are expanded.
            text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            // Both <id name="x"/> and <id name="x">...</id> become <item type="id" name="x"/>, and
            // any body is dropped.
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
            // format is removed from attrs in the android namespace, whether it stands before or
            // after the name.
            text = text.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            text = text.replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1");
            // For example, <dimen name="w">50%</dimen> becomes <item name="w"
            // type="fraction">50%</item>, matching the @fraction/ references made above.
            text = PERCENT_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"fraction\">$2</item>");
            // A reference to android:lStar is swapped for a local attr android_lStar, declared as
            // a float right after the opening resources tag so the file also defines it.
            if (text.contains("name=\"android:lStar\"")) {
                text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\"/>");
                text = text.replaceFirst("<resources([^>]*)>", "<resources$1><attr name=\"android_lStar\" format=\"float\"/>");
            }
        } else {
            // In layouts and other non-values XML, a plain @id/ reference becomes @+id/, which
            // declares the id where it is used.
            text = text.replace("\"@id/", "\"@+id/");
            // lStar attributes in the android or app namespace are dropped from non-values files.
            text = text.replaceAll("\\s(android|app):lStar=\"[^\"]*\"", "");
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void writeLibraryR(Path root, String pkg, List<String> symbols, Map<String, String> finals,
                              Map<String, String> styleables) throws IOException {
        // TreeMaps sort types and names, so the generated source is identical on every run.
        Map<String, Map<String, String>> byType = new TreeMap<>();
        for (String line : symbols) {
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) continue;
            String type = parts[1], name = parts[2], field;
            if (parts[0].equals("int[]")) {
                // Styleable arrays take aapt's list with the braces stripped, so '{ 0x1, 0x2 }'
                // gives int[] Foo = { 0x1, 0x2 };. A name that aapt did not produce yields an
                // empty array.
                field = "int[] " + name + " = {" + styleables.getOrDefault(name, "{ }").replaceAll("[{}]", "") + "};";
            } else {
                // Values come from the app's aapt R.txt, not from the library's own R.txt, so they
                // match the packaged resources.
                String value = finals.get(type + "/" + name);
                if (value == null) {
                    // If the type/name key is absent, the first entry of any type with that name
                    // is used, in the HashMap's order; with no match the field is 0.
                    value = finals.entrySet().stream().filter(x -> x.getKey().endsWith("/" + name))
                            .map(Map.Entry::getValue).findFirst().orElse("0");
                }
                field = "int " + name + " = " + value + ";";
            }
            byType.computeIfAbsent(type, k -> new TreeMap<>()).put(name, field);
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String f : t.getValue().values()) sb.append("    public static ").append(f).append('\n');
            sb.append("  }\n");
        }
        // Package a.b gives a/b/R.java under root.
        Path file = root.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.append("}\n"));
    }

    static void writeTestConfig(Path testClasses, Path manifest, Path apk) throws IOException {
        // Placed under test-classes, so the file sits on the test class path.
        Path file = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(file.getParent());
        // Both paths are written as given; main passes absolute ones. The package is fixed to the
        // app's own.
        Files.writeString(file, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.evvoro.app\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
