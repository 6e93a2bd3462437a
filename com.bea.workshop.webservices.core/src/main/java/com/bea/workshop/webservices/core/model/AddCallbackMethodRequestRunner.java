package com.bea.workshop.webservices.core.model;

import com.bea.wlw.template.exceptions.GenerationFailedException;
import com.bea.workshop.common.ast.IBodyDeclarationInserter;
import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.template.core.TemplateService;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;
import com.bea.workshop.webservices.core.model.structure.CallbackReferenceStructure;
import com.bea.workshop.webservices.core.model.template.CallbackTypeBean;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.text.BadLocationException;

/**
 * Request runner used to add a method to the callback reference object of a
 * service.
 *
 */
class AddCallbackMethodRequestRunner extends WebServiceModelRequestRunner {

  private CallbackTypeBean _bean;
  private WebService       _service;
  private boolean          _newCallbackReference = false;

  /**
   * Constructor that takes a service object and a bean describing the updates
   * to make.
   *
   * @param service -
   *            service object to update
   * @param bean -
   *            instructions describing how to update the service
   */
  public AddCallbackMethodRequestRunner(WebService service,
      CallbackTypeBean bean) {
    super(service.getWebServiceModel());
    _bean = bean;
    _service = service;
  }

  /**
   * Requires a WLS web service project and an error-free service. The callback artifact must be
   * absent or source, since a binary one cannot be edited. With no callback reference yet, the
   * service must also be a source implementation, because the new reference field is written into
   * it.
   */
  protected boolean canRunRequest() {
    if (!WebServiceUtil.isWlsWebServiceProject(getProject())) {
      return false;
    }

    IType callbackArtifact = _model.getCallbackArtifact();
    if (callbackArtifact == null || !callbackArtifact.isBinary()) {
      if (!_service.hasSyntaxErrors()) {
        // service doesn't have a callback reference field and is a readonly
        // service
        ICallbackReference ref = _service.getCallbackReference();

        if (ref == null) {
          if (_service.getDeclaringType().isBinary()
              || !_service.isServiceImplementation()) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected List<IType> createValidationList() {
    IType callbackServiceType = _model.getCallbackArtifact();
    // runRequest depends on this flag, so validation must run before it, as asserted there. A null
    // callback artifact means the callback interface and field have to be generated.
    _newCallbackReference = (callbackServiceType == null);

    List<IType> types = new ArrayList<IType>(1);
    if (_newCallbackReference) {
      // this means that the method will be added to the webservice or SEI
      // class
      types.add(_model.getArtifact());
      // In the source split case the inner callback type is generated in the SEI, so the SEI is
      // validated too unless it is read-only.
      if (_service.isSourceSplit() && !_model.isInterfaceArtifactReadOnly()) {
        types.add(_model.getInterfaceArtifact());
      }
    }
    else {
      // this menas that the method will be added to the callback
      // reference interface. this interface should always be concrete, so
      // no need
      // to check for if this interface isn't editable or not
      types.add(callbackServiceType);
    }

    return types;
  }

  protected void runRequest() throws ModelEditException {
    assert (hasValidationCompleted());
    assert (_bean != null);
    assert (_bean.getMethodBean() != null);

    if (_newCallbackReference) {
      // the bulk of this case handles the generation of a new
      // callback interface
      // with the method we're added. the callback reference is also
      // added to the webservice java file if necessary
      TypeDeclaration ast = _service.getASTNode();
      WriterContext ctx = _model.getPrimaryWriterContext();

      // check if the artifacts are source split. If they are, we
      // need to generate all this stuff in the SEIs
      TypeDeclaration callbackTypeAST = ast;
      // This name is written into the generated field declaration. In the split case it is
      // qualified by the SEI's simple name: an SEI named Svc and a bean type Cb give "Svc.Cb".
      String callbackTypeString = _bean.getTypeName();
      WriterContext callbackTypeCtx = ctx;
      String interfaceTypeForImport = null;
      if (_service.isSourceSplit() && !_model.isInterfaceArtifactReadOnly()) {
        callbackTypeAST = _service.getInterfaceASTNode();
        callbackTypeString = _service.getInterfaceDeclaringType()
            .getElementName()
            + '.' + _bean.getTypeName();
        callbackTypeCtx = _model.getInterfaceWriterContext();
        interfaceTypeForImport = _service.getInterfaceDeclaringType()
            .getFullyQualifiedName();
      }

      try {
        // A newly generated callback interface always uses the annotation form. The
        // existing-interface branch below copies the setting from the current reference instead.
        _bean.getMethodBean().setUseAnnotation(true);

        // Only direct inner types of callbackTypeAST are searched, and the first annotated one
        // wins.
        TypeDeclaration callbackTypeDeclaration = findInnerTypeWithAnnotation(
            callbackTypeAST, CallbackReferenceStructure.CALLBACK_SERVICE);
        if (callbackTypeAST != ast && callbackTypeDeclaration == null) {
          // This is a source split case where the interface doesn't
          // contain the inner type
          callbackTypeDeclaration = findInnerTypeWithAnnotation(ast,
              CallbackReferenceStructure.CALLBACK_SERVICE);
          if (callbackTypeDeclaration != null) {
            // Group all the interface and impl stuff together - put
            // it all in the impl
            callbackTypeAST = ast;
            callbackTypeCtx = _model.getPrimaryWriterContext();
            callbackTypeString = callbackTypeDeclaration.getName()
                .getIdentifier();
            interfaceTypeForImport = null;
          }
        }
        else if (callbackTypeAST != ast && callbackTypeDeclaration != null) {
          // This is a source split case where the interface
          // contains the inner type
          callbackTypeString = _service.getInterfaceDeclaringType()
              .getElementName()
              + '.' + callbackTypeDeclaration.getName().getIdentifier();
        }
        else if (callbackTypeDeclaration != null) {
          callbackTypeString = callbackTypeDeclaration.getName()
              .getIdentifier();
        }

        if (callbackTypeDeclaration == null) {
          // inner callback interface doesn't already exist
          String interfaceTemplate = TemplateService.generate(_bean
              .getTemplateId(), _bean);
          // The method's types, the callback service annotation and the super type are all
          // imported into the unit that receives the generated interface.
          for (String s : _bean.getMethodBean().getImportTypes()) {
            WriterUtil.ensureImport(callbackTypeAST, s, callbackTypeCtx);
          }
          WriterUtil.ensureImport(callbackTypeAST,
              CallbackReferenceStructure.CALLBACK_SERVICE.asString(),
              callbackTypeCtx);
          WriterUtil.ensureImport(callbackTypeAST, _bean
              .getQuallifiedSuperTypeName(), callbackTypeCtx);
          WriterUtil.insertType(callbackTypeAST, interfaceTemplate,
              callbackTypeCtx);
        }
        else {
          // Methods are matched by name only, so an overload with different parameters counts as
          // present and nothing is added.
          if (!doesTypeContainMethod(callbackTypeDeclaration, _bean
              .getMethodBean().getMethodName())) {
            // inner type does exist. if it doesn't already have the method
            // declaration, add the new method
            addMethod(_bean.getMethodBean(), callbackTypeDeclaration,
                new IBodyDeclarationInserter.MethodInserter(), callbackTypeCtx);
          }
        }

        // if source split, interfaceTypeForImport will be non-null,
        // so we need to import the SEI as that is where the inner type
        // is located in this case
        if (interfaceTypeForImport != null) {
          WriterUtil.ensureImport(ast, interfaceTypeForImport, ctx);
        }
        // add field for callback reference
        WriterUtil.ensureImport(ast, CallbackReferenceStructure.CALLBACK
            .asString(), ctx);

        // generate field src
        String fieldDeclaration = CallbackReferenceStructure.CALLBACK
            .toString()
            + " private "
            + callbackTypeString
            + ' '
            + _bean.getFieldIdentifier() + ';';

        // add the field
        WriterUtil.insertDeclaration(ast, fieldDeclaration,
            ASTNode.FIELD_DECLARATION, new ModelObjectInserter(
                new IBodyDeclarationInserter.FieldInserter(), _model.getArtifact(), null,
                IControlReference.class), ctx);
      }
      catch (GenerationFailedException gfe) {
        // Every failure is logged and rethrown as ModelEditException. Edits applied before the
        // failure are not undone here.
        LoggingService.logFatal(WebServicesModelPlugin.getDefault(), gfe);
        throw new ModelEditException("unable to add inner type to type " + ast,
            gfe);
      }
      catch (BadLocationException ble) {
        LoggingService.logFatal(WebServicesModelPlugin.getDefault(), ble);
        throw new ModelEditException("unable to add inner type to type " + ast,
            ble);
      }
      catch (CoreException ce) {
        LoggingService.logFatal(WebServicesModelPlugin.getDefault(), ce);
        throw new ModelEditException("unable to add inner type to type " + ast,
            ce);
      }
    }
    else {
      // interface class for callback references exists
      TypeDeclaration ast = _model.getCache().getTypeDeclaration(
          _model.getCallbackArtifact(), _model.getCallbackCompilationUnit());
      WriterContext ctx = _model.getCallbackWriterContext();
      // The cast assumes the service's callback reference is a CallbackReference. The new method
      // follows that reference's annotation style.
      _bean.getMethodBean().setUseAnnotation(
          ((CallbackReference) _service.getCallbackReference())
              .useAnnotation());
      addMethod(_bean.getMethodBean(), ast, new IBodyDeclarationInserter.MethodInserter(), ctx);
    }
  }

  /**
   * Searches the provided TypeDeclaration for inner type declarations with the
   * given <code>annotation</code>. If none exist, <code>null</code> is
   * returned.
   *
   * @param ast
   *            TypeDeclaration to search
   * @param annotation
   *            type of annotation to look for on inner type declarations
   */
  private TypeDeclaration findInnerTypeWithAnnotation(TypeDeclaration ast,
      final ASTAnnotation annotation) {
    // Inner types are checked in declaration order, and the first match is returned.
    for (TypeDeclaration t : ast.getTypes()) {
      if (annotation.find(t) != null) {
        return t;
      }
    }
    return null;
  }

  /**
   * Returns true if the provided TypeDeclaration contains a MethodDeclaration
   * with the same name as <code>methodName</code>
   */
  private boolean doesTypeContainMethod(TypeDeclaration declaration,
      String methodName) {
    for (MethodDeclaration m : declaration.getMethods()) {
      if (m.getName().getIdentifier().equals(methodName)) {
        return true;
      }
    }
    return false;
  }
}
