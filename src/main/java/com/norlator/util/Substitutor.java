/*
 * Applies a sed-style substitution built from a pattern and replacement or parsed from a command
 * such as s/pattern/replacement/g, replacing only the first match unless GLOBAL is set. The
 * parsing constructor checks the command shape and throws ParseError when it is malformed.
 */
package com.norlator.util;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class Substitutor {
  
  private Pattern pattern;
  private String replacement;
  
  enum Modifier {
    GLOBAL
  }

  public Substitutor(String pattern, String replacement) {
    this.pattern = Pattern.compile(pattern);
    this.replacement = replacement;
  }

  /**
   * Initialized before any constructor body runs, so the parsing constructor can add to it, while
   * the three-argument constructor replaces it with the caller's set.
   */
  private Set<Modifier> modifiers = new HashSet<Modifier>();
  
  public Substitutor(String pattern, String replacement, Set<Modifier> modifiers) {
    this.pattern = Pattern.compile(pattern);
    this.replacement = replacement;
    this.modifiers = modifiers;
  }

  public static class ParseError extends RuntimeException {
    public ParseError(String message) {
      super(message);
    }
  }
  
  public Substitutor(String command) {
    if (!command.startsWith("s")) {
      throw new ParseError("system property testReport.nameAbbreviation.substitution does not start with letter s");
    }
    // The character after s is the delimiter, as # in s#a#b#; no escape is recognised, so pattern
    // and replacement cannot contain it.
    char delimiter = command.charAt(1);
    int patternEnd = command.indexOf(delimiter, 2);
    if (patternEnd < 0) {
      throw new ParseError("system property testReport.nameAbbreviation.substitution is not well-formed (pattern not terminated with delimiter " + delimiter + ")");
    }
    int replacementEnd = command.indexOf(delimiter, patternEnd + 1);
    if (replacementEnd < 0) {
      throw new ParseError("system property testReport.nameAbbreviation.substitution is not well-formed (replacement not terminated with delimiter " + delimiter + ")");
    }
    pattern = Pattern.compile(command.substring(2, patternEnd));
    replacement = command.substring(patternEnd + 1, replacementEnd);
    String modifiers = command.substring(replacementEnd + 1);
    // Any suffix containing g enables GLOBAL even beside other letters; only a non-empty suffix
    // without g is rejected.
    if (modifiers.contains("g")) {
      this.modifiers.add(Modifier.GLOBAL);
    } else {
      if (modifiers.length() > 0) {
        throw new ParseError("system property testReport.nameAbbreviation.substitution uses unsupported modifiers (" + modifiers + ")");
      }
    }
  }

  public String apply(String original) {
    if (this.modifiers.contains(Modifier.GLOBAL)) {
      // The replacement follows Matcher rules, so $1 refers to a group and a literal $ or
      // backslash needs escaping.
      return pattern.matcher(original).replaceAll(replacement);
    } else {
      return pattern.matcher(original).replaceFirst(replacement);
    }
  }
}
