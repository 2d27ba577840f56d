/*
 * Builds TTCN-3 source text, plus a few ASN.1 module and assignment forms, as zeta.format.Format
 * layout trees that callers later render. Keyword and punctuation tokens are built once as shared
 * constants, and stateless static builders combine them with Format's append, beneath, line, block
 * and list combinators; most builders call smaller ones such as braceBlock, assignmentBlock and
 * statementBlock. An optional part is signalled by passing the shared empty Format, which is
 * tested by reference identity, so only that instance (or a Format made by literal("")) counts as
 * absent. A few non-final static fields hold global settings that the map, connect,
 * control-function, ASN.1 import and PDU template builders read each time they run.
 */
package com.norlator.util.format.ttcn3;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import zeta.format.Format;

/**
 * Keyword tokens made with the local literal helper rather than Format.literal are declared before
 * the empty field; this works only because literal reads empty just for an empty string, which
 * would return null from an initializer placed above that field.
 */
public class Formatter {
    /**
     * Operator tokens and the keyword that namedAltFormat is built from further down.
     */
    public static final Format asn1OrFormat = Format.literal("|");
    public static final Format colonFormat = Format.literal(":");
    public static final Format equalsFormat = Format.literal("=");
    public static final Format equalFormat = Format.literal("==");
    public static final Format exclamationMarkFormat = Format.literal("!");
    public static final Format questionMarkFormat = Format.literal("?");
    public static final Format namedFormat = literal("named");
    /**
     * Alias for Format.space; the builders put it between tokens wherever keywords would otherwise
     * run together.
     */
    public static final Format space = Format.space;
    public static final Format universalFormat = literal("universal");

    public static final Format actionFormat = literal("action");
    public static final Format activateFormat = literal("activate");
    public static final Format addressFormat = literal("address");
    public static final Format allFormat = literal("all");
    public static final Format altFormat = literal("alt");
    public static final Format altstepFormat = literal("altstep");
    public static final Format and4bFormat = literal("and4b");
    public static final Format andFormat = literal("and");
    public static final Format anyFormat = literal("any");
    /**
     * The same "*" text as starFormat and the same "?" as anyValueFormat and questionFormat;
     * separate constants let call sites say whether they mean a matching symbol or an arithmetic
     * or query operator.
     */
    public static final Format anyOrOmitFormat = literal("*");
    public static final Format anytypeFormat = literal("anytype");
    public static final Format anyValueFormat = literal("?");
    public static final Format arrayFormat = literal("[]");
    /**
     * Carries its own surrounding spaces, so builders never add space around it; "a" assign "b"
     * renders as "a := b".
     */
    public static final Format assignFormat = literal(" := ");
    public static final Format bitstringFormat = literal("bitstring");
    public static final Format booleanFormat = literal("boolean");
    /**
     * Alias for Format.brk, used by the title and ASN.1 module builders as the separator entries
     * in their beneath lists.
     */
    public static final Format brk = Format.brk;
    public static final Format callFormat = literal("call");
    public static final Format catchFormat = literal("catch");
    public static final Format charFormat = literal("char");
    public static final Format charstringFormat = literal("charstring");
    public static final Format checkFormat = literal("check");
    public static final Format clearFormat = literal("clear");
    public static final Format closeBraceFormat = Format.literal("}");
    public static final Format closeBracketFormat = Format.literal("]");
    public static final Format closeCommentFormat = Format.literal("*/");
    public static final Format closeParenFormat = Format.literal(")");
    /**
     * Comma followed by a space Format, unlike listSeparatorFormat, which is the single literal ",
     * "; all list builders here use this one as their separator.
     */
    public static final Format commaFormat = Format.append(Format.literal(","), Format.space);
    public static final Format complementFormat = literal("complement");
    public static final Format componentFormat = literal("component");
    public static final Format connectFormat = literal("connect");
    public static final Format constFormat = literal("const");
    public static final Format controlFormat = literal("control");
    public static final Format createFormat = literal("create");
    public static final Format deactivateFormat = literal("deactivate");
    public static final Format defaultFormat = literal("default");
    public static final Format disconnectFormat = literal("disconnect");
    public static final Format displayFormat = literal("display");
    public static final Format doFormat = literal("do");
    public static final Format doneFormat = literal("done");
    public static final Format dotFormat = Format.literal(".");
    /**
     * Built by appending dotFormat to itself, so the two- and three-dot forms stay in step with
     * the single dot token.
     */
    public static final Format dotdotFormat = Format.append(dotFormat, dotFormat);
    public static final Format dotdotdotFormat = Format.append(dotdotFormat, dotFormat);
    public static final Format elseFormat = Format.literal("else");
    /**
     * The shared absent-part marker; every emptiness test in this class compares against it by
     * reference.
     */
    public static final Format empty = Format.empty;
    public static final Format encodeFormat = literal("encode");
    public static final Format enumeratedFormat = literal("enumerated");
    public static final Format errorFormat = literal("error");
    public static final Format exceptionFormat = literal("exception");
    public static final Format executeFormat = literal("execute");
    public static final Format expandFormat = literal("expand");
    public static final Format extensionFormat = literal("extension");
    public static final Format externalFormat = literal("external");
    public static final Format failFormat = literal("fail");
    public static final Format falseFormat = Format.literal("false");
    public static final Format floatFormat = literal("float");
    public static final Format forFormat = Format.literal("for");
    public static final Format fromFormat = literal("from");
    public static final Format functionFormat = literal("function");
    public static final Format geqFormat = Format.literal(">=");
    public static final Format getFormat = literal("get");
    public static final Format getcallFormat = literal("getcall");
    public static final Format getreplyFormat = literal("getreply");
    public static final Format getverdictFormat = literal("getverdict");
    public static final Format gotoFormat = literal("goto");
    public static final Format groupFormat = literal("group");
    public static final Format gtFormat = Format.literal(">");
    public static final Format hexstringFormat = literal("hexstring");
    public static final Format ifFormat = Format.literal("if");
    public static final Format ifpresentFormat = literal("ifpresent");
    public static final Format importFormat = literal("import");
    public static final Format inFormat = literal("in");
    public static final Format inconcFormat = literal("inconc");
    public static final Format infinityFormat = literal("infinity");
    public static final Format inoutFormat = literal("inout");
    public static final Format integerFormat = literal("integer");
    public static final Format interleaveFormat = literal("interleave");
    public static final Format labelFormat = literal("label");
    public static final Format languageFormat = literal("language");
    public static final Format lengthFormat = literal("length");
    public static final Format leqFormat = Format.literal("<=");
    public static final Format lineCommentFormat = Format.literal("// ");
    public static final Format logFormat = literal("log");
    public static final Format ltFormat = Format.literal("<");
    public static final Format mapFormat = literal("map");
    public static final Format matchFormat = literal("match");
    public static final Format messageFormat = literal("message");
    public static final Format mixedFormat = literal("mixed");
    public static final Format modFormat = literal("mod");
    public static final Format moduleparFormat = literal("modulepar");
    public static final Format modifiesFormat = literal("modifies");
    public static final Format moduleFormat = literal("module");
    public static final Format mtcFormat = literal("mtc");
    /**
     * Multi-word keyword phrases are appended from the single tokens with a space between, e.g.
     * namedAltFormat is "named" space "alt".
     */
    public static final Format namedAltFormat = Format.append(namedFormat, space, altFormat);
    public static final Format noneFormat = literal("none");
    public static final Format nonrecursiveFormat = literal("nonrecursive");
    public static final Format not4bFormat = literal("not4b");
    public static final Format notFormat = Format.literal("not");
    /**
     * Includes its spaces like assignFormat; executeBlock relies on it to produce "v != error".
     */
    public static final Format notequalsFormat = Format.literal(" != ");
    public static final Format nowaitFormat = literal("nowait");
    public static final Format nullFormat = literal("null");
    public static final Format objidFormat = literal("objid");
    public static final Format octetstringFormat = literal("octetstring");
    public static final Format ofFormat = literal("of");
    public static final Format omitFormat = literal("omit");
    public static final Format onFormat = literal("on");
    public static final Format openBraceFormat = Format.literal("{");
    public static final Format openBracketFormat = Format.literal("[");
    public static final Format openCommentFormat = Format.literal("/*");
    public static final Format openDocCommentFormat = Format.literal("/**");
    public static final Format openParenFormat = Format.literal("(");
    public static final Format optionalFormat = Format.literal("optional");
    public static final Format or4bFormat = literal("or4b");
    public static final Format orFormat = literal("or");
    public static final Format outFormat = literal("out");
    public static final Format overrideFormat = literal("override");
    public static final Format paramFormat = literal("param");
    public static final Format parametersFormat = literal("parameters");
    public static final Format passFormat = literal("pass");
    public static final Format patternFormat = literal("pattern");
    public static final Format permutationFormat = literal("permutation");
    public static final Format portFormat = literal("port");
    public static final Format procedureFormat = literal("procedure");
    public static final Format questionFormat = Format.literal("?");
    public static final Format raiseFormat = literal("raise");
    public static final Format readFormat = literal("read");
    public static final Format receiveFormat = literal("receive");
    public static final Format recordFormat = literal("record");
    public static final Format recordOfFormat = Format.append(recordFormat, space, ofFormat);
    public static final Format remFormat = literal("rem");
    public static final Format repeatFormat = literal("repeat");
    public static final Format replyFormat = literal("reply");
    public static final Format returnFormat = Format.literal("return");
    public static final Format runningFormat = literal("running");
    public static final Format runsFormat = literal("runs");
    public static final Format runsOnFormat = Format.append(runsFormat, space, onFormat);
    public static final Format selfFormat = literal("self");
    public static final Format semicolonFormat = Format.literal(";");
    public static final Format sendFormat = literal("send");
    public static final Format senderFormat = literal("sender");
    public static final Format setFormat = literal("set");
    public static final Format setOfFormat = Format.append(setFormat, space, ofFormat);
    public static final Format setverdictFormat = literal("setverdict");
    public static final Format signatureFormat = literal("signature");
    public static final Format startFormat = literal("start");
    public static final Format stopFormat = literal("stop");
    public static final Format stringDelimFormat = Format.literal("\"");
    public static final Format subsetFormat = literal("subset");
    public static final Format supersetFormat = literal("superset");
    public static final Format sutFormat = literal("sut");
    public static final Format systemFormat = literal("system");
    public static final Format t3docDescFormat = literal("@desc");
    public static final Format t3docPurposeFormat = literal("@purpose");
    public static final Format t3docSeeFormat = literal("@see");

