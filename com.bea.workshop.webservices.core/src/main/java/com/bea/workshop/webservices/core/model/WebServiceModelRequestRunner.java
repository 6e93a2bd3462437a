/*
 * Supports requests that edit the source types behind a web service model. Subclasses supply the
 * types to check and a readiness test, and validateEdit confirms that each type maps to an
 * existing file the model manager lets be modified before asking the workspace to approve editing
 * those files. addMethod generates a method from a template bean, adds its imports and places the
 * declaration through an inserter. ModelObjectInserter places new declarations next to model
 * objects of chosen classes declared directly in one type, and otherwise defers to a default
 * inserter.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.wlw.template.exceptions.GenerationFailedException;
import com.bea.workshop.common.ast.IBodyDeclarationInserter;
import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.model.RequestRunner;
import com.bea.workshop.common.template.core.TemplateService;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.model.template.MethodSignatureBean;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

abstract class WebServiceModelRequestRunner extends RequestRunner {

  /**
   * Shared with the inner ModelObjectInserter, which reads model objects from it to choose
   * insertion points.
   */
  protected final WebServiceModel _model;

  /**
   * Becomes true only after every type in the validation list passes the local checks, just before
   * the workspace call, whatever status that call returns; nothing here resets it.
   */
  private boolean _validationComplete = false;

  public WebServiceModelRequestRunner(WebServiceModel model) {
    super(model);
    this._model = model;
  }

  protected abstract List<IType> createValidationList();

  protected abstract boolean canRunRequest();

  /**
   * Determines whether the modification of the underlying artifacts can be
   * performed, checking that every artifact is an existing file that may be
   * modified.
   *
   * Returns cancel() if the user declined the modification of an artifact and
   * error() if the request cannot be performed.
   */
  protected IStatus validateEdit() {
    // Tested before any list is built, so a request that cannot run does no further work.
    if (!canRunRequest()) {
      return error("Unable to perform requested operation");
    }

    // The shell stays null when there is no active workbench window, and the workspace validation
    // then runs without a UI context.
    Shell shell = null;
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window != null) {
      shell = window.getShell();
    }

    List<IType> types = createValidationList();
    LoggingService.logDebug(WebServicesCorePlugin.getDefault(), "validating types: "+types);
    
    // An empty list is an error rather than a vacuous success.
    if (types.isEmpty()) {
      return error("Unable to perform requested operation, no artifacts to modify");
    }

    // Filled in list order; any early return below abandons the array, so the workspace is only
    // asked about all the types or about none of them.
    IFile files[] = new IFile[types.size()];
    int index = 0;
    for (IType type : types) {
      if (type == null) {
        return error("Unable to editor null resource");
      }

      IResource resource = type.getResource();
      if (!(resource instanceof IFile)) {
        return error("Unable to edit resource: " + (resource != null ? resource.getName() : type.getElementName()) + ".  It is not a file");
      }

      IFile file = (IFile) type.getResource();
      if (!file.exists()) {
        return error("Expected file does not exist: " + file.getProjectRelativePath());
      }
      files[index++] = file;

      // Asked once per type, after its file is recorded; the first refusal returns a cancel
      // status, later types are never consulted, and the completion flag stays false.
      if(!WebServiceModelManager.getInstance().shouldModifyArtifact(_model,type)) {
        return cancel("User cancelled edit on artifact: "+type.getFullyQualifiedName());
      }
    }

    _validationComplete = true;
    return ResourcesPlugin.getWorkspace().validateEdit(files, shell);
  }

  protected boolean hasValidationCompleted() {
    return _validationComplete;
  }

  /**
   * Both status helpers use the plugin's symbolic name, code -1 and no exception, so only the
   * severity and message differ.
   */
  protected IStatus cancel(String msg) {
    return new Status(IStatus.CANCEL, WebServicesCorePlugin.getDefault().getBundle().getSymbolicName(), -1, msg, null);
  }

  protected IStatus error(String msg) {
    return new Status(IStatus.ERROR, WebServicesCorePlugin.getDefault().getBundle().getSymbolicName(), -1, msg, null);
  }

  /**
   * Taken from the model's main artifact, not from the types in the validation list.
   */
  protected IProject getProject() {
    return _model.getArtifact().getResource().getProject();
  }

  /**
   * Imports are added before the method text is generated, and then the declaration is inserted
   * through the given inserter. The assertions only run when assertions are enabled, so null
   * arguments otherwise fail later inside the calls.
   */
  protected void addMethod(MethodSignatureBean bean, TypeDeclaration typeDeclaration, IBodyDeclarationInserter inserter, WriterContext ctx) throws ModelEditException {
    assert typeDeclaration != null;
    assert ctx != null;
    assert bean != null;

    try {
      for (String importType : bean.getImportTypes()) {
        WriterUtil.ensureImport(typeDeclaration, importType, ctx);
      }
      String method = TemplateService.generate(bean.getTemplateId(), bean);
      // The mask combining these five modifier flags is passed as given to
      // WriterUtil.insertDeclaration.
      WriterUtil.insertDeclaration(typeDeclaration, method, Modifier.PRIVATE | Modifier.PUBLIC | Modifier.PROTECTED | Modifier.STATIC | Modifier.FINAL, inserter, ctx);
    }
    catch (GenerationFailedException gfe) {
      // Each of the three failure kinds is logged as fatal and rethrown as a ModelEditException
      // naming the type declaration, so callers only handle one exception type.
      LoggingService.logFatal(WebServicesModelPlugin.getDefault(), gfe);
      throw new ModelEditException("unable to add method to type " + typeDeclaration, gfe);
    }
    catch (BadLocationException ble) {
      LoggingService.logFatal(WebServicesModelPlugin.getDefault(), ble);
      throw new ModelEditException("unable to add method to type " + typeDeclaration, ble);
    }
    catch (CoreException ce) {
      LoggingService.logFatal(WebServicesModelPlugin.getDefault(), ce);
      throw new ModelEditException("unable to add method to type " + typeDeclaration, ce);
    }
  }

  /**
   * The insertion rule is: after the last matching object of class _after, else before the first
   * of class _before, else wherever the default inserter puts it.
   */
  protected class ModelObjectInserter extends IBodyDeclarationInserter.AbstractASTNodeInserter {
    private final IBodyDeclarationInserter _default;
    private final IType _type;
    private final Class<ISourceReference> _after;
    private final Class<ISourceReference> _before;

    public <T extends ISourceReference, U extends ISourceReference> ModelObjectInserter(IBodyDeclarationInserter defaultInserter, IType parent, Class<T> after, Class<U> before) {
      _type = parent;
      // Unchecked casts store both class tokens under one type; they are only used as keys for
      // getModelObjectsByClass.
      _after = (Class<ISourceReference>)after;
      _before = (Class<ISourceReference>)before;
      _default = defaultInserter;
    }

    /**
     * Keeps only objects that are not inherited, are declared directly in _type and have a
     * BodyDeclaration node, and returns the one with the smallest start offset. For example, for
     * offsets 120 and 40 it returns the object at 40. Because the comparison is strict, a tie
     * keeps the earlier list entry. It returns null when the class is null or nothing matches.
     */
    protected <T extends ISourceReference> T getFirstInstanceBySource(Class<T> desiredType) {
      if (desiredType == null) {
        return null;
      }
      List<T> list = _model.getModelObjectsByClass(desiredType);
      T loc = null;
      for (T mo : list) {
        if (!mo.isInherited() && ObjectUtil.areEqual(mo.getDeclaringType(), _type)) {
          ASTNode node = mo.getASTNode();
          if (node != null && node instanceof BodyDeclaration) {
            if ((loc == null) || (node.getStartPosition() < loc.getASTNode().getStartPosition())) {
              loc = mo;
            }
          }
        }
      }
      return loc;
    }

    /**
     * Mirror of getFirstInstanceBySource, keeping the largest start offset, so the object that
     * appears last in the source wins.
     */
    protected <T extends ISourceReference> T getLastInstanceBySource(Class<T> desiredType) {
      if (desiredType == null) {
        return null;
      }
      List<T> list = _model.getModelObjectsByClass(desiredType);
      T loc = null;
      for (T mo : list) {
        if (!mo.isInherited() && ObjectUtil.areEqual(mo.getDeclaringType(), _type)) {
          ASTNode node = mo.getASTNode();
          if (node != null && node instanceof BodyDeclaration) {
            if ((loc == null) || (node.getStartPosition() > loc.getASTNode().getStartPosition())) {
              loc = mo;
            }
          }
        }
      }
      return loc;
    }

    public void insert(ListRewrite lrw, ASTNode newNode) {
      // The _after anchor takes precedence; _before is only consulted when no object of class
      // _after is found in the type.
      ISourceReference loc = getLastInstanceBySource(_after);
      if (loc != null) {
        lrw.insertAfter(newNode, loc.getASTNode(), null);
      }
      else {
        loc = getFirstInstanceBySource(_before);
        if (loc != null) {
          lrw.insertBefore(newNode, loc.getASTNode(), null);
        }
        else {
          _default.insert(lrw, newNode);
        }
      }
    }
  }
}
