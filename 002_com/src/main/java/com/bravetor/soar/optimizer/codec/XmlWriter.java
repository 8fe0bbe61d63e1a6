/*
 * Writes indented XML for subclasses by keeping a stack of open elements. A start tag is left open
 * so attributes can follow; its '>' is written only when the first child starts, and an element
 * that never gets a child is closed with "/>". Calls must nest: startElement, its attributes, its
 * children, then endElement with the same name. Attribute names and values pass through
 * writeEscaped, which turns markup characters into entity references.
 */
package com.bravetor.soar.optimizer.codec;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class XmlWriter implements XmlElement {
    private static final char AMP_CHAR='&';
    private static final char APOS_CHAR='\'';
    private static final char QUOT_CHAR='\"';
    private static final char GT_CHAR='>';
    private static final char LT_CHAR='<';
    private static final char[] AMP_NAME={'a','m','p'};
    private static final char[] APOS_NAME={'a','p','o','s'};
    private static final char[] QUOT_NAME={'q','u','o','t'};
    private static final char[] GT_NAME={'g','t'};
    private static final char[] LT_NAME={'l','t'};
    private static final char[] SHY_NAME={'s','h','y'};
    private static final char[] HEX_REF_PREFIX={'#','x'};
    /**
     * Taken from the system property with a line feed as fallback, so output line endings follow
     * the platform.
     */
    private static final String LINE_SEPARATOR;

    static {
        LINE_SEPARATOR=System.getProperty("line.separator","\n");
    }

    /**
     * Innermost open element last; the list's size is also the indent depth.
     */
    private final ArrayList<ElementState> openElements=new ArrayList<ElementState>();

    /**
     * Starting a, starting b, ending b and ending a writes <a>, a newline and a tab, <b/>, a
     * newline and </a>.
     */
    protected void startElement(OutputStreamWriter writer, String element) throws IOException {
        ArrayList<ElementState> openElements=this.openElements;
        if (!openElements.isEmpty()) {
            ElementState parent=openElements.get(openElements.size() - 1);
            // the parent's start tag is still open until its first child
            if (parent.childCount==0) {
                writer.write(GT_CHAR);
            }
            writeIndent(writer);
            parent.childCount++;
        }
        openElements.add(new ElementState(element));
        writer.write(LT_CHAR);
        writer.write(element);
    }

    protected void writeIntAttribute(OutputStreamWriter writer, String attribute, int value) throws IOException {
        writeAttribute(writer,attribute,String.valueOf(value));
    }

    protected void writeBooleanAttribute(OutputStreamWriter writer, String attribute, boolean value) throws IOException {
        writeAttribute(writer,attribute,String.valueOf(value));
    }

    /**
     * Attributes go to the innermost open element and must come before its first child starts,
     * since that writes the closing '>'; with no element open, get(-1) throws.
     */
    protected void writeAttribute(OutputStreamWriter writer, String attribute, String value) throws IOException {
        List<ElementState> openElements=this.openElements;
        ElementState parent=openElements.get(openElements.size() - 1);
        parent.attrCount++;
        writer.write(' ');
        writeEscaped(writer,attribute,true);
        writer.write("=\"");
        writeEscaped(writer,value,true);
        writer.write('\"');
    }

    /**
     * The element is popped before indenting, so its closing tag lines up with its start tag's
     * depth.
     */
    protected void endElement(OutputStreamWriter writer, String element) throws IOException {
        ArrayList<ElementState> openElements=this.openElements;
        int lastIndex=openElements.size() - 1;
        ElementState parent=openElements.get(lastIndex);
        openElements.remove(lastIndex);
        assert parent.name.equals(element);
        if (parent.childCount==0) {
            writer.write("/>");
        } else {
            writeIndent(writer);
            writer.write("</");
            writer.write(parent.name);
            writer.write('>');
        }
    }

    /**
     * One tab per open element follows the line separator.
     */
    private void writeIndent(OutputStreamWriter writer) throws IOException {
        writeNewline(writer);
        int indentCount=openElements.size();
        while (--indentCount >= 0) {
            writer.write('\t');
        }
    }

    public static void writeTextLine(OutputStreamWriter writer, String value) throws IOException {
        writer.write(value);
        writeNewline(writer);
    }

    public static void writeNewline(OutputStreamWriter writer) throws IOException {
        writer.write(LINE_SEPARATOR);
    }

    /**
     * Double quotes are escaped only in attributes; apostrophes and the other markup characters
     * always are.
     */
    private void writeEscaped(OutputStreamWriter writer, String value, boolean isAttribute) throws IOException {
        char[] valueChars=value.toCharArray();
        for (int i=0; i < valueChars.length; i++) {
            char element=valueChars[i];
            switch (element) {
            case AMP_CHAR:
                writer.write(AMP_CHAR);
                writer.write(AMP_NAME);
                writer.write(';');
                break;
            case APOS_CHAR:
                writer.write(AMP_CHAR);
                writer.write(APOS_NAME);
                writer.write(';');
                break;
            case QUOT_CHAR:
                if (isAttribute) {
                    writer.write(AMP_CHAR);
                    writer.write(QUOT_NAME);
                    writer.write(';');
                } else {
                    writer.write(element);
                }
                break;
            case GT_CHAR:
                writer.write(AMP_CHAR);
                writer.write(GT_NAME);
                writer.write(';');
                break;
            case LT_CHAR:
                writer.write(AMP_CHAR);
                writer.write(LT_NAME);
                writer.write(';');
                break;
            default:
                // control characters other than tab, LF and CR become '?', others outside ASCII a hex reference
                if ((element < 32) || (element >= 127)) {
                    if ((element < 32) && !((element==0x9) || (element==0xA) || (element==0xD))) {
                        writer.write('?');
                    } else {
                        writer.write(AMP_CHAR);
                        writer.write(HEX_REF_PREFIX);
                        // Lower-case hex with no padding: 0xE9 becomes "&#xe9;".
                        int codePoint=value.codePointAt(i);
                        writer.write(Integer.toHexString(codePoint));
                        // Moving i past the second char of a surrogate pair keeps it from being
                        // written again as a separate reference.
                        i+=Character.charCount(codePoint) - 1;
                        writer.write(";");
                    }
                } else {
                    writer.write(element);
                }
            }
        }
    }

    /**
     * Per open element: childCount decides whether '>' is still due and whether the element ends
     * with "/>" or a separate closing tag; attrCount counts its written attributes.
     */
    private static class ElementState {
        public String name;
        public int attrCount;
        public int childCount;

        public ElementState(String name_arg) {
            name=name_arg;
        }
    }
}
