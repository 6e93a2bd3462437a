/*
 * Stand-in for the control model of the maker's controls plug-in. The model of a project is read
 * from its sources each time it is asked for: every interface annotated @ControlInterface or
 * @ControlExtension is a control, its member interfaces annotated @EventSet are its event sets.
 * A new model replaces the project's previous one, whose controls then count as disposed.
 */
package com.bea.workshop.controls.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public final class ControlManager {

  private static final String CONTROL_INTERFACE = "org.apache.beehive.controls.api.bean.ControlInterface";
  private static final String CONTROL_EXTENSION = "org.apache.beehive.controls.api.bean.ControlExtension";
  private static final String EVENT_SET = "org.apache.beehive.controls.api.events.EventSet";

  private static final Map<IProject, Model> _current = new HashMap<IProject, Model>();

  private ControlManager() {
  }

  public static IControlModel getControlModel(IProject project) {
    Model model = new Model();
    try {
      IJavaProject jp = JavaCore.create(project);
      if (jp != null && jp.exists()) {
        for (IPackageFragmentRoot root : jp.getPackageFragmentRoots()) {
          if (root.getKind() != IPackageFragmentRoot.K_SOURCE)
            continue;
          for (IJavaElement pkg : root.getChildren())
            for (ICompilationUnit cu : ((IPackageFragment) pkg).getCompilationUnits())
              for (IType type : cu.getAllTypes())
                if (type.isInterface() && (annotated(type, CONTROL_INTERFACE) || annotated(type, CONTROL_EXTENSION)))
                  model._controls.add(new Control(model, type));
        }
      }
    }
    catch (JavaModelException e) {
      // the controls read so far make the model
    }
    synchronized (_current) {
      Model old = _current.put(project, model);
      if (old != null)
        old._disposed = true;
    }
    return model;
  }

  private static boolean annotated(IType type, String qualifiedName) throws JavaModelException {
    String simple = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    for (IAnnotation a : type.getAnnotations()) {
      String name = a.getElementName();
      if (name.equals(qualifiedName))
        return true;
      if (name.equals(simple) && qualifiedName.equals(resolve(type, name)))
        return true;
    }
    return false;
  }

  /** The qualified name of a type named in the context type's source; primitives stay as they are. */
  static String resolve(IType context, String name) throws JavaModelException {
    String element = name;
    String dims = "";
    while (element.endsWith("[]")) {
      element = element.substring(0, element.length() - 2);
      dims += "[]";
    }
    int lt = element.indexOf('<');
    if (lt >= 0)
      element = element.substring(0, lt);
    if (Character.isLowerCase(element.charAt(0)) && !element.contains("."))
      return element + dims;
    String[][] resolved = context.resolveType(element);
    if (resolved == null || resolved.length == 0)
      return name;
    return (resolved[0][0].isEmpty() ? "" : resolved[0][0] + ".") + resolved[0][1] + dims;
  }

  private static final class Model implements IControlModel {

    private final List<IControl> _controls = new ArrayList<IControl>();
    private volatile boolean _disposed;

    public Collection<IControl> getControls() {
      return _controls;
    }

    public IControl findControlByTypeName(String qualifiedName) {
      for (IControl c : _controls)
        if (c.getInterfaceType().equals(qualifiedName))
          return c;
      return null;
    }
  }

  private static final class Control implements IControl {

    private final Model _model;
    private final String _type;
    private final List<IEventSet> _eventSets = new ArrayList<IEventSet>();

    Control(Model model, IType type) throws JavaModelException {
      _model = model;
      _type = type.getFullyQualifiedName('.');
      for (IType member : type.getTypes())
        if (member.isInterface() && annotated(member, EVENT_SET))
          _eventSets.add(new EventSet(this, member));
    }

    public String getInterfaceType() {
      return _type;
    }

    public ControlOrigin getOrigin() {
      return ControlOrigin.SOURCE_FILE;
    }

    public Collection<IEventSet> getEventSets() {
      return _eventSets;
    }

    public boolean isDisposed() {
      return _model._disposed;
    }

    public boolean isContainedInModel() {
      return _model.getControls().contains(this) && !_model._disposed;
    }
  }

  private static final class EventSet implements IEventSet {

    private final IControl _control;
    private final String _name;
    private final List<IEventSetMethod> _events = new ArrayList<IEventSetMethod>();

    EventSet(IControl control, IType type) throws JavaModelException {
      _control = control;
      _name = type.getElementName();
      for (IMethod m : type.getMethods())
        _events.add(new Event(this, m));
    }

    public String getName() {
      return _name;
    }

    public IControl getControl() {
      return _control;
    }

    public List<IEventSetMethod> getEvents() {
      return _events;
    }
  }

  private static final class Event implements IEventSetMethod {

    private final IEventSet _eventSet;
    private final String _name;
    private final String _returnType;
    private final List<String> _parameterTypes = new ArrayList<String>();
    private final List<String> _parameterNames;
    private final List<String> _exceptionTypes = new ArrayList<String>();

    Event(IEventSet eventSet, IMethod m) throws JavaModelException {
      IType context = m.getDeclaringType();
      _eventSet = eventSet;
      _name = m.getElementName();
      _returnType = resolve(context, Signature.toString(m.getReturnType()));
      for (String p : m.getParameterTypes())
        _parameterTypes.add(resolve(context, Signature.toString(p)));
      _parameterNames = Arrays.asList(m.getParameterNames());
      for (String e : m.getExceptionTypes())
        _exceptionTypes.add(resolve(context, Signature.toString(e)));
    }

    public IEventSet getEventSet() {
      return _eventSet;
    }

    public String getMethodName() {
      return _name;
    }

    public String getReturnType() {
      return _returnType;
    }

    public List<String> getParameterTypes() {
      return _parameterTypes;
    }

    public List<String> getParameterNames() {
      return _parameterNames;
    }

    public List<String> getExceptionTypes() {
      return _exceptionTypes;
    }
  }
}
