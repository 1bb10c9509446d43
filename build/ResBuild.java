/*
 * Rewrites Android resource ids around an aapt run so that a build keeps the ids recorded in a
 * committed R.java. The pins mode reads that R.java with readR, scans resource directories for
 * what exists, and writes public declarations in which anim ids move to type 0x04. The swap mode
 * walks the packaged resources.arsc and binary XML chunks with table, pkg and xml, passing each id
 * found through swapId. It then rewrites the hex literals of the given R.java files the same way.
 * The check mode compares two R.java files through readR and exits with status 1 on any differing
 * id.
 */
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step for Debian's aapt (v1), run by build/resources.sh.
 *
 *  pins RJAVA OUT.xml RESDIR...   writes the &lt;public&gt; pins of every committed R field whose resource exists in RESDIR...
 *                                 anim is pinned at type 0x04 and one attr at 0x7f010000, since aapt v1 wants attr first.
 *  swap AP_ RJAVA...              exchanges the type ids 0x01 and 0x04 back in the resource table, every binary XML and the
 *                                 generated R.java files.
 *  check RJAVA GENERATED_RJAVA    fails when aapt gave a committed name another id.
 */
public class ResBuild {
    /**
     * The two type ids exchanged by swapId and pkg; the exchange is its own inverse, so applying
     * swapId twice returns the input.
     */
    static final int A = 0x01, B = 0x04;

