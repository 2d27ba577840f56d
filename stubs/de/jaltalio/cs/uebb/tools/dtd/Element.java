/*
 * Stand-in for Element of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

import java.util.Arrays;
import java.util.stream.Collectors;

/** ELEMENT declaration.
 */
public class Element implements MarkupDecl {
  private final String name;
  private final Content content;

  /** @param name element name.
   * @param content content model. */
  public Element(String name, Content content) {
    this.name = name;
    this.content = content;
  }

  public String toString() {
    return "<!ELEMENT " + name + " " + content + ">";
  }

  /** Content model of an element.
   */
  public abstract static class Content {
    /** No content. */
    public static final Content EMPTY = new Content() {
        public String toString() {
          return "EMPTY";
        }
      };
    /** Any content. */
    public static final Content ANY = new Content() {
        public String toString() {
          return "ANY";
        }
      };

    /** Mixed content: text and the named elements, in any order.
     */
    public static class Mixed extends Content {
      private final String[] children;

      /** @param children names of the elements allowed among the text. */
      public Mixed(String[] children) {
        this.children = children;
      }

      /** @return number of element names. */
      public int countChildren() {
        return children.length;
      }

      /** @return the element names. */
      public String[] getChildren() {
        return children;
      }

      public String toString() {
        if (children.length == 0)
          return "(#PCDATA)";
        return "(#PCDATA | " + String.join(" | ", children) + ")*";
      }
    }

    /** Content particle, with an optional modifier '?', '*' or '+'.
     */
    public abstract static class CP extends Content {
      private String modifier = "";

      /** Sets the modifier.
       * @param modifier 0 for '?', 1 for '*', 2 for '+'.
       * @return this particle; one that has a modifier already is put in a group of its own, so
       * "(a?)*" keeps both.
       */
      public CP modify(int modifier) {
        if (this.modifier.length() > 0)
          return new Sequence(new CP[] {this}).modify(modifier);
        this.modifier = "?*+".substring(modifier, modifier + 1);
        return this;
      }

      /** @return the particle without its modifier. */
      protected abstract String particle();

      public String toString() {
        return particle() + modifier;
      }

      /** Particles in the given order. */
      public static class Sequence extends CP {
        private final CP[] children;

        /** @param children the particles. */
        public Sequence(CP[] children) {
          this.children = children;
        }

        protected String particle() {
          return group(children, ", ");
        }
      }

      /** One of the particles. */
      public static class Choice extends CP {
        private final CP[] children;

        /** @param children the particles. */
        public Choice(CP[] children) {
          this.children = children;
        }

        protected String particle() {
          return group(children, " | ");
        }
      }

      /** One element. */
      public static class Singleton extends CP {
        private final String name;

        /** @param name element name. */
        public Singleton(String name) {
          this.name = name;
        }

        protected String particle() {
          return name;
        }
      }

      /** Parameter entity reference that stands for a particle. */
      public static class Abbrev extends CP {
        private final String peName;
        private final CP cp;

        /** @param peName name of the parameter entity.
         * @param cp the particle that its value declares. */
        public Abbrev(String peName, CP cp) {
          this.peName = peName;
          this.cp = cp;
        }

        protected String particle() {
          return "%" + peName + ";";
        }
      }

      private static String group(CP[] children, String separator) {
        return Arrays.stream(children).map(String::valueOf)
          .collect(Collectors.joining(separator, "(", ")"));
      }
    }
  }
}