    public static final Format templateFormat = literal("template");
    public static final Format testcaseFormat = literal("testcase");
    public static final Format teststepFormat = literal("teststep");
    public static final Format timeoutFormat = literal("timeout");
    public static final Format timerFormat = literal("timer");
    public static final Format toFormat = literal("to");
    public static final Format triggerFormat = literal("trigger");
    public static final Format trueFormat = Format.literal("true");
    public static final Format typeFormat = literal("type");
    public static final Format typeRecordFormat = Format.append(typeFormat, space, recordFormat);
    public static final Format unionFormat = literal("union");
    public static final Format universalCharFormat = Format.append(universalFormat, space, charFormat);
    public static final Format universalCharstringFormat = Format.append(universalFormat, space, charstringFormat);
    public static final Format unmapFormat = literal("unmap");
    public static final Format valueFormat = literal("value");
    public static final Format valueofFormat = literal("valueof");
    public static final Format varFormat = literal("var");
    public static final Format variantFormat = literal("variant");
    public static final Format verdictFormat = literal("verdict");
    public static final Format verdicttypeFormat = literal("verdicttype");
    public static final Format whileFormat = Format.literal("while");
    public static final Format withFormat = literal("with");
    public static final Format xor4bFormat = literal("xor4b");
    public static final Format xorFormat = literal("xor");

    public static final Format caseFormat = Format.literal("case");
    public static final Format minusFormat = Format.literal("-");
    public static final Format plusFormat = Format.literal("+");
    public static final Format starFormat = Format.literal("*");
    public static final Format divFormat = Format.literal("/");
    public static final Format listSeparatorFormat = Format.literal(", ");

    public static final Format bit2intFormat = Format.literal("bit2int");
    public static final Format hex2intFormat = Format.literal("hex2int");

    public static final Format int2bitFormat = Format.literal("int2bit");
    public static final Format int2hexFormat = Format.literal("int2hex");

    public static final Format ischosenFormat = Format.literal("ischosen");
    public static final Format ispresentFormat = Format.literal("ispresent");
    public static final Format lengthofFormat = Format.literal("lengthof");
    public static final Format sizeofFormat = Format.literal("sizeof");

    /**
     * Open and close token pairs with nothing between them; braceBlock(header, body, footer) and
     * functionBlock use these when a body or parameter list is absent.
     */
    public static final Format emptyParenFormat = Format.append(openParenFormat, closeParenFormat);
    public static final Format emptyBraceFormat = Format.append(openBraceFormat, closeBraceFormat);
    public static final Format emptyBracketFormat = Format.append(openBracketFormat, closeBracketFormat);

    public static final Format anyPortFormat = Format.append(anyFormat, space, portFormat);

    /**
     * Not final, so it is shared mutable state; every asn1Import builder appends whatever value it
     * holds at call time after the module name.
     */
    public static Format asn1LanguageFormat = Format.literal("language \"ASN.1:1997\"");

    /**
     * Default type names that the two-argument testCaseBlock supplies for the runs-on and system
     * clauses, and that createBlock uses as the created component type.
     */
    public static final Format tsiTypeFormat = Format.literal("TSIType");

    public static final Format tcTypeFormat = Format.literal("TCType");

    /**
     * Renders as "mtc.stop".
     */
    public static final Format mtcStopFormat = Format.append(mtcFormat, dotFormat, stopFormat);

    public static final Format cpTypeFormat = Format.literal("CPType");

    /**
     * Maps an empty string to the shared empty Format so that identity checks elsewhere treat it
     * as absent; any other string, including all-blank text, becomes a visible literal.
     */
    public static Format literal(String txt){
        return "".equals(txt) ? empty : Format.literal(txt);
    }

    /**
     * Trims each entry before converting it, so an entry of only spaces becomes the empty Format;
     * a null entry throws NullPointerException from trim.
     */
    public static Format[] literal(String[] txt){
        Format[] literals = new Format[txt.length];
        for(int i=0; i<txt.length; i++)
            literals[i] = literal(txt[i].trim());
        return literals;
    }

    public static Format append(Format f1, Format f2){
        return Format.append(f1, f2);
    }

    public static Format append(Format f1, Format f2, Format f3){
        return Format.append(f1, f2, f3);
    }

    public static Format append(Format f1, Format f2, Format f3, Format f4){
        return Format.append(f1, f2, f3, f4);
    }

    /**
     * The List overloads below copy the list into a Format array through emptyFormatArray; a list
     * holding anything but Format objects fails with ArrayStoreException during that copy.
     */
    public static Format append(Format[] formats){
        return Format.append(formats);
    }

    /**
     * Zero-length type token for List.toArray; for an empty list toArray may return this shared
     * array itself, which is harmless because it has no slots.
     */
    public static final Format[] emptyFormatArray = {};

    public static Format append(List formats){
        return Format.append((Format[]) formats.toArray(emptyFormatArray));
    }

    public static Format beneath(Format f1, Format f2){
        return Format.beneath(f1, f2);
    }

    public static Format beneath(Format f1, Format f2, Format f3){
        return Format.beneath(f1, f2, f3);
    }

    public static Format beneath(Format f1, Format f2, Format f3, Format f4){
        return Format.beneath(f1, f2, f3, f4);
    }

    public static Format beneath(Format[] formats){
        return Format.beneath(formats);
    }

    public static Format beneath(List formats){
        return Format.beneath((Format[]) formats.toArray(emptyFormatArray));
    }

    public static Format beside(Format f1, Format f2){
        return Format.beside(f1, f2);
    }

    public static Format beside(Format f1, Format f2, Format f3){
        return Format.beside(f1, f2, f3);
    }

    public static Format beside(Format f1, Format f2, Format f3, Format f4){
        return Format.beside(f1, f2, f3, f4);
    }

    public static Format block(Format f1, Format f2){
        return Format.block(f1, f2);
    }

    public static Format block(Format f1, Format f2, Format f3){
        return Format.block(f1, f2, f3);
    }

    public static Format block(Format f1, Format f2, Format f3, Format f4){
        return Format.block(f1, f2, f3, f4);
    }

    public static Format block(Format[] formats){
        return Format.block(formats);
    }

    public static Format block(List formats){
        return Format.block((Format[]) formats.toArray(emptyFormatArray));
    }

    /**
     * Uses a fixed step of 2; all nested bodies in this class are indented through this method, so
     * changing the number changes every brace, if, alt and comment block.
     */
    public static Format indent(Format f){
        return f.indent(2);
    }

    public static Format list(Format fStart, Format fSep, Format fEnd, Format[] formats){
        return Format.list(fStart, fSep, fEnd, formats);
    }

    public static Format list(Format fStart, Format fSep, Format fEnd, List formats){
        return Format.list(fStart, fSep, fEnd, (Format[]) formats.toArray(emptyFormatArray));
    }