    public static void main(String[] args) throws Exception {
        // args[0] picks the mode; an empty args array throws ArrayIndexOutOfBoundsException before
        // any work.
        switch (args[0]) {
            case "pins": pins(args); break;
            case "swap": swap(args); break;
            case "check": check(args[1], args[2]); break;
            default: throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * Each field is keyed by the latest class header seen: "static final class anim" followed by
     * "public static final int fade = 0x7f010002;" gives "anim/fade" mapped to 0x7f010002. Fields
     * before any class line are dropped, and a repeated key keeps its last value. The
     * LinkedHashMap keeps file order, which pins and check follow.
     */
    static Map<String, Integer> readR(String path) throws IOException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern field = Pattern.compile("static (?:final )?int (\\w+) = 0x([0-9a-fA-F]{8});");
        for (String line : Files.readAllLines(Paths.get(path))) {
            Matcher m = cls.matcher(line);
            if (m.find()) { type = m.group(1); continue; }
            m = field.matcher(line);
            // The value is parsed as a long and then narrowed, so ids with the top bit set still
            // parse; the pattern requires all eight hex digits.
            if (m.find() && type != null) ids.put(type + "/" + m.group(1), (int) Long.parseLong(m.group(2), 16));
        }
        return ids;
    }

    /**
     * args[1] is the committed R.java, args[2] the output file, and args[3] onward the resource
     * roots.
     */
    static void pins(String[] args) throws Exception {
        Map<String, Integer> committed = readR(args[1]);
        Set<String> present = new HashSet<>();
        Pattern item = Pattern.compile("<(color|string|style|dimen|bool|integer|array|string-array|integer-array|attr|item|declare-styleable)\\b([^>]*)>");
        Pattern name = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern itemType = Pattern.compile("\\btype=\"([^\"]+)\"");
        for (int i = 3; i < args.length; i++) {
            Path root = Paths.get(args[i]);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // The resource type is the parent folder name up to its first dash:
                    // "drawable-hdpi" gives "drawable" and "values-v21" gives "values".
                    String dir = f.getParent().getFileName().toString().split("-")[0];
                    String file = f.getFileName().toString();
                    // Files outside values count by their name up to the first dot, so
                    // "ic_x.9.png" becomes "drawable/ic_x"; a file name without any dot makes
                    // substring throw.
                    if (!dir.equals("values")) present.add(dir + "/" + file.substring(0, file.indexOf('.')));
                    if (!file.endsWith(".xml")) continue;
                    String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                    // Ids created with @+id/ in any XML file, values files included, are recorded.
                    Matcher ids = Pattern.compile("@\\+id/(\\w+)").matcher(text);
                    while (ids.find()) present.add("id/" + ids.group(1));
                    if (!dir.equals("values")) continue;
                    Matcher m = item.matcher(text);
                    while (m.find()) {
                        Matcher n = name.matcher(m.group(2));
                        if (!n.find()) continue;
                        String t = m.group(1);
                        // An item element takes its type from its type attribute and is skipped
                        // without one; string-array and integer-array then fold into "array",
                        // matching R's array class.
                        if (t.equals("item")) {
                            Matcher it = itemType.matcher(m.group(2));
                            if (!it.find()) continue;
                            t = it.group(1);
                        }
                        if (t.endsWith("array")) t = "array";
                        present.add(t + "/" + n.group(1));
                    }
                }
            }
        }
        Map<String, String> styles = new HashMap<>();
        // R field names have their dots turned into underscores, so "style/Theme.App" is stored
        // under the key "style/Theme_App" with the value "Theme.App", letting a committed style
        // field find its real name.
        for (String p : present) if (p.startsWith("style/")) styles.put(p.replace('.', '_'), p.substring(6));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // This pin is written before all others, so one attr always sits at 0x7f010000.
        out.append("    <public type=\"attr\" name=\"colorPrimary\" id=\"0x7f010000\"/>\n");
        for (Map.Entry<String, Integer> e : committed.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String field = e.getKey().substring(type.length() + 1);
            String resName = field;
            if (type.equals("style")) {
                resName = styles.get(e.getKey());
                if (resName == null) continue;
            } else if (type.equals("id")) {
                out.append("    <item type=\"id\" name=\"").append(field).append("\"/>\n");
            } else if (!present.contains(e.getKey())) {
                continue;
            }
            int id = e.getValue();
            // Only the type byte changes: 0x7f010002 becomes 0x7f040002, whatever type the
            // committed id had.
            if (type.equals("anim")) id = (id & 0xff00ffff) | (B << 16);
            out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, resName, id));
        }
        out.append("</resources>\n");
        Files.write(Paths.get(args[2]), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only names present in both files are compared, so names that aapt did not generate are not
     * errors. All mismatches are gathered before the single report and exit.
     */
    static void check(String committedPath, String generatedPath) throws IOException {
        Map<String, Integer> committed = readR(committedPath), generated = readR(generatedPath);
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, Integer> e : committed.entrySet()) {
            Integer g = generated.get(e.getKey());
            if (g != null && !g.equals(e.getValue()))
                wrong.add(String.format("%s: committed 0x%08x, aapt 0x%08x", e.getKey(), e.getValue(), g));
        }
        if (!wrong.isEmpty()) {
            System.err.println("aapt gave committed R names other ids:\n  " + String.join("\n  ", wrong));
            System.exit(1);
        }
    }

    /**
     * Only ids of package 0x7f are touched: 0x7f010005 becomes 0x7f040005 and back, while ids of
     * other packages and other type bytes pass through unchanged.
     */
    static int swapId(int v) {
        if ((v >>> 24) != 0x7f) return v;
        int t = (v >> 16) & 0xff;
        if (t == A) return (v & 0xff00ffff) | (B << 16);
        if (t == B) return (v & 0xff00ffff) | (A << 16);
        return v;
    }

    /** A Res_value at off: rewrites its data when it is a reference or attribute of this package. */
    static void value(ByteBuffer b, int off) {
        // The data type byte sits at offset 3 of the 8-byte Res_value. Types 1, 2, 7 and 8 are
        // reference, attribute and their dynamic forms, whose data at offset 4 is a resource id.
        int type = b.get(off + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(off + 4, swapId(b.getInt(off + 4)));
    }

    static void swap(String[] args) throws Exception {
        // args[1] is the packaged file, rewritten in place; the remaining arguments are R.java
        // files.
        Path ap = Paths.get(args[1]);
        Map<String, byte[]> data = new LinkedHashMap<>();
        Map<String, ZipEntry> entries = new LinkedHashMap<>();
        // Every entry is read fully into memory before the output stream opens, because writing to
        // the same path truncates it.
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(ap)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), e);
                data.put(e.getName(), in.readAllBytes());
            }
        }
        for (Map.Entry<String, byte[]> d : data.entrySet()) {
            ByteBuffer b = ByteBuffer.wrap(d.getValue()).order(ByteOrder.LITTLE_ENDIAN);
            if (d.getKey().equals("resources.arsc")) table(b);
            else if (d.getKey().endsWith(".xml") && b.capacity() > 8 && b.getShort(0) == 0x0003 && b.getShort(2) == 8) xml(b);
        }
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(ap)))) {
            for (Map.Entry<String, byte[]> d : data.entrySet()) {
                ZipEntry e = new ZipEntry(d.getKey());
                // Each entry keeps its compression method. STORED entries need size, compressed
                // size and CRC set before putNextEntry, or ZipOutputStream throws.
                e.setMethod(entries.get(d.getKey()).getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d.getValue());
                    e.setSize(d.getValue().length);
                    e.setCompressedSize(d.getValue().length);
                    e.setCrc(crc.getValue());
                }
                out.putNextEntry(e);
                out.write(d.getValue());
                out.closeEntry();
            }
        }
        // Any literal of the form 0x7fTTEEEE is rewritten, so 0x7f040003 becomes 0x7f010003; the
        // output is lower-case hex.
        Pattern lit = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})");
        for (int i = 2; i < args.length; i++) {
            Path r = Paths.get(args[i]);
            Matcher m = lit.matcher(new String(Files.readAllBytes(r), StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swapId((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16))));
            m.appendTail(sb);
            Files.write(r, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void table(ByteBuffer b) {
        // Walking starts after the table header, whose size sits at offset 2, and steps chunk by
        // chunk by the size at offset 4; only the package chunk with id 0x7f is changed.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.capacity()) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) pkg(b, pos, size);
            pos += size;
        }
    }

    static void pkg(ByteBuffer b, int start, int size) {
        // Offset 268 of the package header holds the offset of the type string pool, and that
        // pool's index array follows its header.
        int pool = start + b.getInt(start + 268);
        int offsets = pool + (b.getShort(pool + 2) & 0xffff);
        // Type names are indexed by id minus one, so swapping index entries 0 and 3 swaps the
        // names of types 0x01 and 0x04.
        int first = b.getInt(offsets + 4 * (A - 1));
        b.putInt(offsets + 4 * (A - 1), b.getInt(offsets + 4 * (B - 1)));
        b.putInt(offsets + 4 * (B - 1), first);
        // Clears the pool's sorted flag, since the swapped offsets may no longer be in order.
        b.putInt(pool + 16, b.getInt(pool + 16) & ~1);
        int pos = start + (b.getShort(start + 2) & 0xffff);
        while (pos < start + size) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, chunk = b.getInt(pos + 4);
            // Type spec (0x0202) and type (0x0201) chunks both carry their type id at offset 8.
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                if (id == A || id == B) b.put(pos + 8, (byte) (id == A ? B : A));
            }
            if (type == 0x0201) {
                // Flags byte; the sparse entry layout is not handled, so the build stops here.
                if (b.get(pos + 9) != 0) throw new IllegalStateException("sparse type chunk");
                // Entry count and entries start; the offsets array follows the chunk header, with
                // -1 marking a missing entry.
                int count = b.getInt(pos + 12), entries = pos + b.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(pos + header + 4 * i);
                    if (off == -1) continue;
                    int e = entries + off, esize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
                    // Complex flag: a map entry holds its parent id at offset 8 and its item count
                    // at offset 12, followed by 12-byte items, each a key id plus a Res_value.
                    if ((flags & 1) != 0) {
                        b.putInt(e + 8, swapId(b.getInt(e + 8)));
                        int n = b.getInt(e + 12);
                        for (int k = 0; k < n; k++) {
                            int map = e + esize + 12 * k;
                            b.putInt(map, swapId(b.getInt(map)));
                            value(b, map + 4);
                        }
                    } else {
                        // A plain entry has a single Res_value right after its header.
                        value(b, e + esize);
                    }
                }
            }
            pos += chunk;
        }
    }

    static void xml(ByteBuffer b) {
        // Skips the 8-byte file header already checked in swap.
        int pos = 8;
        while (pos < b.capacity()) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // Resource map chunk: a plain array of attribute ids, swapped word by word.
            if (type == 0x0180) {
                for (int p = pos + header; p < pos + size; p += 4) b.putInt(p, swapId(b.getInt(p)));
            } else if (type == 0x0102) {
                // Start tag: attribute start, size and count follow the namespace and name
                // indexes, and each attribute's Res_value sits 12 bytes into it.
                int ext = pos + header;
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) value(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                // CDATA chunk: its Res_value follows the 4-byte data index.
                value(b, pos + header + 4);
            }
            pos += size;
        }
    }
}
