/*
 * Describes an XML element that has a name and writes itself to a character writer, passing I/O
 * failures on.
 */
package com.bravetor.soar.optimizer.codec;

import java.io.IOException;
import java.io.OutputStreamWriter;

public interface XmlElement {
    public String getName();

    public void writeTo(OutputStreamWriter writer) throws IOException;
}