    /**
     * Builds the list with plain appends instead of Format.list: for [a, b, c] it yields start a
     * sep b sep c end, all on one appended run; a zero-length array returns empty without start or
     * end tokens.
     */
    public static Format appendingList(Format fStart, Format fSep, Format fEnd, Format[] formats){
        Format f = Format.empty;
        if(formats.length > 0){
            f = append(fStart, formats[0]);
            for(int i=1; i < formats.length; ++i)
                f = append(f, fSep, formats[i]);
            f = append(f, fEnd);
        }
        return f;
    }

    public static Format appendingList(Format fStart, Format fSep, Format fEnd, List formats){
        return appendingList(fStart, fSep, fEnd, (Format[]) formats.toArray(emptyFormatArray));
    }

    public static Format line(Format f1, Format f2){
        return Format.line(f1, f2);
    }

    public static Format line(Format f1, Format f2, Format f3){
        return Format.line(f1, f2, f3);
    }

    public static Format line(Format f1, Format f2, Format f3, Format f4){
        return Format.line(f1, f2, f3, f4);
    }

    public static Format line(Format[] formats){
        return Format.line(formats);
    }

    public static Format line(List formats){
        return Format.line((Format[]) formats.toArray(emptyFormatArray));
    }

    /**
     * Goes through literal, so empty strings become the shared empty Format but nothing is
     * trimmed, unlike literal(String[]).
     */
    public static Format[] toFormatArray(String[] texts){
        Format[] formats = new Format[texts.length];
        for(int i=0; i < texts.length; ++i)
            formats[i] = literal(texts[i]);
        return formats;
    }

    /**
     * Calls Format.literal directly, so an empty string here becomes a real literal rather than
     * the shared empty marker; every element must be a String or the cast throws
     * ClassCastException.
     */
    public static Format[] toFormatArray(Collection texts){
        Format[] formats = new Format[texts.size()];
        Iterator it = texts.iterator();
        int i = 0;
        while(it.hasNext()){
            formats[i] = Format.literal((String) it.next());
            ++i;
        }
        return formats;
    }

    /**
     * Escapes each double quote with a backslash, e.g. a"b becomes a\"b. The first loop only
     * detects whether any quote exists: l stays 0 exactly when indexOf never finds one, and the
     * input is then returned unchanged.
     */
    public static String replaceQuotationMarks(String s){
        int l = 0;
        int p = s.indexOf('"');
        while(p >= 0){
            l = p + 1;
            p = s.indexOf('"', l);
        }
        if(l == 0)
            return s;

        // Second pass copies the text between quotes and emits backslash-quote for each one; for
        // a"b the loop adds "a" plus the escape and sets low to 2, then the tail "b" is added
        // because low is below the length of 3.
        String res = "";
        int low = 0;
        p = s.indexOf('"');
        while(p >= 0){
            res += s.substring(low, p);
            res += "\\\"";
            low = p + 1;
            p = s.indexOf('"', low);
        }
        // Skipped when the input ends with a quote, since low then equals the length.
        if(low < s.length())
            res += s.substring(low);
        return res;
    }

    public static Format commentBlock(String s){
        return commentBlock(Format.literal(s));
    }

    public static Format commentBlock(Format[] lines){
        return commentBlock(Format.beneath(lines));
    }

    public static Format commentBlock(List lines){
        return commentBlock(beneath(lines));
    }

    /**
     * Prefixes "// " to the Format; closingCommentBlock uses it to build the trailing end markers
     * after testcase, altstep, function, template and record bodies.
     */
    public static Format lineCommentBlock(Format f){
        return Format.append(lineCommentFormat, f);
    }

    /**
     * Produces "// end f1 f2", e.g. "// end testcase TC1" after a test case body.
     */
    static Format closingCommentBlock(Format f1, Format f2){
        return lineCommentBlock(append(literal("end "), f1, space, f2));
    }

    /**
     * Puts the indented content between two banner lines; the untranslatable-elements block below
     * has the same shape with a different message.
     */
    public static Format commentWithSubsequentWarningBlock(Format f){
        return beneath(literal("/*************************************************"),
                       literal(" * Warning: Subsequent code cannot be performed!"), indent(f),
                       literal(" *************************************************/"));
    }

    public static Format untranslatableErrorBlock(Format f){
        return beneath(literal("/***************************************************************"),
                       literal(" * Error: The following elements could not get translated correctly!"), indent(f),
                       literal(" **************************************************************/"));
    }

    /**
     * Unlike the two banners above, the content goes after the closing banner line and is not
     * indented.
     */
    public static Format untranslatableExpressionErrorBlock(Format f){
        return beneath(literal("/***********************************************************************"),
                       literal(" * Error: The following expression could not get translated correctly!"),
                       literal(" ***********************************************************************/"), f);
    }

    public static Format titleBlock(String title){
        int l = title.length();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < (l + 4); i++)
            sb.append("*");

