/*
 * Classifies Java source as a web service by reading the whole text and looking for a standalone
 * @WebService annotation or its fully qualified form. The byte-stream variant decodes the bytes as
 * UTF-8 and delegates to the reader variant. No description options are offered.
 */
package com.bea.workshop.webservices.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;

/**
 * Tells a web service source from other Java: a source that carries a @WebService annotation,
 * on a service or on its endpoint interface.
 */
public class WebServiceContentDescriber implements ITextContentDescriber {

    private static final String WEB_SERVICE = "@WebService";
    private static final String QUALIFIED_WEB_SERVICE = "@javax.jws.WebService";

    public int describe(Reader contents, IContentDescription description) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[4096];
        // The entire source is read into memory, because the annotation may appear anywhere in the
        // file.
        for (int n; (n = contents.read(buf)) > 0; )
            text.append(buf, 0, n);
        // A hit counts only when the next character cannot continue an identifier, so
        // "@WebService(" or "@WebService" at the very end is accepted.
        int at = text.indexOf(WEB_SERVICE);
        // "@WebServiceClient" and the like are other annotations.
        while (at >= 0 && at + WEB_SERVICE.length() < text.length()
               && Character.isJavaIdentifierPart(text.charAt(at + WEB_SERVICE.length())))
            at = text.indexOf(WEB_SERVICE, at + 1);
        // Example: text whose only hit is "@WebServiceClient" skips it because 'C' is an
        // identifier character, finds nothing further, and is INVALID unless the qualified form
        // appears.
        return at >= 0 || text.indexOf(QUALIFIED_WEB_SERVICE) >= 0 ? VALID : INVALID;
    }

    public int describe(InputStream contents, IContentDescription description) throws IOException {
        return describe(new InputStreamReader(contents, StandardCharsets.UTF_8), description);
    }

    public QualifiedName[] getSupportedOptions() {
        return new QualifiedName[0];
    }
}
