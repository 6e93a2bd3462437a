package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.IBodyDeclarationInserter;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;
import com.bea.workshop.webservices.core.model.template.WebMethodBean;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Request runner used to add a web method on a web service model object. Update
 * instructions are provided by a WebMethodBean.
 * 
 */
class AddWebMethodRequestRunner extends WebServiceModelRequestRunner {

  private final WebMethodBean _bean;
  private final WebService    _service;

  private boolean             _shouldModifySEI  = false;
  private boolean             _shouldModifyImpl = false;

  /**
   * Constructor that takes a WebService object to update and a
   * WebMethodBean describing how to update the WebService.
   * 
   * @param service -
   *          Web service object to update
   * @param bean -
   *          contains the necessary information to update the WebService
   */
  public AddWebMethodRequestRunner(WebService service, WebMethodBean bean) {
    super(service.getWebServiceModel());
    _bean = bean;
    _service = service;
  }

  /**
   * Editing needs a writable model, a service without syntax errors and a source declaring type.
   */
  @Override
  protected boolean canRunRequest() {
    if (_model.isReadOnly()) {
      return false;
    }
    if (_service.hasSyntaxErrors()) {
      return false;
    }
    if (_service.getDeclaringType().isBinary()) {
      return false;
    }
    return true;
  }

  @Override
  protected List<IType> createValidationList() {
    TypeDeclaration implType = _service.getASTNode();
    TypeDeclaration seiType = _service.getInterfaceASTNode();
    ASTMethod method = new ASTMethod(null, _bean.getReturnType(), _bean
        .getMethodName(), _bean.getParamTypes());
    // The SEI is edited only for a split service whose interface is source and parsed. It is also
    // skipped when a web method of that name already exists; that lookup is by name only.
    _shouldModifySEI = _service.isSourceSplit()
        && !_service.isInterfaceDeclaringTypeBinary()
        && seiType != null
        && _service.getWebMethod(_bean.getMethodName()) == null;
    // The implementation is edited only when it has no method with the same return type, name and
    // parameter types.
    _shouldModifyImpl = implType != null
        && method.findFirstMethodDeclaration(implType) == null;
    // Capacity 2 covers at most the SEI and the implementation.
    List<IType> types = new ArrayList<IType>(2);
    if (_shouldModifySEI) {
      types.add(_model.getInterfaceArtifact());
    }
    if (_shouldModifyImpl) {
      types.add(_model.getArtifact());
    }
    return types;
  }

  /**
   * Runs the request to add the web method. No validation is performed prior
   * to the update.
   * 
   * If this method is interrupted, models may be left in an unknown state
   * 
   * @throws ModelEditException -
   *           throw if runtime errors occur
   */
  protected void runRequest() throws ModelEditException {
    assert hasValidationCompleted();

    // Both blocks reconfigure the same bean. The SEI settings are applied and used before the
    // implementation block overwrites them.
    if (_shouldModifySEI) {
      _bean.setIsInterface(true);
      _bean.setUseAnnotation(_service.isUsingWebMethodAnnotation());
      addMethod(_bean, _service.getInterfaceASTNode(),
          new ModelObjectInserter(new IBodyDeclarationInserter.MethodInserter(), _model
              .getInterfaceArtifact(), WebMethod.class, IEventHandler.class),
          _model.getInterfaceWriterContext());
    }

    if (_shouldModifyImpl) {
      TypeDeclaration impl = _service.getASTNode();
      // For split services the annotation goes on the SEI only, so the implementation copy gets
      // none. Unsplit services follow the service's own setting.
      _bean.setIsInterface(impl.isInterface());
      _bean
          .setUseAnnotation(!_service.isSourceSplit()
              && _service.isUsingWebMethodAnnotation());
      addMethod(_bean, impl, new ModelObjectInserter(new IBodyDeclarationInserter.MethodInserter(),
          _model.getArtifact(), WebMethod.class, IEventHandler.class),
          _model.getPrimaryWriterContext());
    }
  }
}
