package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.IBodyDeclarationInserter;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.controls.core.ControlsProjectUtil;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;
import com.bea.workshop.webservices.core.model.template.EventHandlerBean;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Request runner used to add an event handler method on a web service model
 * object. Update instructions are provided by an EventHandlerBean.
 *
 */
class AddEventHandlerRequestRunner extends WebServiceModelRequestRunner {

  private final WebService _service;
  private final EventHandlerBean _bean;

  /**
   * Constructor that takes a WebService object to update and an
   * EventHandlerBean describing how to update the WebService.
   *
   * @param service -
   *            Web service object to update
   * @param bean -
   *            contains the necessary information to update the WebService
   */
  public AddEventHandlerRequestRunner(WebService service, EventHandlerBean bean) {
    super(service.getWebServiceModel());
    _service = service;
    _bean = bean;
  }

  /**
   * Adding an event handler needs a source, error-free service implementation in a controls
   * project.
   */
  @Override
  protected boolean canRunRequest() {
    return !_service.getDeclaringType().isBinary()
       &&  !_service.hasSyntaxErrors()
       &&  _service.isServiceImplementation()
       && ControlsProjectUtil.isControlsProject(getProject());
  }

  protected List<IType> createValidationList() {
    TypeDeclaration impl = _service.getASTNode();
    ASTMethod method = new ASTMethod(_bean.getReturnType(), _bean
        .getMethodName(), _bean.getParamTypes());

    List<IType> types = new ArrayList<IType>(1);
    if (impl != null
       && !impl.isInterface()
       && method.findFirstMethodDeclaration(impl) == null) {
      types.add(_model.getArtifact());
    }
    return types;
  }
  @Override
  protected void runRequest() throws ModelEditException {
    // Only the implementation AST is edited, using the primary writer context. The inserter
    // registers the new method as an IEventHandler.
    assert(hasValidationCompleted());

    // add the method to the AST if necessary
    addMethod(_bean, _service.getASTNode(), new ModelObjectInserter(
            new IBodyDeclarationInserter.MethodInserter(), _model.getArtifact(),
            IEventHandler.class, null), _model.getPrimaryWriterContext());
  }
}
