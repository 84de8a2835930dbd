/*
 * Works in three regex passes over comment-stripped source text: the first records every final
 * String constant, the second evaluates bundle names and remembers which variable or field holds
 * each bundle, and the third credits each lookup's key to the bundle its receiver holds. Names are
 * resolved only through literals and constants, so anything computed at run time is skipped rather
 * than guessed. The collected bundles are then loaded for Locale.UK, and every missing bundle or
 * key goes into one failure message.
 */
package com.dranora.ortho.env.lang;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Reads the sources of 002_com and 003_generic, collects every bundle they name through
 * OVResourceBundle/OVImageResourceBundle and every literal key (or key held in a String constant)
 * looked up on such a bundle, and checks that each bundle loads and holds each key. Bundles are
 * loaded as OVResourceBundle loads them.
 */
public class ResourceBundlesTest {

   /**
    * A quoted string literal, allowing backslash escapes such as \" inside it.
    */
   private static final String STR = "\"(?:[^\"\\\\]|\\\\.)*\"";
   /**
    * Literals and plain or dotted names joined by +, captured as one group.
    */
   private static final String EXPR = "((?:" + STR + "|[\\w.]+)(?:\\s*\\+\\s*(?:" + STR + "|[\\w.]+))*)";
   /**
    * Group 1 is the constant's name and group 2 its initialiser; a static written before final
    * still matches, since the match begins at final.
    */
   private static final Pattern CONSTANT = Pattern.compile(
         "\\bfinal\\s+(?:static\\s+)?String\\s+(\\w+)\\s*=\\s*" + EXPR + "\\s*;");
   /**
    * Group 1 is the variable or field assigned, if any; group 2 is the first argument of the
    * constructor or get...Bundle call, up to its comma or closing bracket.
    */
   private static final Pattern BUNDLE = Pattern.compile(
         "(?:(\\w+)\\s*=\\s*)?(?:new\\s+)?(?:OVResourceBundle|OVImageResourceBundle)\\s*(?:\\.\\s*get\\w*Bundle\\s*)?\\(\\s*"
         + EXPR + "\\s*[,)]");
   /**
    * The key must start with a literal or a capitalised name, so lookups keyed by lower-case
    * locals or fields are left out.
    */
   private static final Pattern USE = Pattern.compile(
         "([\\w.]+)\\s*\\.\\s*(?:getString_strict|getString|getI18NString|getIcon_strict|getImage_strict|getIconHolder_strict"
         + "|getIcon|getImage|getIconHolder)\\s*\\(\\s*((?:" + STR + "|[A-Z_][\\w.]*)(?:\\s*\\+\\s*(?:" + STR + "|[\\w.]+))*)\\s*[,)]");
   /**
    * Splits an expression into its literals and names; the + signs match neither and are passed
    * over.
    */
   private static final Pattern PART = Pattern.compile(STR + "|[\\w.]+");

   private static final String AMBIGUOUS = "?";

   /** Constants per file ("file|NAME"), per class ("Class.NAME") and by bare name ("NAME"). */
   private final Map<String, String> mConstants = new HashMap<String, String>();