        return beneath(new Format[] { brk, brk, literal("/*"), literal(" * " + title), literal(" " + sb + "/"), brk });
    }

    public static Format bigTitleBlock(String title){
        int l = title.length();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < (l + 4); i++)
            sb.append("*");

        return beneath(new Format[] { brk, brk, literal("/" + sb), literal(" * " + title + " *"), literal(" " + sb + "/") });
    }

    /**
     * Upper bound on the text inside each quoted line produced by stringBlock, counted before the
     * quotes are added.
     */
    public static final int maxStringLength = 60;

    /**
     * Splits text into quoted lines of about maxStringLength characters, breaking at spaces or
     * newline characters. Each character is added to lastWord until a separator moves that word
     * onto line; carriage returns are kept as text, and embedded quotes are not escaped here.
     */
    public static Format stringBlock(String s){
        Vector lines = new Vector();
        String lastWord = "";
        String line = "";
        char c;

        for(int i = 0; i < s.length(); i++){
            // Checked before each character is taken: when line plus the current partial word plus
            // a joining space would exceed 60, line is flushed and the partial word carries over
            // to the next line.
            if((line.length() + lastWord.length() + 1) > maxStringLength){
                // With an empty line the partial word alone is too long, so it is flushed by
                // itself; a run of more than 60 non-separator characters is therefore cut into
                // 60-character pieces.
                if(line.length() == 0){
                    line = lastWord;
                    lastWord = "";
                }
                lines.add(literal(new StringBuilder().append('"').append(line.trim()).append('"').toString()));
                line = "";
            }

            c = s.charAt(i);
            if((c == ' ') || (c == '\n')){
                line += " " + lastWord;
                line = line.trim();
                lastWord = "";
            } else {
                lastWord = lastWord + c;
            }
        }
        // Flushes the remainder: for "ab cd" no earlier flush happens, line is "ab" and lastWord
        // "cd", giving the single literal "ab cd" in quotes. An empty input still adds one line
        // holding just two quotes.
        lines.add(literal(new StringBuilder().append('"').append((line + ' ' + lastWord).trim()).append('"')
                                             .toString()));
        if(lines.isEmpty())
            return empty;

        return beneath(lines);
    }

    public static Format stringBlock(Format f){
        // Works on the rendered text of f, so any layout inside f is flattened into words.
        return stringBlock(f.toString());
    }

    /**
     * Replaces carriage returns, newlines and double quotes with spaces rather than escaping them,
     * so the result is always one quoted line, e.g. say "hi" becomes "say  hi " in quotes.
     */
    public static String stringLineBlock(String s){
        s = s.replace('\r', ' ');
        s = s.replace('\n', ' ');
        s = s.replace('"', ' ');

        return "\"" + s + "\"";
    }

    public static Format stringLineBlock(Format f){
        return literal(stringLineBlock(f.toString()));
    }

    /**
     * Escapes quotes first, then cuts the text at each carriage return or newline, whichever comes
     * first, trimming each piece, dropping blank ones and quoting the rest; the result is a Vector
     * of Formats.
     */
    public static Vector stringMultipleLineBlock(String s){
        String line;

        s = replaceQuotationMarks(s);

        Vector lines = new Vector();

        while(s.length() > 0){
            int pos1 = s.indexOf('\r');
            int pos2 = s.indexOf('\n');
            int pos = -1;

            if(pos1 < 0){
                if(pos2 < 0)
                    pos = s.length();
                else
                    pos = pos2;
            } else {
                if(pos2 < 0)
                    pos = pos1;
                else
                    pos = Math.min(pos1, pos2);
            }
            // A separator at the front is removed one character at a time, so "a\r\nb" yields "a",
            // drops "\r" and "\n" on two passes, then yields "b" once pos falls back to the string
            // length.
            if(pos == 0)
                s = s.substring(1);
            else{
                line = s.substring(0, pos).trim();
                if(line.length() > 0)
                    lines.add(literal(new StringBuilder().append('"').append(line).append('"').toString()));
                // Keeps the separator at the front of s so the next pass removes it through the
                // pos == 0 branch.
                s = s.substring(pos);
            }
        }
        return lines;
    }

    public static Format stringMultipleLineBlock(Format f){
        return beneath(stringMultipleLineBlock(f.toString()));
    }

    /**
     * Emits "var T a, b;" or, when valueof is present, "var T a := v, b := v;", pairing every
     * identifier with the same value through assignmentBlock. ids must hold only Formats; it is
     * used as-is when no value is given.
     */
    public static Format varBlock(Format type, LinkedList ids, Format valueof){
        LinkedList idsWithAssignment;

        if(valueof != empty){
            idsWithAssignment = new LinkedList();
            Format assignToken;
            for(Iterator it = ids.iterator(); it.hasNext(); ){
                assignToken = (Format) it.next();
                idsWithAssignment.add(assignmentBlock(assignToken, valueof));
            }
        } else
            idsWithAssignment = ids;

        return Format.append(new Format[] { varFormat, space, type, space,
                             list(empty, commaFormat, empty, idsWithAssignment), semicolonFormat });
    }

    /**
     * assignmentBlock returns the bare declaration when assignExpr is empty, so this also yields
     * "var T id;".
     */
    public static Format varBlock(Format type, Format id, Format assignExpr){
        return append(assignmentBlock(Format.append(new Format[] { varFormat, space, type, space, id }), assignExpr),
                      semicolonFormat);
    }

    /**
     * Emits "var T id := {" then the indented comma-separated values and "};"; the braces are
     * written even when ids is empty.
     */
    public static Format varBlock(Format type, Format id, List ids){
        return beneath(append(new Format[] { varFormat, space, type, space, id, assignFormat, openBraceFormat }),
                       indent(list(Format.empty, commaFormat, Format.empty, ids)),
                       append(closeBraceFormat, semicolonFormat));
    }

    public static Format varBlock(Format type, Format id){
        return append(new Format[] { varFormat, space, type, space, id, semicolonFormat });
    }

    /**
     * Shared by the public const builders: adds "external " when requested and " := expr" only for
     * a present expression. A with block replaces the closing semicolon and is placed beneath the
     * declaration inside a "with { ... }" wrapper.
     */
    private static Format constBlock(boolean external, Format type, Format id, Format assignExpr, Format withBlock){
        Format externalPart = external ? append(externalFormat, space) : empty;

        Format assignPart = assignExpr == empty ? empty : append(assignFormat, assignExpr);

        Format stmt = append(new Format[] { externalPart, constFormat, space, type, space, id, assignPart });

        if(withBlock == empty)
            stmt = append(stmt, semicolonFormat);
        else
            stmt = beneath(stmt, withBlock(withBlock));
        return stmt;
    }

    public static Format constBlock(Format type, Format id, Format assignExpr, Format withBlock){
        return constBlock(false, type, id, assignExpr, withBlock);
    }

    public static Format constBlock(Format type, Format id, Format assignExpr){
        return constBlock(false, type, id, assignExpr, empty);
    }

    public static Format externalConstBlock(Format type, Format id, Format withBlock){
        return constBlock(true, type, id, empty, withBlock);
    }

    public static Format externalConstBlock(Format type, Format id){
        return constBlock(true, type, id, empty, empty);
    }

    /**
     * The three import helpers use importBlock with all set to false, giving e.g. "import from M
     * {template t};".
     */
    public static Format importTemplateBlock(Format id, Format from){
        return importBlock(false, templateFormat, id, from);
    }

    public static Format importConstBlock(Format id, Format from){
        return importBlock(false, constFormat, id, from);
    }

    public static Format importDefBlock(Format id, Format from){
        return importBlock(false, typeFormat, id, from);
    }

    public static Format parenBlock(Format inner){
        return Format.append(openParenFormat, inner, closeParenFormat);
    }

    public static Format bracketBlock(Format inner){
        return Format.append(openBracketFormat, inner, closeBracketFormat);
    }

    /**
     * body is indented here and simpleBraceBlock indents it again, so group members sit two indent
     * steps in from "group id".
     */
    public static Format groupBlock(Format id, Format body){
        Format title = Format.append(groupFormat, Format.space, id);
        return Format.beneath(title, simpleBraceBlock(indent(body)));
    }

    /**
     * Returns var unchanged when expr is empty, so no dangling " := " appears. If expr's minimum
     * height is 1 it is appended after "var := "; otherwise expr is combined beneath that header.
     */
    public static Format assignmentBlock(Format var, Format expr){
        if(expr == empty)
            return var;

        boolean expressionFitsIntoOneLine = (expr.minHeight() == 1);

        var = append(var, assignFormat);
        if(expressionFitsIntoOneLine)
            return append(var, expr);
        else
            return beneath(var, expr);
    }

    // folds "term op term op ... term" from the right
    public static Format simpleMathOpBlock(List termlist){
        Format[] terms = (Format[]) termlist.toArray(emptyFormatArray);
        Format f = terms[terms.length - 1];
        for(int i = terms.length - 2; i > 0; i -= 2){
            f = append(new Format[] { terms[i - 1], space, terms[i], space, f });
        }
        return f;
    }

    /**
     * Keeps the operator on the left operand's line and appends the right operand after a space.
     */
    public static Format infixBlock(Format exp1, Format op, Format exp2){
        Format result = Format.append(line(exp1, Format.space, op), Format.space, exp2);
        return result;
    }

    public static Format moduleBlock(Format id, Format body){
        return beneath(append(moduleFormat, space, id), simpleBraceBlock(body));
    }

    public static Format componentTypeBlock(Format id, Format body){
        return beneath(append(new Format[] { typeFormat, space, componentFormat, space, id }), simpleBraceBlock(body));
    }

    /**
     * Unlike controlBlock(id, body), this writes the brace on the "control" line and indents the
     * body itself instead of using simpleBraceBlock.
     */
    public static Format controlBlock(Format body){
        return beneath(append(controlFormat, space, openBraceFormat), indent(body), closeBraceFormat);
    }

    public static Format controlBlock(Format id, Format body){
        return beneath(append(controlFormat, space, id), simpleBraceBlock(body));
    }

    /**
     * Supplies the default TCType and TSIType names for the runs-on and system clauses.
     */
    public static Format testCaseBlock(Format id, List parlist, Format body){
        return testCaseBlock(id, parlist, tcTypeFormat, tsiTypeFormat, body);
    }

    /**
     * The header is "testcase id(p1, p2)", followed by " runs on R" only when runsOn is present; "
     * system S" is added only inside that branch, so a system without runsOn is dropped. The body
     * is followed by "// end testcase id".
     */
    public static Format testCaseBlock(Format id, List parlist, Format runsOn, Format system, Format body){
        Format f = list(openParenFormat, commaFormat, closeParenFormat, parlist);
        Format header =
            append(new Format[] { testcaseFormat, space, id, f,
                   runsOn == empty ? empty : append(new Format[] { space, runsOnFormat, space, runsOn,
                                                    system ==
                                                    empty ? empty :
                                                    append(space, systemFormat, space, system) }) });
        body = append(simpleBraceBlock(body), closingCommentBlock(testcaseFormat, id));
        return beneath(header, body);
    }

    /**
     * A null parameter list renders as "()"; otherwise the parameters are listed in parentheses.
     * id is used both in the header and in the closing end comment.
     */
    public static Format altStepBlock(Format id, List parlist, Format runsOn, Format body){
        Format f = parlist == null ? emptyParenFormat : list(openParenFormat, commaFormat, closeParenFormat, parlist);
        return altStepBlock(id, append(id, f), runsOn, body);
    }

    /**
     * headerf must already contain the name and parameters; the runs-on clause is added only when
     * present, and the body always uses the multi-line simpleBraceBlock.
     */
    public static Format altStepBlock(Format id, Format headerf, Format runsOn, Format body){
        Format header = Format.append(altstepFormat, space, headerf);
        if(runsOn != empty)
            header = append(new Format[] { header, space, runsOnFormat, space, runsOn });
        return beneath(header, append(simpleBraceBlock(body), closingCommentBlock(altstepFormat, id)));
    }

    /**
     * Always writes "return" followed by returnType, even when it is empty; braceBlock may put a
     * one-line body on the same line as its braces.
     */
    public static Format functionBlock(Format id, Format headerf, Format returnType, Format body){
        Format header = append(new Format[] { functionFormat, space, headerf, space, returnFormat, space, returnType });
        return beneath(header, append(braceBlock(body), closingCommentBlock(functionFormat, id)));
    }

    /**
     * An empty body makes this a declaration ending in ";" with no body, which
     * externalFunctionBlock relies on; otherwise the header ends with a space before the brace
     * block and the "// end function id" comment.
     */
    public static Format functionBlock(Format id, Format parlist, Format runsOn, Format returnType, Format body){
        Format header = append(functionFormat, space, id);
        header = append(header, parlist == empty ? emptyParenFormat : parlist);
        if(runsOn != empty){
            header = append(new Format[] { header, space, runsOnFormat, space, runsOn });
        }
        if(returnType != empty){
            header = append(new Format[] { header, space, returnFormat, space, returnType });
        }
        header = append(header, body == empty ? semicolonFormat : space);
        if(body != empty){
            body = append(braceBlock(body), closingCommentBlock(functionFormat, id));
        }

        return beneath(header, body);
    }

    /**
     * Unlike the altstep variant, parlist is not checked for null here.
     */
    public static Format functionBlock(Format id, List parlist, Format runsOn, Format returnType, Format body){
        Format f = list(openParenFormat, commaFormat, closeParenFormat, parlist);
        return functionBlock(id, f, runsOn, returnType, body);
    }

    public static Format externalFunctionBlock(Format id, Format parlist, Format returnType){
        // Passes an empty runs-on clause and an empty body, so the result is "external function
        // id(...) return T;", or with no return clause when returnType is empty.
        return append(externalFormat, space, functionBlock(id, parlist, empty, returnType, empty));
    }

    /**
     * headerf must already contain the name and parameters; "return" is always written.
     */
    public static Format externalFunctionBlock(Format headerf, Format returnType){
        return append(new Format[] { externalFormat, space, functionFormat, space, headerf, space, returnFormat, space,
                      returnType, semicolonFormat });
    }

    public static Format templateBlock(Format id, Format header, Format body){
        return templateBlock(id, header, body, new Vector());
    }

    /**
     * Produces "template header := body" through defBlock, adding a "with { ... }" block when
     * modifiedNameList has entries, followed by "// end template id".
     */
    public static Format templateBlock(Format id, Format header, Format body, List modifiedNameList){
        body =
            append(defBlock(append(templateFormat, space, header, assignFormat), body, modifiedNameList),
                   closingCommentBlock(templateFormat, id));
        return body;
    }

    /**
     * Global parameter text put inside the parentheses of every controlFunctionBlock; empty by
     * default, giving "()".
     */
    public static Format controlFunctionPar = empty;

    /**
     * Writes "function id(par){" with no space before the brace, then the indented body and "}".
     */
    public static Format controlFunctionBlock(Format id, Format body){
        return beneath(append(new Format[] { functionFormat, space, id, parenBlock(controlFunctionPar), openBraceFormat }),
                       indent(body), closeBraceFormat);
    }

    /**
     * subAsnTypeId drives the loop, so tcType and __opt must each have at least that many Format
     * entries at matching positions; entry i becomes "tcType[i] name __opt[i]". The record is
     * "type record typeId" with the fields in braces, optional with attributes from __attrib, the
     * comment above it and an end comment.
     */
    public static Format structTypeDefBlock(Format typeId, String[] subAsnTypeId, List tcType, List __opt,
                                            List __attrib, Format comment){
        Vector v = new Vector();

        for(int i = 0; i < subAsnTypeId.length; i++)
            v.add(Format.append((Format) tcType.get(i), Format.space, Format.literal(subAsnTypeId[i]), (Format) __opt
                                                                                                           .get(i)));

        return Format.beneath(comment, append(defBlock(Format.append(typeRecordFormat, space, typeId), v, __attrib),
                                              closingCommentBlock(typeRecordFormat, typeId)));
    }

    /**
     * Global settings read by commentedMapBlock, commentedConnectBlock and pduMetaTemplateBlock;
     * they must be set before those builders run, because each call reads their current values.
     */
    public static boolean useTCompRecord = true;
    public static Format tCompRecordId = Format.empty;
    public static Format tCompRecordSysCompFull = Format.empty;
    public static Format pduMetaTypeId = Format.empty;

    public static Format pduMetaTemplateBlock(Format templateId, Format asnType, Format _pduId){
        // The parameter name is the PDU name plus an underscore, so for pduId Msg the body line is
        // "Msg := Msg_" inside the braces.
        Format _pduLocalId = literal(_pduId.toString() + "_");
        Format header =
            append(new Format[] { templateFormat, space, pduMetaTypeId, space, templateId, openParenFormat, inFormat, space,
                   templateFormat, space, asnType, space, _pduLocalId, closeParenFormat, assignFormat, openBraceFormat });
        Format body = indent(append(_pduId, assignFormat, _pduLocalId));
        Format footer = closeBraceFormat;
        return Format.beneath(header, body, footer);
    }

    public static Format enumerationBlock(Format id, Format[] values){
        Format header = append(new Format[] { typeFormat, space, enumeratedFormat, space, id, space, openBraceFormat });
        Format body = indent(list(empty, commaFormat, empty, values));
        Format footer = closeBraceFormat;
        return beneath(header, body, footer);
    }

    public static Format withBlock(Format attribute){
        Format header = append(withFormat, space, openBraceFormat);
        Format body = indent(attribute);
        Format footer = closeBraceFormat;

        return beneath(header, body, footer);
    }

    /**
     * The attribute name, ": " and the value are flattened to text, their quotes escaped and their
     * line breaks turned into separate quoted lines before "extension" and ";" are added.
     */
    public static Format extensionBlock(String attr, Format val){
        return append(extensionFormat, space, stringMultipleLineBlock(append(literal(attr + ": "), val)), semicolonFormat);
    }

    public static Format singleWithExtensionBlock(String attr, Format val){
        return withBlock(extensionBlock(attr, val));
    }

    /**
     * Always wraps val in double quotes without escaping its contents; a present qualifier q is
     * followed by a space, e.g. "encode q \"BER\";".
     */
    public static Format withElemBlock(Format key, Format q, Format val){
        val = append(literal("\""), val, literal("\""));
        if(q != empty)
            q = append(q, space);
        return append(new Format[] { key, space, q, val, semicolonFormat });
    }

    public static Format encodeBlock(Format attribute){
        return beneath(encodeFormat, attribute);
    }

    public static Format variantBlock(Format attribute){
        return beneath(variantFormat, attribute);
    }

    public static Format displayBlock(Format attribute){
        return beneath(displayFormat, attribute);
    }

    public static Format extensionBlock(Format attribute){
        return beneath(extensionFormat, attribute);
    }

    /**
     * length is appended directly after _ttCCEName with no space, so callers must give it its own
     * leading space or bracket.
     */
    public static Format ofBlock(Format ofIdentifier, Format typeName, Format _ttCCEName, Format length){
        return append(new Format[] { typeFormat, space, ofIdentifier, space, typeName, space, _ttCCEName, length,
                      semicolonFormat });
    }

    /**
     * These overloads wrap an element list as a comma list in the multi-line simpleBraceBlock,
     * then pass it on with either a modified-name list or a ready with block.
     */
    public static Format defBlock(Format header, List elements, List modifiedNameList){
        return defBlock(header, simpleBraceBlock(list(empty, commaFormat, empty, elements)), modifiedNameList);
    }

    public static Format defBlock(Format header, List elements, Format withBlock){
        return defBlock(header, simpleBraceBlock(list(empty, commaFormat, empty, elements)), withBlock);
    }

    /**
     * A null or empty modifiedNameList gives no with block; otherwise the names are joined by "; "
     * inside "with { ... }".
     */
    public static Format defBlock(Format header, Format body, List modifiedNameList){
        Format withBlock = Format.empty;
        if(modifiedNameList != null && !modifiedNameList.isEmpty()){
            withBlock = withBlock(list(empty, append(semicolonFormat, space), empty, modifiedNameList));
        }
        return defBlock(header, body, withBlock);
    }

    /**
     * All the defBlock paths end here; beneath with an empty withBlock relies on Format to add
     * nothing for it.
     */
    public static Format defBlock(Format header, Format body, Format withBlock){
        return beneath(line(header, body), withBlock);
    }

    /**
     * empty is a Format, so this resolves to the (Format, List, Format) overload and no with block
     * is added.
     */
    public static Format defBlock(Format header, List elements){
        return defBlock(header, elements, empty);
    }

    public static Format defBlock(Format header, Format body){
        return line(header, body, empty);
    }

    public static Format varDefBlock(Format type, Format identifier, Format assignExpr){
        return statementBlock(assignmentBlock(append(new Format[] { varFormat, space, type, space, identifier }),
                                              assignExpr));
    }

    public static Format varTemplateDefBlock(Format type, Format identifier, Format assignExpr){
        return statementBlock(assignmentBlock
                              (append(new Format[] { varFormat, space, templateFormat, space, type, space, identifier }),
                               assignExpr));
    }

    /**
     * Builds "type name", then an optional space-prefixed third part and " optional" when the flag
     * is set, combined with beside.
     */
    public static Format fieldBlock(Format fieldExpr1, Format fieldExpr2, Format fieldExpr3, boolean fieldExpr4){
        if(fieldExpr3 != empty)
            fieldExpr3 = Format.append(space, fieldExpr3);

        Format fieldExpr5 = fieldExpr4 ? append(space, optionalFormat) : empty;
        return beside(Format.append(fieldExpr1, space, fieldExpr2), fieldExpr3, fieldExpr5);
    }

    public static Format simpleTypeBlock(Format typedef, Format id){
        return simpleTypeBlock(typedef, id, empty);
    }

    public static Format simpleTypeBlock(Format typedef, Format id, Format constraint){
        if(constraint != empty)
            constraint = Format.append(space, constraint);
        return append(new Format[] { typeFormat, space, typedef, space, id, constraint, semicolonFormat });
    }

    public static Format unionTypeBlock(Format id, Format varInstances){
        return beneath(append(new Format[] { typeFormat, space, unionFormat, space, id }), simpleBraceBlock(varInstances));
    }

    /**
     * Writes into the caller's array: every entry but the last gets a trailing comma. A
     * zero-length array becomes the single entry "all". The result is "type port id message "
     * followed by a brace block starting with "inout".
     */
    public static Format portTypeBlock(Format id, Format[] msgList){
        int i;
        for(i = 0; i < (msgList.length - 1); ++i){
            msgList[i] = append(msgList[i], commaFormat);
        }
        if(msgList.length == 0)
            msgList = new Format[] { allFormat };
        return block(append(new Format[] { typeFormat, space, portFormat, space, id, space, messageFormat, space }),
                     braceBlock(append(inoutFormat, space, block(msgList))));
    }

    /**
     * With all set, the result is "import from F all;" and idType and id are ignored; otherwise
     * "import from F {idType id};", where braceBlock keeps a one-line item on one line.
     */
    public static Format importBlock(boolean all, Format idType, Format id, Format from){
        Format fId = all ? allFormat : append(idType, space, id);
        if(!all)
            fId = braceBlock(fId);

        Format fFrom = append(fromFormat, space, from);
        Format[] elems = { fFrom, space, fId };
        return append(importFormat, space, append(elems), semicolonFormat);
    }

    public static Format importBlock(Format from){
        Format fFrom = append(fromFormat, space, from);
        Format[] elems = { fFrom, space, allFormat };
        return append(importFormat, space, append(elems), semicolonFormat);
    }

    public static Format importBlock(String from){
        return importBlock(literal(from));
    }

    public static Format invocation(Format id, Format param){
        return append(id, parenBlock(param));
    }

    /**
     * lefts and rights must have equal length; notations is used only when non-empty and then must
     * be at least as long. The one-line test is made before a comma is added to each entry but the
     * last, and the rights array is changed in place.
     */
    public static Format assignmentListBlock(String[] lefts, Format[] rights, Format[] notations){
        LinkedList result = new LinkedList();
        boolean gNotation = notations.length > 0;
        int lastIdx = lefts.length - 1;

        for(int i = 0; i <= lastIdx; ++i){
            boolean fitsIntoOneLine = (rights[i].minHeight() == 1);
            if(i != lastIdx)
                rights[i] = append(rights[i], commaFormat);

            // A one-line right side stays on the "name := " line; a taller one goes beneath it,
            // under the optional notation line.
            Format f = Format.beneath(gNotation ? notations[i] : Format.empty,
                                      Format.append(Format.literal(lefts[i]), assignFormat, fitsIntoOneLine ? rights[i] : empty),
                                      fitsIntoOneLine ? empty : rights[i]);
            result.add(f);
        }
        return beneath(result);
    }

    public static Format assignmentListBlock(List lefts, List rights, List notations){
        return assignmentListBlock((String[]) lefts.toArray(new String[0]), (Format[]) rights.toArray(emptyFormatArray),
                                   (Format[]) notations.toArray(emptyFormatArray));
    }

    public static Format objectIdentifierBlock(List oidList){
        return objectIdentifierBlock((Format[]) oidList.toArray(emptyFormatArray));
    }

    /**
     * Entries are joined by spaces; when the result has a minimum height of 1 it gives "objid {a b
     * c}", otherwise the braces go on their own lines around the indented body.
     */
    public static Format objectIdentifierBlock(Format[] oidList){
        Format body = list(empty, space, empty, oidList);
        if(body.minHeight() == 1){
            return append(new Format[] { objidFormat, space, openBraceFormat, body, closeBraceFormat });
        } else {
            return beneath(append(objidFormat, space, openBraceFormat), indent(body), closeBraceFormat);
        }
    }

    public static Format executeBlock(Format testcase, Format condition){
        Format result = Format.append(executeFormat, parenBlock(testcase), semicolonFormat);
        if(condition != Format.empty){
            result = ifBlock(condition, result);
        }
        return result;
    }

    /**
     * Stores the verdict in varname and puts the statement in a single-line guard, "if (v !=
     * error) { v := execute(tc); }", which is itself wrapped in an if block when a condition is
     * present.
     */
    public static Format executeBlock(Format testcase, Format condition, Format varname){
        Format result =
            Format.append(new Format[] { varname, assignFormat, executeFormat, parenBlock(testcase), semicolonFormat });
        result =
            Format.append(new Format[] { ifFormat, space, parenBlock(append(varname, notequalsFormat, errorFormat)), space,
                          openBraceFormat, space, result, space, closeBraceFormat });
        if(condition != Format.empty){
            result = ifBlock(condition, result);
        }
        return result;
    }

    public static Format timerBlock(Format name, Format duration){
        return append(assignmentBlock(append(timerFormat, space, name), duration), semicolonFormat);
    }

    public static Format portBlock(Format type, Format name){
        return Format.append(new Format[] { portFormat, space, type, space, name, semicolonFormat });
    }

    public static Format returnBlock(Format expr){
        if(expr == empty)
            return statementBlock(returnFormat);
        else
            return statementBlock(append(returnFormat, space, expr));
    }

    public static Format labelBlock(Format name){
        return append(labelFormat, space, name, semicolonFormat);
    }

    /**
     * Produces e.g. "setverdict(pass);".
     */
    public static Format setVerdictBlock(Format expr){
        return append(setverdictFormat, parenBlock(expr), semicolonFormat);
    }

    public static Format interleaveBlock(Format inner){
        return beneath(append(interleaveFormat, space, openBraceFormat), indent(inner), closeBraceFormat);
    }

    public static Format whileBlock(Format condition, Format expr){
        return beneath(append(new Format[] { whileFormat, space, parenBlock(condition), space, openBraceFormat }),
                       indent(expr), closeBraceFormat);
    }

    /**
     * The condition is written negated: the footer is "} while (not cond)", with no closing
     * semicolon added.
     */
    public static Format doWhileBlock(Format expr, Format condition){
        return beneath(append(doFormat, space, openBraceFormat), indent(expr),
                       append(new Format[] { closeBraceFormat, space, whileFormat, space,
                                             parenBlock(append(notFormat, space, condition)) }));
    }

    public static Format altBlock(Format inner){
        return beneath(append(altFormat, space, openBraceFormat), indent(inner), closeBraceFormat);
    }

    /**
     * The guard goes in square brackets before the event expression, and the handler body goes in
     * braceBlock under it, indented one step.
     */
    public static Format altElemBlock(Format guard, Format expr, Format inner){
        return beneath(append(bracketBlock(guard), space, expr), indent(braceBlock(inner)));
    }

    /**
     * A missing type tp becomes "?", so the event reads "port.receive(msgs:? -> value v)" when
     * varName is present.
     */
    public static Format altReceiveBlock(Format guard, Format port, Format messageList, Format tp, Format varName,
                                         Format block){
        Format f = append(port, dotFormat,
                          receiveBlock(append(messageList, literal(":"), (tp == Format.empty) ? literal("?")
                                                                                             : tp), varName));
        return altElemBlock(guard, f, block);
    }

    /**
     * The outer alt element uses checkName as its guard on "port.check(receive(...))". Inside it,
     * if guard holds, a nested alt runs the element with the same guard; otherwise checkName is
     * set to false and repeat is issued.
     */
    public static Format condAltElemBlock(Format checkName, Format guard, Format port, Format messageList, Format tp,
                                          Format varName, Format expr, Format inner){
        Format f = append(port, dotFormat, literal("check"),
                          parenBlock(receiveBlock(append(messageList, literal(":"), (tp == Format.empty) ? literal("?")
                                                                                                        : tp), varName)));

        Format ifTransl =
            ifBlock(guard, altBlock(altElemBlock(guard, expr, inner)),
                    beneath(statementBlock(assignmentBlock(checkName, falseFormat)), statementBlock(repeatFormat)));
        return altElemBlock(checkName, f, ifTransl);
    }

    /**
     * A present second argument adds " -> value expr2" after the parentheses, so the received
     * value is stored in it.
     */
    public static Format receiveBlock(Format expr1, Format expr2){
        Format body = (expr2 == empty) ? empty : append(literal(" -> value "), expr2);
        return append(receiveFormat, parenBlock(expr1), body);
    }

    public static Format altExpandBlock(Format expr){
        return append(bracketBlock(expandFormat), space, expr, semicolonFormat);
    }

    public static Format activateBlock(Format lhs, Format rhs){
        return append(new Format[] { varFormat, space, defaultFormat, space, lhs, assignFormat, activateFormat,
                      parenBlock(rhs), semicolonFormat });
    }

    public static Format deactivateBlock(Format lhs){
        // A missing default reference gives "deactivate;"; otherwise "deactivate(d);".
        return append(deactivateFormat, ((lhs == Format.empty) ? Format.empty : parenBlock(lhs)), semicolonFormat);
    }

    public static Format ifBlock(Format expr1, Format expr2){
        return beneath(append(new Format[] { ifFormat, space, parenBlock(expr1), space, openBraceFormat }), indent(expr2),
                       closeBraceFormat);
    }

    /**
     * An absent else part leaves just the if block, because beneath is given the empty Format.
     */
    public static Format ifBlock(Format expr1, Format expr2, Format expr3){
        if(expr3 != empty)
            expr3 = beneath(append(elseFormat, space, openBraceFormat), indent(expr3), closeBraceFormat);
        return beneath(ifBlock(expr1, expr2), expr3);
    }

    /**
     * A present comment is placed on the opening line after the brace, separated by a space.
     */
    public static Format ifBlockWithComment(Format expr1, Format expr2, Format comment){
        return beneath(append(new Format[] { ifFormat, space, parenBlock(expr1), space, openBraceFormat,
                              (comment == empty) ? empty : space, comment }), indent(expr2), closeBraceFormat);
    }

    public static Format elseIfBlock(Format expr1, Format expr2){
        return beneath(append(new Format[] { elseFormat, space, ifFormat, space, parenBlock(expr1), space,
                                             openBraceFormat }),
                       indent(expr2), closeBraceFormat);
    }

    public static Format elseBlock(Format expr){
        return beneath(append(elseFormat, space, openBraceFormat), indent(expr), closeBraceFormat);
    }

    /**
     * Walks both lists in step and stops at the end of the shorter one: the first pair becomes the
     * if, later pairs become else-if blocks beneath it. The else part is added only when at least
     * one pair produced output, so an empty list gives empty whatever expr3 is.
     */
    public static Format elseIfBlock(List expr1s, List expr2s, Format expr3){
        Iterator cur1 = expr1s.iterator();
        Iterator cur2 = expr2s.iterator();
        Format result = empty;
        while(cur1.hasNext() && cur2.hasNext()){
            if(result == empty)
                result = ifBlock((Format) cur1.next(), (Format) cur2.next());
            else
                result = beneath(result, elseIfBlock((Format) cur1.next(), (Format) cur2.next()));
        }
        if((result != empty) && (expr3 != empty))
            result = beneath(result, elseBlock(expr3));
        return result;
    }

    public static Format startBlock(Format componentRef, Format functionRef){
        return append(new Format[] { componentRef, dotFormat, startFormat, parenBlock(functionRef), semicolonFormat });
    }

    /**
     * Writes "comp := TCType.create;" using the fixed default component type.
     */
    public static Format createBlock(Format comp){
        return statementBlock(assignmentBlock(comp, append(tcTypeFormat, dotFormat, createFormat)));
    }

    public static Format createWithDeclBlock(Format comp){
        return varBlock(tcTypeFormat, comp, append(tcTypeFormat, dotFormat, createFormat));
    }

    public static Format doneBlock(Format comp){
        return append(comp, dotFormat, doneFormat);
    }

    /**
     * Emits a commented-out map, "// map(c:cp, X:tcp);", where X is tCompRecordSysCompFull when
     * useTCompRecord is set and "system" otherwise.
     */
    public static Format commentedMapBlock(Format c, Format cp, Format tcp){
        return append(
                      lineCommentFormat,
                      mapFormat,
                      parenBlock(append(new Format[] { c, colonFormat, cp, commaFormat,
                                                       useTCompRecord ? tCompRecordSysCompFull : systemFormat,
                                                       colonFormat, tcp })), semicolonFormat);
    }

    /**
     * The target is "<tc>:" prefixed by tCompRecordId and a dot when useTCompRecord is set, and
     * the same port name cp is used on both sides.
     */
    public static Format commentedConnectBlock(Format c, Format cp){
        return append(lineCommentFormat, connectFormat,
                      parenBlock(append(new Format[] { c, colonFormat, cp, commaFormat,
                                                       useTCompRecord ? append(tCompRecordId, literal(".<tc>:"))
                                                                      : literal("<tc>:"), cp })),
                      semicolonFormat);
    }

    /**
     * Adds a notice line, then one map per cps and tcps pair up to the shorter list, then one
     * connect for each entry of connect; every line is commented out.
     */
    public static Format commentedMapConnectBlock(Format c, List cps, List tcps, List connect){
        Format[] _cps = (Format[]) cps.toArray(emptyFormatArray);
        Format[] _tcps = (Format[]) tcps.toArray(emptyFormatArray);
        Format[] _connect = (Format[]) connect.toArray(emptyFormatArray);

        Vector result = new Vector();
        result.add(literal("///// Please uncomment the right map and connect operations."));
        for(int i = 0; ((i < _cps.length) && (i < _tcps.length)); ++i)
            result.add(commentedMapBlock(c, _cps[i], _tcps[i]));
        for(int i = 0; i < _connect.length; ++i)
            result.add(commentedConnectBlock(c, _connect[i]));

        return beneath(result);
    }

    /**
     * Any mix of port reference and message type is allowed: "p.send(T:args);", "p.send(args);",
     * "send(T:args);" or "send(args);".
     */
    public static Format sendBlock(Format comportref, Format argslist, Format type){
        if(comportref != empty){
            if(type == empty)
                return append(new Format[] { comportref, dotFormat, sendFormat, parenBlock(argslist), semicolonFormat });
            else
                return append(new Format[] { comportref, dotFormat, sendFormat,
                              parenBlock(append(type, colonFormat, argslist)), semicolonFormat });
        } else {
            if(type == empty)
                return append(sendFormat, parenBlock(argslist), semicolonFormat);
            else
                return append(sendFormat, parenBlock(append(type, colonFormat, argslist)), semicolonFormat);
        }
    }

    /**
     * Output is produced only when a port reference is given and type is empty:
     * "p.send(args2)args1;", with argslist1 appended directly after the parentheses. All other
     * inputs yield empty.
     */
    public static Format sendBlock(Format comportref, Format argslist2, Format argslist1, Format type){
        if(comportref != empty){
            if(type == empty)
                return append(new Format[] { comportref, dotFormat, sendFormat, parenBlock(argslist2), argslist1,
                                             semicolonFormat });
            else
                return empty;
        }
        return empty;
    }

    public static Format callTxBlock(Format compref, Format port, Format argslist){
        return append(compref, dotFormat, callFormat, parenBlock(append(port, colonFormat, argslist)));
    }

    /**
     * Writes "[] compref.getreply(port:args) {}" as a single-line alt branch with an empty body.
     */
    public static Format callRxBlock(Format compref, Format port, Format argslist){
        return append(new Format[] { arrayFormat, space, compref, dotFormat, getreplyFormat,
                      parenBlock(append(port, colonFormat, argslist)), space, openBraceFormat, closeBraceFormat });
    }

    /**
     * endOrNot controls whether ";" ends the result, so the same event can be used as a statement
     * or inside an alt guard.
     */
    public static Format receiveBlock(Format portref, boolean endOrNot){
        if(portref != empty){
            Format result = append(portref, dotFormat, receiveFormat);
            if(endOrNot)
                result = append(result, semicolonFormat);
            return result;
        } else {
            if(endOrNot)
                return append(receiveFormat, semicolonFormat);
            else
                return append(new Format[] { receiveFormat });
        }
    }

    /**
     * name2 is flattened to its text and rebuilt as a literal before use, so any layout inside it
     * is lost.
     */
    public static Format receiveBlock(Format portref, Format name2, boolean endornot){
        if(portref != empty){
            Format result = append(portref, dotFormat, literal(name2.toString()));
            if(endornot)
                result = append(result, semicolonFormat);
            return result;
        } else {
            if(endornot)
                return append(literal(name2.toString()), semicolonFormat);
            else
                return append(new Format[] { literal(name2.toString()) });
        }
    }

    /**
     * Gives "[port.]receive([type:]name)" with a trailing ";" only when endornot is true.
     */
    public static Format receiveBlock(Format portref, Format name, Format type, boolean endornot){
        Format result;

        if(portref != empty){
            if(type == empty)
                result = append(portref, dotFormat, receiveFormat, parenBlock(name));
            else
                result = append(portref, dotFormat, receiveFormat, parenBlock(append(type, colonFormat, name)));

            if(endornot == true)
                result = append(result, semicolonFormat);
        } else {
            if(type == empty)
                result = append(receiveFormat, parenBlock(name));
            else
                result = append(receiveFormat, parenBlock(append(type, colonFormat, name)));

            if(endornot == true)
                result = append(result, semicolonFormat);
        }

        return result;
    }

    public static Format timerStartBlock(Format expr1, Format expr2){
        if(expr2 != empty)
            return append(new Format[] { expr1, dotFormat, startFormat, parenBlock(expr2), semicolonFormat });
        else
            return append(expr1, dotFormat, startFormat, semicolonFormat);
    }

    public static Format timerStopBlock(Format expr1){
        return append(expr1, dotFormat, stopFormat, semicolonFormat);
    }

    public static Format timerTimeoutBlock(Format expr1, Format expr2, boolean endornot){
        Format result = append(expr1, dotFormat, timeoutFormat);
        if(endornot == true)
            result = append(result, semicolonFormat);
        return result;
    }

    /**
     * The second argument fills both port positions: "map(c:p, system:p);".
     */
    public static Format mapBlock(Format expr1, Format expr2){
        return append(mapFormat,
                      parenBlock(append(new Format[] { expr1, colonFormat, expr2, commaFormat, systemFormat, colonFormat,
                                                       expr2 })),
                      semicolonFormat);
    }

    /**
     * expr3 names the port on both sides: "connect(a:p, b:p);".
     */
    public static Format connectBlock(Format expr1, Format expr2, Format expr3){
        return append(connectFormat,
                      parenBlock(append(new Format[] { expr1, colonFormat, expr3, commaFormat, expr2, colonFormat,
                                                       expr3 })),
                      semicolonFormat);
    }

    public static Format valueofBlock(Format expr){
        return append(valueofFormat, parenBlock(expr));
    }

    public static Format mapBlock(Format expr1){
        return expr1;
    }

    public static Format unmapBlock(Format expr1){
        return expr1;
    }

    public static Format connectBlock(Format expr1){
        return expr1;
    }

    public static Format disconnectBlock(Format expr1){
        return expr1;
    }

    /**
     * Replaces every underscore with a hyphen in both names, e.g. "My_Type" gives "My-Type ::=
     * ...".
     */
    public static Format asn1AssignBlock(String lhs, String rhs){
        lhs = lhs.replace('_', '-');
        rhs = rhs.replace('_', '-');

        return Format.append(literal(lhs), literal(" ::= "), literal(rhs));
    }

    public static Format asn1AssignBlock(Format lhs, Format rhs){
        return asn1AssignBlock(lhs.toString(), rhs.toString());
    }

    /**
     * The module header, "BEGIN", a brk, the body and "END" are stacked with beneath; the
     * automatic-tags variant differs only in its header text.
     */
    public static Format asn1ModuleBlock(Format moduleName, Format body){
        return beneath(new Format[] { append(moduleName, literal(" DEFINITIONS ::=")), literal("BEGIN"), brk, body,
                                      literal("END") });
    }

    public static Format asn1ModuleWithAutoTagsBlock(Format moduleName, Format body){
        return beneath(new Format[] { append(moduleName, literal(" DEFINITIONS AUTOMATIC TAGS ::=")), literal("BEGIN"),
                                      brk, body, literal("END") });
    }

    public static Format asn1ImportTemplateBlock(Format id, Format from){
        return importTemplateBlock(id, append(from, space, asn1LanguageFormat));
    }

    public static Format asn1ImportConstBlock(Format id, Format from){
        return importConstBlock(id, append(from, space, asn1LanguageFormat));
    }

    public static Format asn1ImportDefBlock(Format id, Format from){
        return importDefBlock(id, append(from, space, asn1LanguageFormat));
    }

    public static Format asn1ImportAllBlock(Format from){
        return importBlock(append(from, space, asn1LanguageFormat));
    }

    /**
     * Unlike asn1ImportDefBlock, the language clause goes after "from F", before the braces, and
     * the semicolon is part of the element list.
     */
    public static Format asn1ImportBlock(Format idType, Format id, Format from){
        Format fFrom = append(fromFormat, space, from);
        Format fId = braceBlock(append(idType, space, id));
        Format[] elems = { fFrom, space, asn1LanguageFormat, space, fId, semicolonFormat };
        return append(importFormat, space, append(elems));
    }

    /**
     * Puts the parameters beneath the opening "fname(" and closes with ");".
     */
    public static Format callBlock(Format fname, Format param){
        return beneath(append(fname, openParenFormat), param, append(closeParenFormat, semicolonFormat));
    }

    /**
     * Empty gives "{}", a body of minimum height 1 gives "{body}" on one line, and anything taller
     * puts the braces on their own lines around the indented body.
     */
    public static Format braceBlock(Format body){
        if(body == Format.empty){
            return Format.literal("{}");
        }
        if(body.minHeight() == 1){
            return Format.append(openBraceFormat, body, closeBraceFormat);
        } else {
            return Format.beneath(openBraceFormat, indent(body), closeBraceFormat);
        }
    }

    /**
     * Never collapses a non-empty body onto one line, which is why module, group, union and record
     * bodies keep their braces on separate lines.
     */
    public static Format simpleBraceBlock(Format body){
        return (body == empty) ? Format.literal("{}")
                               : Format.beneath(openBraceFormat, indent(body), closeBraceFormat);
    }

    public static Format callBlock(String fname, List params){
        return append(literal(fname), list(openParenFormat, commaFormat, closeParenFormat, params));
    }

    /**
     * Adds " := default" only for a present default; a with block goes beneath in place of the
     * semicolon.
     */
    public static Format moduleparBlock(Format typeMod, Format identifierList, Format defaultValue, Format withBlock){
        Format result = append(new Format[] { moduleparFormat, space, typeMod, space, identifierList });
        if(defaultValue != empty)
            result = assignmentBlock(result, defaultValue);
        if(withBlock != empty)
            result = Format.beneath(result, withBlock);
        else
            result = statementBlock(result);

        return result;
    }

    /**
     * Names go into a block after "declKind type ", indented; with a default the names are
     * followed by " := value" inside the same block. No semicolon is added.
     */
    public static Format declarationBlock(Format declKind, Format type, Format[] names, Format defaultValue){
        Format result = append(declKind, space, type, space);
        if(defaultValue == empty)
            result = append(result, indent(block(names)));
        else
            result = append(result, indent(block(block(names), assignFormat, defaultValue)));
        return result;
    }

    /**
     * An empty body gives "header {}"; otherwise footer is appended right after the closing brace.
     */
    public static Format braceBlock(Format header, Format body, Format footer){
        if(body == Format.empty)
            return append(header, space, emptyBraceFormat);
        else
            return Format.beneath(append(header, space, openBraceFormat), indent(body),
                                  append(closeBraceFormat, footer));
    }

    /**
     * Always multi-line for a non-empty body, unlike braceBlock(body), and returns the shared "{}"
     * token for an empty one.
     */
    public static Format braceBlock(Format body, int foo){
        if(body == empty)
            return emptyBraceFormat;
        return beneath(openBraceFormat, indent(body), closeBraceFormat);
    }

    /**
     * Single-line call with no semicolon, unlike callBlock(Format, Format).
     */
    public static Format callBlock(Format fname, Format param, int foo){
        return append(fname, openParenFormat, param, closeParenFormat);
    }

    public static Format statementBlock(Format expr){
        return Format.append(expr, semicolonFormat);
    }

    public static Format commentBlock(Format f){
        return line(openCommentFormat, indent(f), closeCommentFormat);
    }

    /**
     * Empty input passes through unchanged, so callers can chain these documentation builders
     * without producing empty tags or comment shells.
     */
    public static Format t3docBlock(Format f){
        if(f == Format.empty)
            return f;
        return beneath(openDocCommentFormat, indent(f), closeCommentFormat);
    }

    public static Format t3docDescBlock(Format f){
        if(f == Format.empty)
            return f;
        return beneath(t3docDescFormat, f);
    }

    public static Format t3docPurposeBlock(Format f){
        if(f == Format.empty)
            return f;
        return beneath(t3docPurposeFormat, f);
    }

    public static Format t3docSeeBlock(Format f){
        if(f == Format.empty)
            return f;
        return beneath(t3docSeeFormat, f);
    }

}
