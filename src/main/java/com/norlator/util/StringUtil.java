/*
 * Collects static string helpers: precompiled split patterns, last-token extraction, joining, word
 * wrapping, regex replacement through a callback, escaping of unprintable characters, an
 * upper-case bit mask and line indentation. regreplace drives quoteUnprintables, and the wrap
 * overloads fall through to the three-argument version with width 60 and a two-space indent.
 */
package com.norlator.util;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static utility methods on strings.
 * 
 */
public class StringUtil {
  public final static Pattern DOT = Pattern.compile("\\.");

  public final static Pattern COMMA = Pattern.compile(",");

  public final static Pattern SPACES = Pattern.compile("\\s+");

  public final static Pattern COLON = Pattern.compile(":");

  /**
   * Returns the part of a string after the last occurrence of a delimiter.
   * 
   * @param str A delimiter-separated string
   * @param delim The delimiter
   * @return The last token
   */
  public static String getLastToken(String str, String delim) {
    // With a one-character delimiter that is absent, lastIndexOf gives -1 and the whole string is
    // returned; "a.b.c" with "." gives "c".
    return str.substring(str.lastIndexOf(delim) + delim.length());
  }

  /**
   * Concatenate tokens with a separator string.
   * @param tokens tokens (converted using toString)
   * @param separator joiner string
   * @return joined string
   */
  public static String join(Iterable<? extends Object> tokens, String separator) {
    StringBuffer result = new StringBuffer();
    boolean first = true;
    for (Object token : tokens) {
      if (!first) {
        result.append(separator);
      }else{
        first = false;
      }
      result.append(token);
    }
    return result.toString();
  }

  public static String join(Object[] tokens, String separator) {
    return join(Arrays.asList(tokens), separator);
  }

  public static String wrap(String line, int width, String indent) {
    String result = line;
    // Each run of up to width characters ending at a space or line end becomes a line plus newline
    // and indent; "aa bb cc" at width 5 gives "aa bb\n  cc\n  " before the next step.
    result = result.replaceAll("(.{1," + width + "})( |$)",  "$1\n" + indent);
    // Strips the indent left after the final line; indent is spliced into this regex, so any
    // metacharacters in it act as regex syntax.
    result = result.replaceAll("\n" + indent + "$", "");
    return result;
  }

  public static String wrap(String line, int width) {
    return wrap(line, width, "  ");
  }

  public static String wrap(String line) {
    return wrap(line, 60);
  }

  public interface Replacer {
    String replace(String input);
  }
  
  /**
   * Unlike Matcher.replaceAll, the replacer's result is appended literally, so $ and backslash in
   * it need no escaping; text between matches is copied unchanged.
   */
  public static String regreplace(String input, String pattern, Replacer replacer) {
    Matcher matcher = Pattern.compile(pattern).matcher(input);
    StringBuffer result = new StringBuffer();
    int start = 0;
    while (matcher.find()) {
      result.append(input.substring(start, matcher.start()));
      String replacement = replacer.replace(matcher.group());
      result.append(replacement);
      start = matcher.end();
    }
    // Copies the tail after the last match, or the whole input when nothing matched.
    result.append(input.substring(start, input.length()));
    return result.toString();
  }
  
  public static String quoteUnprintables(String input) {
    // Java's \p{Print} covers only printable ASCII, so every non-ASCII character also reaches the
    // replacer.
    return regreplace(input, "[^\\p{Print}]", new Replacer() {
      public String replace(String input) {
        int characterValue = (int) input.charAt(0);
        if (characterValue > 0xff) {
          return String.format("\\u%04x", characterValue);
        } else {
          switch (characterValue) {
          case '\0': return "\\0";
          case '\1': return "\\1";
          case '\2': return "\\2";
          case '\3': return "\\3";
          case '\4': return "\\4";
          case '\5': return "\\5";
          case '\6': return "\\6";
          case '\7':  return "\\a";
          case '\b': return "\\b";
          case '\t': return "\\t";
          case '\n': return "\\n";
          case '\f': return "\\f";
          case '\r': return "\\r";
          case '\u001b': return "\\e";
          // Remaining control and Latin-1 codes become two-digit hex, so 0x7f gives \x7f.
          default: return String.format("\\x%02x", characterValue);
          }
        }
      }
    });
  }

  /**
   * Bit k, counting from the least significant, is set when the k-th character from the end is
   * upper case; for "aBc" only bit 1 is set, giving 2.
   */
  public static BigInteger computeCapitalizationBits(String name) {
    char[] chars = name.toCharArray();
    int l = chars.length;
    // Rounds up to whole bytes; an empty name gives an empty array and a result of zero.
    byte[] capitalization = new byte[(l+7) >> 3];
    int i = l;
    int bit = 0;
    int byteIndex = capitalization.length - 1;
    while (i-- > 0) {
      if (Character.isUpperCase(chars[i])) {
        capitalization[byteIndex] |= (byte) (1 << bit);
      }
      // After bit 7 the loop moves to the next more significant byte, which sits at a lower index.
      if (bit == 7) byteIndex--;
      bit = (bit + 1) & 7;
    }
    // Signum 1 reads the bytes as unsigned, so a set top bit never makes the value negative.
    return new BigInteger(1, capitalization);
  }

  public static String indent(Object o, int i) {
    // split drops trailing empty strings, so trailing newlines are lost; i of zero or less adds no
    // spaces.
    String[] lines = o.toString().split("\n");
    StringBuffer indentation = new StringBuffer();
    while (i-- > 0) {
      indentation.append(" ");
    }
    return indentation + join(lines, "\n" + indentation);
  }

}
