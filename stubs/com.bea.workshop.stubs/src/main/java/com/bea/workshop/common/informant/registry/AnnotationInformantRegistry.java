/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: which informant
 * classes serve the sources of a content type in a Java project. Kept for the running workbench.
 */
package com.bea.workshop.common.informant.registry;

import com.bea.workshop.common.informant.informants.BaseInformant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;

public final class AnnotationInformantRegistry {

  private static final AnnotationInformantRegistry INSTANCE = new AnnotationInformantRegistry();

  private final Map<String, Set<Class<? extends BaseInformant>>> _mappings = new HashMap<String, Set<Class<? extends BaseInformant>>>();

  private AnnotationInformantRegistry() {
  }

  public static AnnotationInformantRegistry getInstance() {
    return INSTANCE;
  }

  private static String key(IJavaProject project, String contentTypeId) {
    return project.getElementName() + '/' + contentTypeId;
  }

  public synchronized void addInformantMapping(IJavaProject project, String contentTypeId,
      Class<? extends BaseInformant> informant) {
    _mappings.computeIfAbsent(key(project, contentTypeId), k -> new LinkedHashSet<Class<? extends BaseInformant>>())
        .add(informant);
  }

  public synchronized void removeInformantMapping(IJavaProject project, String contentTypeId,
      Class<? extends BaseInformant> informant) {
    Set<Class<? extends BaseInformant>> set = _mappings.get(key(project, contentTypeId));
    if (set != null)
      set.remove(informant);
  }

  /** New instances of the informants mapped for the project and content type, in mapping order. */
  public List<BaseInformant> getInformants(IJavaProject project, String contentTypeId) {
    List<Class<? extends BaseInformant>> classes;
    synchronized (this) {
      Set<Class<? extends BaseInformant>> set = _mappings.get(key(project, contentTypeId));
      classes = set == null ? new ArrayList<Class<? extends BaseInformant>>() : new ArrayList<Class<? extends BaseInformant>>(set);
    }
    List<BaseInformant> result = new ArrayList<BaseInformant>();
    for (Class<? extends BaseInformant> c : classes) {
      try {
        result.add(c.getDeclaredConstructor().newInstance());
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create informant " + c.getName(), e);
      }
    }
    return result;
  }
}