   @Test
   public void everyNamedBundleHoldsEveryLiteralKey() throws IOException {
      Map<Path, String> sources = readSources();
      assertTrue("no sources found", sources.size() > 1000);
      for (Map.Entry<Path, String> source : sources.entrySet()) {
         Matcher m = CONSTANT.matcher(source.getValue());
         while (m.find()) {
            // For KEY = "a" + "b" in Foo.java, "path|KEY" holds the expression, while "Foo.KEY"
            // and "KEY" hold it followed by "@path", so evaluate can resolve its parts in
            // Foo.java.
            mConstants.put(source.getKey() + "|" + m.group(1), m.group(2));
            mConstants.put(className(source.getKey()) + "." + m.group(1), m.group(2) + "@" + source.getKey());
            // An inherited constant is named bare; it counts where the name has one value in the tree.
            String bare = m.group(2) + "@" + source.getKey();
            String known = mConstants.get(m.group(1));
            // A second definition with the same expression keeps the bare entry; one with a
            // different expression marks it ambiguous, and it stays so.
            mConstants.put(m.group(1), known == null || known.startsWith(m.group(2) + "@") ? bare : AMBIGUOUS);
         }
      }
      Map<String, Set<String>> keysByBundle = new TreeMap<String, Set<String>>();
      Map<String, String> bundleByField = new HashMap<String, String>();
      Map<Path, Map<String, String>> bundleByVariable = new HashMap<Path, Map<String, String>>();
      for (Map.Entry<Path, String> source : sources.entrySet()) {
         Map<String, String> variables = new HashMap<String, String>();
         Matcher m = BUNDLE.matcher(source.getValue());
         while (m.find()) {
            String name = evaluate(source.getKey(), m.group(2), 0);
            if (name != null) {
               // Added even when no key is found for it, so the bundle must still load.
               keysByBundle.computeIfAbsent(name, k -> new TreeSet<String>());
               if (m.group(1) != null) {
                  variables.put(m.group(1), name);
                  // Class-qualified, so a lookup such as Other.mBundle.getString in another file
                  // finds it.
                  bundleByField.put(className(source.getKey()) + "." + m.group(1), name);
               }
            }
         }
         bundleByVariable.put(source.getKey(), variables);
      }
      for (Map.Entry<Path, String> source : sources.entrySet()) {
         Matcher m = USE.matcher(source.getValue());
         while (m.find()) {
            String receiver = m.group(1).startsWith("this.") ? m.group(1).substring(5) : m.group(1);
            String bundle = bundleByVariable.get(source.getKey()).get(receiver);
            if (bundle == null) {
               bundle = bundleByField.get(receiver);
            }
            String key = evaluate(source.getKey(), m.group(2), 0);
            if (bundle != null && key != null) {
               // Every bundle in either map was put into keysByBundle when it was found, so this
               // get is never null.
               keysByBundle.get(bundle).add(key);
            }
         }
      }
      // A floor on what the passes found, so a broken pattern cannot pass by finding nothing.
      assertTrue("too few bundles found: " + keysByBundle.size(), keysByBundle.size() > 190);

      List<String> missing = new ArrayList<String>();
      for (Map.Entry<String, Set<String>> entry : keysByBundle.entrySet()) {
         // The same lookup OVResourceBundle makes (ResourceBundle.getBundle with the default control).
         ResourceBundle bundle;
         try {
            // With the default control a locale without its own file falls back to less specific
            // ones and the base file, so only names with no file at all are reported.
            bundle = ResourceBundle.getBundle(entry.getKey(), Locale.UK);
         } catch (MissingResourceException ex) {
            missing.add("bundle " + entry.getKey());
            continue;
         }
         for (String key : entry.getValue()) {
            try {
               bundle.getString(key);
            } catch (MissingResourceException ex) {
               missing.add(entry.getKey() + ": " + key);
            }
         }
      }
      if (!missing.isEmpty()) {
         // All gaps go into one failure instead of stopping at the first.
         fail(missing.size() + " missing:\n" + String.join("\n", missing));
      }
   }

   /** Joins string literals and String constants; null when a part is anything else. */
   private String evaluate(Path file, String expression, int depth) {
      // Caps the chain of constants followed, so constants that refer to each other end in null
      // instead of endless recursion.
      if (depth > 5) {
         return null;
      }
      StringBuilder value = new StringBuilder();
      Matcher m = PART.matcher(expression);
      while (m.find()) {
         String part = m.group();
         if (part.startsWith("\"")) {
            value.append(part, 1, part.length() - 1);
            continue;
         }
         // A constant of the same file wins over one found by bare or class-qualified name.
         String constant = mConstants.get(file + "|" + part);
         Path home = file;
         if (constant == null && mConstants.containsKey(part) && mConstants.get(part) != AMBIGUOUS) {
            String held = mConstants.get(part);
            int at = held.lastIndexOf('@');
            constant = held.substring(0, at);
            // The constant's own parts are then resolved in the file that defines it.
            home = Path.of(held.substring(at + 1));
         }
         // A name that is no known constant, such as a local variable, makes the whole expression
         // unknown.
         String resolved = constant == null ? null : evaluate(home, constant, depth + 1);
         if (resolved == null) {
            return null;
         }
         value.append(resolved);
      }
      return value.toString();
   }

   private static String className(Path file) {
      String name = file.getFileName().toString();
      return name.substring(0, name.length() - ".java".length());
   }

   private static Map<Path, String> readSources() throws IOException {
      File module = findModule();
      Map<Path, String> sources = new TreeMap<Path, String>();
      for (File root : new File[] {new File(module, "src/main/java"),
                                   new File(module.getParentFile(), "003_generic/src/main/java")}) {
         if (!root.isDirectory()) {
            continue;
         }
         try (Stream<Path> files = Files.walk(root.toPath())) {
            // A plain loop rather than forEach, so an IOException from readAllBytes can leave the
            // method.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
               String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
               // Comments out, so that commented-out lookups and quotes inside comments don't count.
               text = text.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("(?m)//[^\\n\"]*$", "");
               sources.put(file, text);
            }
         }
      }
      return sources;
   }

   /** The 002_com folder: from the working folder, or upwards from where the bundles were loaded. */
   private static File findModule() {
      List<File> starts = new ArrayList<File>();
      starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
      URL url = ResourceBundlesTest.class.getResource("/com/dranora/ortho/ResBundle.properties");
      if (url != null && "file".equals(url.getProtocol())) {
         starts.add(new File(url.getPath()));
      }
      for (File start : starts) {
         // Each start is walked up to the file system root, accepting the module folder itself or
         // a parent that holds 002_com.
         for (File dir = start; dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "src/main/java/com/dranora/ortho").isDirectory()) {
               return dir;
            }
            if (new File(dir, "002_com/src/main/java/com/dranora/ortho").isDirectory()) {
               return new File(dir, "002_com");
            }
         }
      }
      throw new IllegalStateException("002_com sources not found from " + starts);
   }
}
