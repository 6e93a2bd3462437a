/*
 * Stand-in for the WTP utilities of the maker's common plug-in: reads and writes the faceted
 * project file .settings/org.eclipse.wst.common.project.facet.core.xml as XML, so that it can be
 * changed before the facet framework loads it.
 */
package com.bea.workshop.common.util.wtp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FacetedProjectMetadata {

  public static final String FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

  private final Document _doc;
  private final Set<FixedFacet> _fixed = new LinkedHashSet<FixedFacet>();
  private final List<InstalledFacet> _installed = new ArrayList<InstalledFacet>();

  public FacetedProjectMetadata(IProject project) throws CoreException {
    IFile file = project.getFile(FILE);
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      if (file.exists()) {
        try (InputStream in = file.getContents(true)) {
          _doc = f.newDocumentBuilder().parse(in);
        }
      }
      else {
        _doc = f.newDocumentBuilder().newDocument();
        _doc.appendChild(_doc.createElement("faceted-project"));
      }
    }
    catch (CoreException e) {
      throw e;
    }
    catch (Exception e) {
      throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common", "cannot read " + file, e));
    }
    NodeList children = _doc.getDocumentElement().getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (!(n instanceof Element))
        continue;
      Element e = (Element) n;
      if ("fixed".equals(e.getTagName())) {
        FixedFacet ff = new FixedFacet();
        ff.setFacetId(e.getAttribute("facet"));
        _fixed.add(ff);
      }
      else if ("installed".equals(e.getTagName())) {
        _installed.add(new InstalledFacet(e));
      }
    }
  }

  public Set<FixedFacet> getFixedFacets() {
    return _fixed;
  }

  public void addFixedFacet(FixedFacet facet) {
    if (_fixed.add(facet)) {
      Element e = _doc.createElement("fixed");
      e.setAttribute("facet", facet.getFacetId());
      Element root = _doc.getDocumentElement();
      Node first = root.getFirstChild();
      root.insertBefore(_doc.createTextNode("\n  "), first);
      root.insertBefore(e, first);
    }
  }

  public Collection<InstalledFacet> getInstalledFacets() {
    return _installed;
  }

  public void save(IProject project) throws CoreException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.transform(new DOMSource(_doc), new StreamResult(out));
    }
    catch (Exception e) {
      throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common", "cannot write " + FILE, e));
    }
    IFile file = project.getFile(FILE);
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    if (file.exists()) {
      file.setContents(in, true, false, null);
    }
    else {
      IFolder settings = project.getFolder(".settings");
      if (!settings.exists())
        settings.create(true, true, null);
      file.create(in, true, null);
    }
  }

  /** A facet the user cannot remove; known by its id. */
  public static class FixedFacet {

    private String _facetId;

    public String getFacetId() {
      return _facetId;
    }

    public void setFacetId(String id) {
      _facetId = id;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof FixedFacet && Objects.equals(_facetId, ((FixedFacet) o)._facetId);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(_facetId);
    }
  }

  /** An installed facet and its version, written through to the document. */
  public static class InstalledFacet {

    private final Element _element;

    InstalledFacet(Element element) {
      _element = element;
    }

    public String getFacetId() {
      return _element.getAttribute("facet");
    }

    public String getVersion() {
      return _element.getAttribute("version");
    }

    public void setVersion(String version) {
      _element.setAttribute("version", version);
    }
  }
}
