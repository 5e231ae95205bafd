// Helper for tools/android-prep.sh (compiled there with javac, run as: java -cp target/android/tool AndroidPrep <command> ...)
// (JDK 11+; no dependencies). Commands:
//   filter-res   <framework-public.txt> <report file> [<src res dir> <dst res dir>]...
//       copies a library's res/ without folders qualified above -v29 and without references to
//       framework attributes/resources that API 29 (the aapt -I framework-res.apk) does not know;
//       appends "styleable <Name> <attr>" lines for attributes dropped from declare-styleables.
//   merge-manifest <framework-public.txt> <report> <app manifest> <applicationId> <out> <lib manifest>...
//       a small manifest merger: copies permissions and application components of the libraries
//       into the app manifest (resolving relative class names and ${applicationId}); drops tools:
//       attributes and android: attributes unknown to API 29 so that aapt v1 can compile it into
//       the resources apk (Robolectric's package manager reads the manifest from that apk).
//   gen-r <aapt R.txt> <src out dir> <styleable report> <android-all.jar> <full pkgs a:b> [<lib pkg>=<lib R.txt>]...
//       writes R.java for the app's packages (all symbols) and for each library package
//       (its own R.txt symbols), putting back dropped framework attributes into styleables.
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Each command reads its inputs, rewrites text or a DOM and writes the result. The only state
 * shared between calls is MACROS, which collectMacros fills before filterRes reads it.
 */
