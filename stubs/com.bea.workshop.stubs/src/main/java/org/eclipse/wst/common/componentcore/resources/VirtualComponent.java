/*
 * Stand-in for WTP's module core: the component of a project and its folders, read from and
 * written to .settings/org.eclipse.wst.common.component.
 */
package org.eclipse.wst.common.componentcore.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VirtualComponent implements IVirtualComponent {

  public static final String FILE = ".settings/org.eclipse.wst.common.component";

  private final IProject _project;

  public VirtualComponent(IProject project) {
    _project = project;
  }

  public IProject getProject() {
    return _project;
  }

  public IVirtualFolder getRootFolder() {
    return new Folder(Path.ROOT);
  }

  private final class Folder implements IVirtualFolder {

    private final IPath _path;

    Folder(IPath path) {
      _path = path;
    }

    public IVirtualFolder getFolder(String path) {
      return new Folder(_path.append(path).makeAbsolute());
    }

    public void removeLink(IPath source, int updateFlags, IProgressMonitor monitor) throws CoreException {
      IFile file = _project.getFile(FILE);
      if (!file.exists())
        return;
      try {
        Document doc;
        try (InputStream in = file.getContents(true)) {
          doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        boolean changed = false;
        NodeList resources = doc.getElementsByTagName("wb-resource");
        for (int i = resources.getLength() - 1; i >= 0; i--) {
          Element e = (Element) resources.item(i);
          if (new Path(e.getAttribute("deploy-path")).makeAbsolute().equals(_path)
              && new Path(e.getAttribute("source-path")).makeRelative().equals(source.makeRelative())) {
            e.getParentNode().removeChild(e);
            changed = true;
          }
        }
        if (changed) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
          file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, monitor);
        }
      }
      catch (CoreException e) {
        throw e;
      }
      catch (Exception e) {
        throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.stubs", "cannot update " + FILE, e));
      }
    }
  }
}
