package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IDiagnosticProvider;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.StringUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Methods in the web service model can define {@link IWebMethod}s that capture
 * the methods exposed from the implementation type by wrapping them with the
 * weblogic.jws.WebMethod annotation. The model can also express callback methods
 * that ought to be implemented by the user.
 */
public interface IWebMethod
  extends IModelObject<IWebServiceModel>,
          IDiagnosticProvider,
          IWebServiceModelObject<MethodDeclaration>
{
  /**
   * Enumeration of possible web method conversation phases.
   */
  public static enum Phase
  {
    /**
     * Phase START of a web method, used with the WebMethod annotation.
     */
    Start("weblogic.jws.Conversation.Phase.START"),  //$NON-NLS-1$
    /**
     * Phase CONTINUE of a web method, used with the WebMethod annotation.
     */
    Continue("weblogic.jws.Conversation.Phase.CONTINUE"),  //$NON-NLS-1$
    /**
     * Phase FINISH of a web method, used with the WebMethod annotation.
     */
    Finish("weblogic.jws.Conversation.Phase.FINISH"),  //$NON-NLS-1$
    /**
     * No phase specification of a web method, used if the WebMethod
     * annotation should be omitted.
     */
    None("weblogic.jws.Conversation.Phase.NONE");  //$NON-NLS-1$

    /**
     * The annotation value for this item.
     */
    private String _annotationValue;

    /**
     * The string to display to the user.
     */
    private String _strippedValue;

    /**
     * Initialize the phase with it's annotation value.
     *
     * @param annotationValue The identifier to the phase, used when writing the
     *                        WebMethod annotation property.
     */
    private Phase(String annotationValue)
    {
      // The full constant name is kept for matching and display. The stripped form is what gets
      // written into the annotation.
      _annotationValue = annotationValue;
      _strippedValue = StringUtil.stripPackage(_annotationValue);
    }

    /**
     * Get the annotation value of this constant. This goes directly into
     * the web service method annotation.
     */
    public String getAnnotationValue()
    {
      // Returns the stripped form, not the full name held in _annotationValue.
      return _strippedValue;
    }

    /**
     * For user display.
     */
    @Override
    public String toString()
    {
      // Shows the full constant name, e.g. "Conversation Phase
      // weblogic.jws.Conversation.Phase.START".
      return "Conversation Phase " + _annotationValue;
    }

    /**
     * Determine if the given phase value string represents this phase.
     *
     * @param phaseValue The phase value string to look up.
     * @return Returns <code>true</code> if and only if the phase value string
     *         represents this phase.
     */
    public boolean isPhase(String phaseValue)
    {
      // Suffix match against the full name. "START", "Phase.START" and the full name all select
      // Start. A bare tail such as "E" also matches, and is true for both Continue and None. Null
      // never matches.
      return phaseValue != null && _annotationValue.endsWith(phaseValue);
    }

    /**
     * Determine the phase enumeration constant represented by the phase value string.
     *
     * @param phaseValue A phase value string
     * @return Returns the phase enumeration constant for the given phase
     *         value string, or null if the constant can not be identified.
     */
    public static Phase findPhase(String phaseValue)
    {
      // Phases are tried in declaration order and the first match wins, so "E" yields Continue,
      // not None.
      for (Phase p : values())
      {
        if (p.isPhase(phaseValue))
          return p;
      }
      // Null when no phase matches, which includes a null value.
      return null;
    }
  }

  /**
   * Property which changes when {@link #getConversationPhase} changes.
   */
  public static final String PROP_ConversationPhase =
    IWebMethod.class.getName() + ".ConversationPhase.PROP";

  /**
   * Property which changes when {@link #isBuffered} changes.
   */
  public static final String PROP_MessageBuffer = IWebMethod.class.getName() + ".MessageBuffer.PROP";

  /**
   * Property which changes when {@link #isOneWay()} changes.
   */
  public static final String PROP_OneWay =
    IWebMethod.class.getName() + ".OneWay.PROP";

  /**
   * Property which changes when {@link #isImplemented} changes.
   */
  public static final String PROP_IsImplemented =
    IWebMethod.class.getName() + ".IsImplemented.PROP";

  /**
   * Property which changes when {@link #isSeiInherited} changes.
   */
  public static final String PROP_IsSEIInherited =
    IWebMethod.class.getName() + ".IsSEIInherited.PROP";

  /**
   * Property which changes when {@link #isSeiOverriding} changes.
   */
  public static final String PROP_ISSEIOveridden =
    IWebMethod.class.getName() + ".IsSEIOverridden.PROP";

  /**
   * Property which changes when {@link #getDeclaringType} changes.
   */
  public static final String PROP_SeiDeclaringType =
    IWebMethod.class.getName() + ".SeiDeclaringType.PROP";


  /**
   * Request removal of this web method from the model.
   *
   * @return Return a status describing any problems encountered fulfilling the
   *         removal request.
   */
  public IStatus requestRemove();


  /**
   * @return Returns <code>true</code> if this method can be removed.
   */
  public boolean canRemove();

  /**
   * @return Returns the name of this web method.
   */
  public String getName();

  /**
   * Implements annotation requirement only.  This method may
   * eventually return the C-style mangled name which differs from the method
   * name.
   *
   * @return Returns the method name (same as {@link #getName}).
   */
  public String getMethodName();

  /**
   * Get the return type of this method. The type is normalized to include only
   * the final segement and omit any type parameters.
   *
   * @return Return the method return type, or "void" if there is no return
   *         type
   */
  public String getReturnType();

  /**
   * Get the parameter types of this method. The types are normalized to include
   * only the final segement and omit any type parameters.
   *
   * @return Returns the method parameter types as a list of Strings.
   */
  public List<String> getParameterTypes();

  /**
   * @return Returns the method parameter names as a list of Strings.
   */
  public List<String> getParameterNames();

  /**
   * Get the names of the exception types thrown by this method. The types are
   * normalized to include only the final segement and omit any type parameters.
   *
   * @return Returns the names of the exception types of this method.
   */
  public List<String> getExceptionTypes();


  /**
   * @return Returns the interface, implementation, or callback type, whichever
   *         declares, or implements, this web method.
   */
  public IType getDeclaringType();

  /**
   * @return Returns the conversation phase of this web method.
   */
  public Phase getConversationPhase();

  /**
   * Request a change in the conversation phase for this web method.
   *
   * @param phase The phase which ought be manipulated
   * @return Return a status describing any problems encountered fulfilling the
   *         request
   */
  public IStatus requestSetConversationPhase(Phase phase);

  /**
   * Determine if this web method's conversation phase can be modified.
   *
   * @return Returns <code>true</code> if the conversation phase can be modified
   */
  public boolean canSetConversationPhase();

  /**
   * Determine if the message passed to or returned from this method are buffered.
   * If the method is not marked as one way (see {@link #isOneWay()}), then this
   * property reflects the buffered state of the output message.
   *
   * @return Returns <code>true</code> if:
   *         <ul>
   *         <li>this web service is not a client type</li>
   *         <li>{@link #isOneWay()} returns false</li>
   *         <li>the Service annotation or the WebMethod annotation enables
   *         buffering</li>
   *         </ul>
   *         Otherwise returns <code>false</code>.
   */
  public boolean isBuffered();

  /**
   * Request a change to the buffered state of this web method.
   *
   * @param buffered A boolean value indicating the desired buffer behavior
   * @return Return a status describing any problems encountered fulfilling the
   *         request
   */
  public IStatus requestSetBuffered(boolean buffered);

  /**
   * Determine if this web method's buffered state can be modified.
   *
   * @return Returns <code>true</code> if the buffered state can be
   *         modified
   */
  public boolean canSetBuffered();

  /**
   * @return Returns <code>true</code> if this method has been marked with
   *         the {@link weblogic.jws.WebMethod} annotation, and the
   *         <code>weblogic.jws.WebMethod.operationName</code> property is
   *         set to <code>true</code>.
   * @see #PROP_OneWay
   */
  public boolean isOneWay();

  /**
   * Request a modification to the annotation property
   * <code>weblogic.jws.WebMethod.operationName</code>.
   *
   * @param oneWay The new boolean value of the one way property.
   * @return Return a status describing any problems encountered fulfilling the
   *         request.
   */
  public IStatus requestSetOneWay(boolean oneWay);

  /**
   * @return Owner service can modify this property.
   * @see {@link #requestSetOneWay}
   */
  public boolean canSetOneWay();

  /**
   * @return Returns <code>true</code> for the implementation of a web method
   *         which was forked from the service endpoint interface.
   */
  public boolean isImplemented();

  /**
   * Create an implementation for this web method in the main (implementation)
   * source. This method can only be used when splitting the source, as it would
   * otherwise conflict with this web method, since it came from the SEI.
   *
   * @return Returns a status describing any problems encountered fulfilling
   *         the implementation request.
   */
  public IStatus requestAddImplementation();

  /**
   * Determine if a web method implementation can be created.
   *
   * @return Returns <code>true</code> if this web method does not have a
   *         concrete implementation but implements the service endpoint
   *         interface.
   * @see #requestAddImplementation
   */
  public boolean canAddImplementation();

  /**
   * Determine if this web method comes from the service endpoint interface.
   *
   * @return Return <code>true</code> if and only if this web method was
   *         implemented exclusively by the split-style service endpoint interface.
   */
  public boolean isSeiInherited();

  /**
   * Determine if this web method was overriden from the service endpoint
   * interface definition.
   *
   * @return Returns <code>true</code> if a web method implementation was
   *         expanded to have a full implementation rather than merely delegating
   *         from the super-interface.
   */
  public boolean isSeiOverriding();

}