public class AndroidPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  public static void main(String[] a) throws Exception {
    // a[0] must be present: with no arguments, the array access throws
    // ArrayIndexOutOfBoundsException. For filter-res, the arguments from index 3 are
    // source/destination pairs. With eight arguments, i takes 3 and 5, giving two pairs; a
    // trailing odd argument is ignored because i + 1 < a.length fails for it.
    switch (a[0]) {
      case "filter-res": {
        List<Path[]> pairs = new ArrayList<>();
        for (int i = 3; i + 1 < a.length; i += 2) pairs.add(new Path[] {Paths.get(a[i]), Paths.get(a[i + 1])});
        // Macros are gathered from every source before any folder is filtered, so a macro defined
        // in one library is expanded in another. MACROS is static and keeps entries from all
        // pairs, and a later definition of the same name replaces an earlier one.
        collectMacros(pairs);
        // The framework list is loaded again for each pair, and every pair appends its own lines
        // to the same report.
        for (Path[] p : pairs) filterRes(Paths.get(a[1]), p[0], p[1], Paths.get(a[2]));
        break;
      }
      case "merge-manifest": mergeManifest(a); break;
      case "gen-r": genR(a); break;
      default: throw new IllegalArgumentException(a[0]);
    }
  }

  // ---------------------------------------------------------------- filter-res
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$|-v(\\d+)-");
  /**
   * Group 1 is the opening tag, group 2 the styleable name, group 3 the body and group 4 the
   * closing tag. The lazy body with DOTALL stops at the first closing tag.
   */
  static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
  /**
   * Only self-closing attr elements whose name has the android: prefix match, and group 1 is the
   * attribute name without that prefix.
   */
  static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("\\s*<attr\\s[^>]*?name=\"android:([A-Za-z0-9_]+)\"[^>]*?/>");
  static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  /**
   * Maps each macro name to its trimmed body, filled by collectMacros and read by expandMacros.
   */
  static final Map<String, String> MACROS = new HashMap<>();

  /** aapt2-only <macro> resources (Material 1.8+): collected from every library, expanded where referenced */
  static void collectMacros(List<Path[]> pairs) throws IOException {
    for (Path[] p : pairs) {
      if (!Files.isDirectory(p[0])) continue;
      try (Stream<Path> st = Files.walk(p[0])) {
        // Only .xml files whose immediate folder name starts with values are scanned, which also
        // covers qualified folders such as values-night.
        for (Path f : st.filter(x -> x.getParent().getFileName().toString().startsWith("values") && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
          Matcher m = MACRO_DEF.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
          while (m.find()) MACROS.put(m.group(1), m.group(2).trim());
        }
      }
    }
  }

  static String expandMacros(String t) {
    // Expansion repeats so that a macro whose body refers to another macro is resolved as well. It
    // stops after five rounds, so self-referring macros cannot loop forever. An unknown name is
    // written back unchanged, which leaves its @macro/ text in place for later rounds to find
    // again.
    for (int round = 0; round < 5 && t.contains("@macro/"); round++) {
      Matcher m = MACRO_REF.matcher(t);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = MACROS.get(m.group(1));
        // quoteReplacement keeps any $ or backslash in a macro body literal instead of reading it
        // as a group reference.
        m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
      }
      m.appendTail(sb);
      t = sb.toString();
    }
    return t;
  }
  /**
   * Applied with matches() to one item that ITEM_ANY found. It tells whether the item names a
   * framework attribute and captures that attribute's name.
   */
  static final Pattern ITEM_ANDROID = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
  /**
   * An item is either self-closing or runs to the first </item>; DOTALL lets its body span lines.
   * The leading whitespace is part of the match, so dropping an item leaves no blank line.
   */
  static final Pattern ITEM_ANY = Pattern.compile("\\s*<item\\s[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
  static final Pattern XML_ANDROID_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"([^\"]*)\"");
  static final Pattern FW_REF = Pattern.compile("[@?]android:(?:(attr|color|dimen|drawable|style|string|integer|bool|id|anim|animator|interpolator|layout|array|fraction|mipmap|font|transition|xml|raw|plurals)/)?([A-Za-z0-9_.]+)");

  /**
   * Each line is split at its first slash into type and name, so attr/textColor adds textColor to
   * the attr set. Lines without a slash are skipped, and a repeated line changes nothing.
   */
  static Map<String, Set<String>> loadFramework(Path list) throws IOException {
    Map<String, Set<String>> m = new HashMap<>();
    for (String l : Files.readAllLines(list)) {
      String[] p = l.trim().split("/", 2);
      if (p.length == 2) m.computeIfAbsent(p[0], k -> new HashSet<>()).add(p[1]);
    }
    return m;
  }

  static boolean knownRef(Map<String, Set<String>> fw, String type, String name) {
    if (type == null) type = "attr";  // ?android:foo
    Set<String> s = fw.get(type);
    return s != null && s.contains(name);
  }

  /** true if every framework reference in the text is known to API 29 */
  static boolean refsOk(Map<String, Set<String>> fw, String text) {
    // Stops at the first unknown reference; text with no framework reference passes.
    Matcher m = FW_REF.matcher(text);
    while (m.find()) if (!knownRef(fw, m.group(1), m.group(2))) return false;
    return true;
  }

  /**
   * Copies each folder of src into dst: non-XML files byte for byte, XML files rewritten so the
   * older aapt accepts them. Every change is logged in rep, which is appended to the report at the
   * end.
   */
  static void filterRes(Path fwList, Path src, Path dst, Path report) throws IOException {
    Map<String, Set<String>> fw = loadFramework(fwList);
    Set<String> attrs = fw.getOrDefault("attr", Set.of());
    List<String> rep = new ArrayList<>();
    // A missing source directory returns before anything is copied or reported.
    if (!Files.isDirectory(src)) return;
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(src)) {
      for (Path dir : dirs) {
        String dn = dir.getFileName().toString();
        Matcher vm = VERSION_QUALIFIER.matcher(dn);
        if (vm.find()) {
          int v = Integer.parseInt(vm.group(1) != null ? vm.group(1) : vm.group(2));
          // For example, drawable-v31 gives 31 and the whole folder is skipped with a dropped-dir
          // line, while values-v29 and unqualified folders are kept.
          if (v > 29) { rep.add("dropped-dir " + src + "/" + dn); continue; }
        }
        Path out = dst.resolve(dn);
        Files.createDirectories(out);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
          for (Path f : files) {
            String fn = f.getFileName().toString();
            // REPLACE_EXISTING lets a rerun overwrite output left by an earlier run.
            if (!fn.endsWith(".xml")) { Files.copy(f, out.resolve(fn), StandardCopyOption.REPLACE_EXISTING); continue; }
            String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            String t = s;
            final String where = dn + "/" + fn;
            // Macro references are expanded in XML files of every folder, not only values.
            if (t.contains("@macro/")) { t = expandMacros(t); rep.add("macros-expanded " + src + "/" + where); }
            if (dn.startsWith("values")) {
              // Macro definitions are removed once references are expanded, since the older aapt
              // does not know the tag.
              t = MACRO_DEF.matcher(t).replaceAll("");
              // The short form <id name="x"/> becomes the long form <item type="id" name="x"/>.
              t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
              // aapt2 shorthand tags aapt v1 does not know: <font name="x">@font/y</font>
              t = t.replaceAll("<font\\s+name=\"([^\"]+)\"\\s*>(.*?)</font>", "<item type=\"font\" name=\"$1\">$2</item>");
              // aapt2 takes <dimen>30%</dimen> (a fraction); aapt v1 only through <item format="fraction">
              t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            }
            if (dn.startsWith("values")) {
              // declare-styleable: drop <attr name="android:X"/> unknown to API 29 (gen-r puts the id back)
              Matcher sm = STYLEABLE.matcher(t);
              StringBuilder sb = new StringBuilder();
              while (sm.find()) {
                String name = sm.group(2);
                String body = sm.group(3);
                Matcher am = STYLEABLE_ANDROID_ATTR.matcher(body);
                StringBuilder bb = new StringBuilder();
                // A known framework attribute keeps only its reference: its format= is stripped.
                // An unknown one is removed and logged as "styleable Name attr", which genR later
                // reads to restore it. For example, android:textColor with format="color" is kept
                // without the format when textColor is in the API 29 list.
                while (am.find()) {
                  // a framework attribute is only referenced, never (re)defined: no format= for aapt v1
                  if (attrs.contains(am.group(1))) am.appendReplacement(bb, Matcher.quoteReplacement(am.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                  else { am.appendReplacement(bb, ""); rep.add("styleable " + name + " " + am.group(1)); }
                }
                am.appendTail(bb);
                // quoteReplacement because the rebuilt styleable text may contain $ or
                // backslashes.
                sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + bb + sm.group(4)));
              }
              sm.appendTail(sb);
              t = sb.toString();
              // style items naming an unknown framework attribute, or whose value refers to an unknown framework resource
              Matcher im = ITEM_ANY.matcher(t);
              sb = new StringBuilder();
              while (im.find()) {
                String item = im.group();
                Matcher an = ITEM_ANDROID.matcher(item);
                boolean drop = false;
                // An item is dropped when its name is android:X with X unknown to API 29, or when
                // anything in it, name or value, refers to an unknown framework resource. The item
                // text, squeezed onto one line, goes to the report.
                if (an.matches() && !attrs.contains(an.group(1))) drop = true;
                if (!drop && !refsOk(fw, item)) drop = true;
                if (drop) rep.add("item " + where + " " + item.trim().replaceAll("\\s+", " "));
                im.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(item));
              }
              im.appendTail(sb);
              t = sb.toString();
              // Unknown references outside items, such as in a style's parent attribute, only
              // produce a warning; the file is still written with them.
              if (!refsOk(fw, t)) rep.add("WARNING unresolved framework reference left in " + src + "/" + where);
            } else {
              // layouts, drawables, colors...: drop attributes unknown to API 29 or referring to unknown framework resources
              Matcher xm = XML_ANDROID_ATTR.matcher(t);
              StringBuilder sb = new StringBuilder();
              while (xm.find()) {
                // An attribute is removed when its name is unknown to API 29 or its value refers
                // to an unknown framework resource. The pattern includes the leading whitespace,
                // so removal leaves no double space behind.
                boolean drop = !attrs.contains(xm.group(1)) || !refsOk(fw, xm.group(2));
                if (drop) rep.add("xml-attr " + where + " android:" + xm.group(1) + "=\"" + xm.group(2) + "\"");
                xm.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(xm.group()));
              }
              xm.appendTail(sb);
              t = sb.toString();
              // aapt2 accepts forward references to ids declared later in the file, aapt v1 wants @+id
              t = t.replace("\"@id/", "\"@+id/");
              if (!refsOk(fw, t.replaceAll("xmlns:android=\"[^\"]*\"", ""))) rep.add("WARNING unresolved framework reference left in " + src + "/" + where);
            }
            // Files are written even when nothing changed, so dst holds a full copy of every kept
            // folder.
            Files.write(out.resolve(fn), t.getBytes(StandardCharsets.UTF_8));
          }
        }
      }
    }
    // CREATE with APPEND lets several pairs and commands add to one report. The file is never
    // truncated here, so lines from an earlier run stay until it is deleted.
    Files.write(report, rep, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  // ---------------------------------------------------------------- merge-manifest
  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getAttributeNS and getNamespaceURI to see the android and
    // tools namespaces.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    // Only element children are returned; text, whitespace and comments are skipped.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  static Element child(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  /**
   * Elements match by tag and android:name, for example activity|p.Main. A nameless element below
   * the root, such as an intent-filter, falls back to sig, so two of them merge only when their
   * whole content is equal. A nameless element directly under the root keys on its tag alone, so a
   * library's queries meets the app's queries.
   */
  static String key(Element e) {
    String n = e.getAttributeNS(ANDROID_NS, "name");
    if (n.isEmpty() && e.getParentNode() != e.getOwnerDocument().getDocumentElement()) n = sig(e);
    return e.getTagName() + "|" + n;
  }

  /**
   * The signature is the tag, the sorted attribute list and the children's signatures in order.
   * Attribute order is therefore ignored, child order counts, and text content is not part of it.
   */
  private static String sig(Element e) {
    List<String> l = new ArrayList<>();
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) l.add(at.item(i).getNodeName() + "=" + at.item(i).getNodeValue());
    Collections.sort(l);
    StringBuilder b = new StringBuilder(e.getTagName()).append(l).append('[');
    for (Element c : children(e)) b.append(sig(c));
    return b.append(']').toString();
  }

  /**
   * Rewrites the subtree in place. ${applicationId} in any attribute becomes appId. An
   * android:name or android:targetActivity on a component or application tag is made absolute:
   * with pkg p, both .Main and Main become p.Main, while a.b.Main stays. A null pkg leaves names
   * as they are.
   */
  static void resolveNames(Element e, String pkg, String appId) {
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      Attr a = (Attr) at.item(i);
      String v = a.getValue();
      if (v.contains("${applicationId}")) a.setValue(v = v.replace("${applicationId}", appId));
      if (ANDROID_NS.equals(a.getNamespaceURI()) && (a.getLocalName().equals("name") || a.getLocalName().equals("targetActivity"))) {
        String tag = e.getTagName();
        boolean component = Set.of("activity", "activity-alias", "service", "receiver", "provider", "application").contains(tag);
        if (component && pkg != null) {
          if (v.startsWith(".")) a.setValue(pkg + v);
          else if (!v.contains(".")) a.setValue(pkg + "." + v);
        }
      }
    }
    for (Element c : children(e)) resolveNames(c, pkg, appId);
  }

  /**
   * Recursively merges lib into target. The target keeps its own attributes and gains only the
   * ones it lacks, skipping namespace declarations and tools attributes. Children with the same
   * key merge, and other children are copied in. A target child marked tools:node="remove" blocks
   * the library child, and "replace" keeps the target child untouched.
   */
  static void mergeInto(Document doc, Element target, Element lib) {
    // attributes the target does not have yet
    NamedNodeMap at = lib.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      Attr a = (Attr) at.item(i);
      if (a.getName().startsWith("xmlns")) continue;
      if (TOOLS_NS.equals(a.getNamespaceURI())) continue;
      // Namespaced attributes are compared by namespace and local name, others by their plain
      // name.
      if (a.getNamespaceURI() != null ? !target.hasAttributeNS(a.getNamespaceURI(), a.getLocalName()) : !target.hasAttribute(a.getName()))
        target.setAttributeNodeNS((Attr) doc.importNode(a, true));
    }
    Map<String, Element> have = new HashMap<>();
    for (Element c : children(target)) have.put(key(c), c);
    for (Element c : children(lib)) {
      String k = key(c);
      Element t = have.get(k);
      if (t != null) {
        if ("remove".equals(t.getAttributeNS(TOOLS_NS, "node"))) continue;
        if (!"replace".equals(t.getAttributeNS(TOOLS_NS, "node"))) mergeInto(doc, t, c);
      } else {
        Node n = doc.importNode(c, true);
        target.appendChild(n);
        // The copied child joins the map, so a second library child with the same key merges into
        // it instead of being added twice.
        have.put(k, (Element) n);
      }
    }
  }

  /**
   * After the framework list and report are read, the arguments shift by two. With merge-manifest
   * fw rep app id out l1 l2, a becomes [rep, app, id, out, l1, l2]: a[1] is the app manifest, a[2]
   * the applicationId, a[3] the output, and a[4] onward the library manifests.
   */
  static void mergeManifest(String[] a) throws Exception {
    Set<String> fwAttrs = loadFramework(Paths.get(a[1])).getOrDefault("attr", Set.of());
    Path report = Paths.get(a[2]);
    a = Arrays.copyOfRange(a, 2, a.length);
    Path app = Paths.get(a[1]);
    String appId = a[2];
    Path out = Paths.get(a[3]);
    Document doc = parse(app);
    Element root = doc.getDocumentElement();
    String appPkg = root.getAttribute("package");
    // A manifest without a package attribute takes the applicationId, which then also serves as
    // the base for its relative class names.
    if (appPkg.isEmpty()) root.setAttribute("package", appPkg = appId);
    resolveNames(root, appPkg, appId);
    Element application = child(root, "application");
    // An application element is created when missing, so library components always have a place to
    // merge into.
    if (application == null) { application = doc.createElement("application"); root.appendChild(application); }
    Set<String> topKinds = Set.of("uses-permission", "uses-permission-sdk-23", "permission", "uses-feature", "queries");
    for (int i = 4; i < a.length; i++) {
      Path lp = Paths.get(a[i]);
      // Library manifests that don't exist are skipped without a report line.
      if (!Files.exists(lp)) continue;
      Element lr = parse(lp).getDocumentElement();
      String pkg = lr.getAttribute("package");
      resolveNames(lr, pkg, appId);
      Map<String, Element> have = new HashMap<>();
      // The map of the root's children is rebuilt for each library, so elements added by earlier
      // libraries are matched as well.
      for (Element c : children(root)) have.put(key(c), c);
      for (Element c : children(lr)) {
        String tag = c.getTagName();
        if (topKinds.contains(tag)) {
          Element t = have.get(key(c));
          // New top-level elements are inserted before application. An existing one stays
          // unchanged except queries, whose children merge; for example, a uses-permission the app
          // already has is not added again.
          if (t == null) { Node n = doc.importNode(c, true); root.insertBefore(n, application); have.put(key(c), (Element) n); }
          else if (tag.equals("queries")) mergeInto(doc, t, c);
        } else if (tag.equals("application")) {
          mergeInto(doc, application, c);
        }
      }
    }
    // drop tools:node="remove" elements left in the app manifest
    NodeList all = doc.getElementsByTagName("*");
    List<Element> rm = new ArrayList<>();
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) rm.add(e);
    }
    for (Element e : rm) e.getParentNode().removeChild(e);
    // attributes aapt v1 cannot compile against API 29
    List<String> rep = new ArrayList<>();
    all = doc.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      NamedNodeMap at = e.getAttributes();
      // Attributes are walked from the end because removing one shifts the indexes of those after
      // it.
      for (int j = at.getLength() - 1; j >= 0; j--) {
        Attr x = (Attr) at.item(j);
        if (TOOLS_NS.equals(x.getNamespaceURI())) e.removeAttributeNode(x);
        else if (ANDROID_NS.equals(x.getNamespaceURI()) && !fwAttrs.contains(x.getLocalName())) {
          // Each removed android attribute is reported with its tag, the element's android:name
          // and its value, so the loss can be traced.
          rep.add("manifest-attr " + e.getTagName() + " " + e.getAttributeNS(ANDROID_NS, "name") + " android:" + x.getLocalName() + "=\"" + x.getValue() + "\"");
          e.removeAttributeNode(x);
        }
      }
    }
    Files.write(report, rep, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    // The merged DOM is written indented, after the output folder is created.
    Transformer tf = TransformerFactory.newInstance().newTransformer();
    tf.setOutputProperty(OutputKeys.INDENT, "yes");
    Files.createDirectories(out.getParent());
    tf.transform(new DOMSource(doc), new StreamResult(out.toFile()));
  }

  // ---------------------------------------------------------------- gen-r
  static final class Sym {
    final String kind, type, name; String value;
    Sym(String kind, String type, String name, String value) { this.kind = kind; this.type = type; this.name = name; this.value = value; }
  }

  static List<Sym> readRTxt(Path p) throws IOException {
    List<Sym> l = new ArrayList<>();
    for (String line : Files.readAllLines(p)) {
      line = line.trim();
      if (line.isEmpty()) continue;
      // Splits into at most four parts, so an int[] value such as { 0x01010034, 0x7f030001 } stays
      // whole in s[3]. A non-empty line with fewer than three words throws.
      String[] s = line.split(" ", 4);
      l.add(new Sym(s[0], s[1], s[2], s.length > 3 ? s[3] : ""));
    }
    return l;
  }

  /**
   * Turns "{ 0x01010034, 0x7f030001 }" into ints: each entry loses its 0x and is parsed as hex
   * through long, so values of 0x80000000 and above still fit before the cast to int. Empty braces
   * give an empty array.
   */
  static int[] parseArray(String v) {
    String in = v.replace("{", "").replace("}", "").trim();
    if (in.isEmpty()) return new int[0];
    return Arrays.stream(in.split(",")).map(String::trim).mapToInt(x -> (int) Long.parseLong(x.substring(2), 16)).toArray();
  }

  /**
   * Inverse of parseArray, writing eight hex digits per entry.
   */
  static String formatArray(int[] ids) {
    return "{ " + Arrays.stream(ids).mapToObj(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ")) + " }";
  }

  /** puts framework attributes dropped by filter-res back into the styleables of the app R.txt */
  static void patchStyleables(List<Sym> syms, Map<String, List<String>> dropped, Class<?> androidAttr) throws Exception {
    for (int i = 0; i < syms.size(); i++) {
      Sym s = syms.get(i);
      if (!s.kind.equals("int[]") || !dropped.containsKey(s.name)) continue;
      int[] old = parseArray(s.value);
      // index entries that follow
      int j = i + 1;
      List<Sym> idx = new ArrayList<>();
      while (j < syms.size() && syms.get(j).kind.equals("int") && syms.get(j).type.equals("styleable") && syms.get(j).name.startsWith(s.name + "_")) idx.add(syms.get(j++));
      List<int[]> entries = new ArrayList<>();  // {id, oldIndex}
      // Each entry remembers its origin: an old entry keeps its index k, and added entries get the
      // keys -1, -2 and so on, so every entry can be found in remap after sorting.
      for (int k = 0; k < old.length; k++) entries.add(new int[] {old[k], k});
      List<String> added = new ArrayList<>();
      for (String attr : dropped.get(s.name)) {
        String constName = s.name + "_android_" + attr;
        // An attribute that already has an index constant is not added a second time.
        if (idx.stream().anyMatch(x -> x.name.equals(constName))) continue;
        // getField throws NoSuchFieldException when the attribute does not exist in the given
        // android-all jar.
        int id = androidAttr.getField(attr).getInt(null);
        entries.add(new int[] {id, -1 - added.size()});
        added.add(attr);
      }
      // Sorting is by unsigned value. For example, with old entries [0x01010034, 0x7f030001] and
      // 0x01010095 added under key -1, the order becomes 0x01010034, 0x01010095, 0x7f030001. remap
      // then sends 0 to 0, -1 to 1 and 1 to 2: the old index constant 1 becomes 2, and the new
      // constant gets 1.
      entries.sort(Comparator.comparingLong(e -> e[0] & 0xffffffffL));
      int[] now = entries.stream().mapToInt(e -> e[0]).toArray();
      Map<Integer, Integer> remap = new HashMap<>();
      for (int k = 0; k < entries.size(); k++) remap.put(entries.get(k)[1], k);
      // Each index constant's value is its old position, which remap turns into the new one.
      for (Sym x : idx) x.value = String.valueOf(remap.get(Integer.parseInt(x.value)));
      s.value = formatArray(now);
      for (int k = 0; k < added.size(); k++)
        syms.add(j++, new Sym("int", "styleable", s.name + "_android_" + added.get(k), String.valueOf(remap.get(-1 - k))));
    }
  }

  /**
   * Groups symbols by type in a TreeMap, so the nested classes come out in alphabetical order
   * while each keeps its R.txt order. When only is null, every symbol is written; otherwise only
   * the library's symbols, with values taken from the app's syms.
   */
  static void writeR(Path outDir, String pkg, List<Sym> syms, List<Sym> only) throws IOException {
    Map<String, List<Sym>> byType = new TreeMap<>();
    if (only == null) {
      for (Sym s : syms) byType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(s);
    } else {
      // the library's own symbols with the app's final values; symbols that were not linked
      // (resources only in dropped -v30+ folders) keep a field, with 0 / an empty array
      Map<String, Sym> linked = new HashMap<>();
      for (Sym s : syms) linked.put(s.type + "/" + s.name, s);
      Set<String> seen = new HashSet<>();
      for (Sym l : only) {
        String k = l.type + "/" + l.name;
        // A symbol repeated in the library's R.txt is written once.
        if (!seen.add(k)) continue;
        Sym s = linked.get(k);
        // An unlinked styleable index keeps the library's own value, any other int gets 0, and an
        // array gets empty braces.
        if (s == null) s = new Sym(l.kind, l.type, l.name, l.kind.equals("int[]") ? "{ }" : (l.type.equals("styleable") ? l.value : "0"));
        byType.computeIfAbsent(s.type, x -> new ArrayList<>()).add(s);
      }
    }
    StringBuilder b = new StringBuilder();
    b.append("/* generated by tools/AndroidPrep.java from aapt's R.txt */\npackage ").append(pkg).append(";\n\n");
    b.append("@SuppressWarnings({\"unused\", \"all\"})\npublic final class R {\n");
    for (Map.Entry<String, List<Sym>> e : byType.entrySet()) {
      b.append("  public static final class ").append(e.getKey()).append(" {\n");
      for (Sym s : e.getValue()) {
        if (s.kind.equals("int[]")) b.append("    public static final int[] ").append(s.name).append(" = ").append(s.value).append(";\n");
        else b.append("    public static final int ").append(s.name).append(" = ").append(s.value).append(";\n");
      }
      b.append("  }\n");
    }
    b.append("}\n");
    // Package dots become folders: a.b gives outDir/a/b/R.java.
    Path f = outDir.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.write(f, b.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * a[1] is the app's R.txt, a[2] the source output folder, a[3] the report from filter-res, a[4]
   * the android-all jar, and a[5] a colon-separated list of packages that get every symbol. Each
   * later argument is pkg=R.txt for one library.
   */
  static void genR(String[] a) throws Exception {
    List<Sym> syms = readRTxt(Paths.get(a[1]));
    Path out = Paths.get(a[2]);
    Map<String, List<String>> dropped = new LinkedHashMap<>();
    Path rep = Paths.get(a[3]);
    if (Files.exists(rep))
      for (String l : Files.readAllLines(rep)) {
        String[] p = l.split(" ");
        if (p[0].equals("styleable")) {
          // Styleable names with dots, such as Theme.Foo, appear with underscores in R.txt, so the
          // key is converted to match. Because the report is appended on each run, an attribute is
          // listed only once per styleable.
          List<String> lst = dropped.computeIfAbsent(p[1].replace('.', '_'), k -> new ArrayList<>());
          if (!lst.contains(p[2])) lst.add(p[2]);
        }
      }
    if (!dropped.isEmpty()) {
      // The jar is opened only when something was dropped, and closed right after patching. The
      // null parent means android.R$attr is looked up in the given jar rather than on the tool's
      // own class path.
      try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(a[4]).toUri().toURL()}, null)) {
        patchStyleables(syms, dropped, Class.forName("android.R$attr", true, cl));
      }
    }
    // Holds type/name for every app symbol, used to count library symbols that were not linked.
    Set<String> all = syms.stream().map(s -> s.type + "/" + s.name).collect(Collectors.toSet());
    Set<String> done = new HashSet<>();
    // done gives each package a single R.java. A full package listed twice, or one named again as
    // a library, is skipped after its first appearance.
    for (String pkg : a[5].split(":")) if (!pkg.isEmpty() && done.add(pkg)) writeR(out, pkg, syms, null);
    for (int i = 6; i < a.length; i++) {
      String[] kv = a[i].split("=", 2);
      String pkg = kv[0];
      if (!done.add(pkg)) continue;
      List<Sym> only = null;
      Path rtxt = kv.length > 1 ? Paths.get(kv[1]) : null;
      // A library with no R.txt given, or with a missing file, keeps only null and gets every app
      // symbol.
      if (rtxt != null && Files.exists(rtxt)) {
        only = readRTxt(rtxt);
        long missing = only.stream().filter(s -> !all.contains(s.type + "/" + s.name)).count();
        if (missing > 0) System.out.println("  R " + pkg + ": " + missing + " symbols of the library's R.txt were not linked (fields kept with value 0)");
      }
      writeR(out, pkg, syms, only);
    }
  }

}
