/*
 * Builds the structure tree of a web service model from the cached type structure of its artifact.
 * It resolves the endpoint interface, pairs each web method of that interface with its
 * implementation method, and for classes collects control references, event handlers and a single
 * callback reference with its methods. Type-level diagnostics that are not already carried by a
 * child structure are attached to the service structure. The result is handed to the model root as
 * one child update set, along with valid-state and read-only flags.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.AbstractStructureBuilder;
import com.bea.workshop.common.model.BaseDiagnostic;
import com.bea.workshop.common.model.ChildUpdateSet;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.model.ModelStructureRoot;
import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;
import com.bea.workshop.webservices.core.model.structure.CallbackMethodStructure;
import com.bea.workshop.webservices.core.model.structure.CallbackReferenceStructure;
import com.bea.workshop.webservices.core.model.structure.MethodPair;
import com.bea.workshop.webservices.core.model.structure.TypePair;
import com.bea.workshop.webservices.core.model.structure.WebMethodStructure;
import com.bea.workshop.webservices.core.model.structure.WebServiceImplementationStructure;
import com.bea.workshop.webservices.core.model.structure.WebServiceStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;

public class WebServiceStructureBuilder extends AbstractStructureBuilder {

  /**
   * Supplies the localized text for the diagnostics raised here, such as "unimplemented-method".
   */
  private static final ResourceLoader _resourceLoader = new ResourceLoader(WebServiceStructureBuilder.class);
  
  WebServiceModel _model;

  /**
   * Lets getWebMethodStructures build either service web methods or callback methods with the same
   * pairing loop.
   */
  private static interface IWebMethodStructureFactory<T extends WebMethodStructure> {
    public T createWebMethod(MethodPair seiPair, MethodPair implPair, TypePair seiTypePair, TypePair implTypePair, WebServiceModel model);
  }

  /**
   * The impl side is marked inherited when the implementation method's type is not the model
   * artifact. With no interface artifact the SEI side is the implementation itself, so it is
   * marked inherited too. With an interface artifact, the SEI side is marked inherited when the
   * SEI method comes from another type.
   */
  private static final IWebMethodStructureFactory<WebMethodStructure> WEB_METHOD_FACTORY = new IWebMethodStructureFactory<WebMethodStructure>() {
    public WebMethodStructure createWebMethod(MethodPair seiPair, MethodPair implPair, TypePair seiTypePair, TypePair implTypePair, WebServiceModel model) {
      WebMethodStructure ws = new WebMethodStructure(seiPair, implPair);
      if (!ObjectUtil.areEqual(implPair.getTypePair().getIType(), model.getArtifact())) {
        ws.setInherited();
        if (model.getInterfaceArtifact() == null) {
          ws.setSeiInherited();
        }
      }
      if (model.getInterfaceArtifact() != null) {
        if (!model.getInterfaceArtifact().equals(seiPair.getTypePair().getIType())) {
          ws.setSeiInherited();
        }
      }

      ws.setOverriding(implPair.isOverriding());
      ws.setSeiOverriding(seiPair.isOverriding());
      
      // The unimplemented-method error applies only when the implementation is a class, for
      // example when the method was paired with the placeholder because no implementation method
      // exists.
      if(implTypePair.isInterface()==false) {
        if(ws.isImplemented()==false) {
          ws.addDiagnostic(new BaseDiagnostic(IDiagnostic.Level.Error, _resourceLoader.resource("unimplemented-method", new Object[]{seiPair.getMethodName()})));
        }
      }
      return ws;
    }
  };

  /**
   * Both sides are marked inherited together when the method's type differs from the callback
   * type. No diagnostic is raised for missing implementations.
   */
  private static final IWebMethodStructureFactory<CallbackMethodStructure> CALLBACK_METHOD_FACTORY = new IWebMethodStructureFactory<CallbackMethodStructure>() {
    public CallbackMethodStructure createWebMethod(MethodPair seiPair, MethodPair implPair, TypePair seiTypePair, TypePair implTypePair, WebServiceModel model) {
      CallbackMethodStructure callbackMethod = new CallbackMethodStructure(seiPair, implPair);
      if (!ObjectUtil.areEqual(implPair.getIType(), implTypePair.getIType())) {
        callbackMethod.setInherited();
        callbackMethod.setSeiInherited();
      }
      callbackMethod.setOverriding(implPair.isOverriding());
      callbackMethod.setSeiOverriding(seiPair.isOverriding());
      // TODO: handle not-implemented callback methods
      
      return callbackMethod;
    }
  };

  WebServiceStructureBuilder(WebServiceModel model) {
    _model = model;
  }

  public void build(ModelStructureRoot root, IProgressMonitor monitor) {
    TypePair implTp = _model.getCache().getTypeStructure(_model.getArtifact());
    // With no cached structure the method returns before touching the root, so its previous state,
    // children and flags stay as they were.
    if(implTp==null) {
      LoggingService.logDebug(WebServicesCorePlugin.getDefault(), 
          "TypeStructure for model artifact was null: "+_model.getArtifact()+"  exists: "+_model.getArtifact().exists()+" project exists: "+_model.getArtifact().getJavaProject().getProject().exists());
      
      return;
    }
    TypePair ptp = null;
    WebServiceStructure struct = null;
    // A valid state needs source for the artifact and an existing Java project; otherwise struct
    // stays null and ptp is never set.
    boolean validState = implTp.hasSource() && _model.getArtifact().getJavaProject().exists();
    boolean sei_ok = false;

    if ( validState ) {
      String sei = WebServiceStructure.ENDPOINT_INTERFACE.getValue(implTp);
      // A blank endpointInterface value counts as absent.
      if ( sei != null && sei.trim().length() == 0 )
      {
        sei = null;
      }

      // With no endpoint interface, or when the artifact is itself an interface, the artifact
      // serves as its own SEI. Otherwise the named type is looked up. For example, an unresolvable
      // name "a.B" gives a null ptype, which makes sei_ok false and falls back to ptp = implTp.
      IType ptype = ( sei == null || implTp.isInterface() ) ? implTp.getIType() : implTp.findIType(sei);
      sei_ok = sei == null || ptype != null;
      if ( ptype != null &&  !implTp.getIType().equals( ptype ) ) {
        ptp = _model.getCache().getTypeStructure(ptype);
      } else {
        ptp = implTp;
      }
    }

    // Short-circuit evaluation matters here: when validState is false, ptp is null, but
    // !validState already makes the result true before ptp.isBinary() is reached.
    boolean readOnly = !sei_ok || !validState || (implTp.isBinary() && ptp.isBinary());

    if ( validState ) {
      struct = new WebServiceStructure(ptp, implTp);
      
      // Web methods are only computed when the named interface was resolved.
      if ( sei_ok )
      {
        struct.setWebMethods( getWebMethodStructures(ptp, implTp, WEB_METHOD_FACTORY) );
        // The flag ends true only when every web method has the annotation; an empty list leaves
        // it true.
        struct.setUsingWebMethodAnnotation( true );
        for ( WebMethodStructure wms : struct.getWebMethods() )
        {
          if ( !wms.isWebMethodAnnotationSet() )
          {
            struct.setUsingWebMethodAnnotation( false );
            break;
          }
        }
      }

      if ( !implTp.isInterface() )
      {
        WebServiceImplementationStructure wms = new WebServiceImplementationStructure( implTp );
        struct.setControlReferences( wms.getMergedControlReferences() );
        struct.setEventHandlers( wms.getMergedEventHandlers() );

        List<CallbackReferenceStructure> cbrs = wms.getMergedCallbackReferences();
        // A callback reference is recorded only when exactly one is found; zero or several leave
        // none set.
        if ( cbrs.size() == 1 )
        {
          CallbackReferenceStructure cbr = cbrs.get( 0 );
          struct.setCallbackReference( cbr );

          if ( cbr.getQualifiedType() != null )
          {
            IType ctype = implTp.findIType( cbr.getQualifiedType() );
            if ( ctype != null )
            {
              TypePair ct = _model.getCache().getTypeStructure(ctype);
              // The callback type is passed as both SEI and implementation, so each of its methods
              // is paired with itself.
              List<CallbackMethodStructure> cwms = getWebMethodStructures( ct, ct, CALLBACK_METHOD_FACTORY);
              cbr.setWebMethods( cwms );
              cbr.setUsingWebMethodAnnotation( true );
              for ( CallbackMethodStructure cwm : cbr.getWebMethods() )
              {
                if ( !cwm.isWebMethodAnnotationSet() )
                {
                  cbr.setUsingWebMethodAnnotation( false );
                  break;
                }
              }
            }
          }
        }
      }

      List<IDiagnostic> tds = implTp.getDiagnostics();
      // Reference comparison: the SEI's diagnostics are added only when it is a different type
      // structure from the implementation.
      if ( implTp != ptp )
      {
        tds.addAll( ptp.getDiagnostics() );
      }

      // Diagnostics already carried by web methods, control references or event handlers are
      // removed so they are not reported again at the service level.
      filterDiagnostics( tds, struct.getWebMethods() );
      filterDiagnostics( tds, struct.getControlReferences() );
      filterDiagnostics( tds, struct.getEventHandlers() );

      struct.addDiagnostics( tds );
    }

    // When the state is invalid, struct is null here, and the single update set still targets the
    // model's web service.
    ChildUpdateSet<WebService, WebServiceModel, WebServiceStructure> updateSet = new ChildUpdateSet<WebService, WebServiceModel, WebServiceStructure>(
    (WebService)_model.getWebService(),
    struct, new IModelObjectFactory<WebService, WebServiceModel, WebServiceStructure>(){
      public WebService create(WebServiceModel model, WebServiceStructure structure) {
        return new WebService(model,structure);
      }
    });
    List<ChildUpdateSet> updateSets = new ArrayList<ChildUpdateSet>();
    updateSets.add(updateSet);

    // The flags are set even when the state is invalid, which always makes such a root read-only.
    root.setValidState(validState);
    root.setReadOnly( readOnly );
    root.setChildUpdateSets(updateSets);
  }

  private void filterDiagnostics(List<IDiagnostic> tds, List<? extends AbstractStructure> awms) 
  {
    for ( AbstractStructure wms : awms )
    {
      // removeAll matches by equals, so every copy equal to a child diagnostic is dropped.
      tds.removeAll( wms.getDiagnostics() );
    }
  }
  
  /**
   * Candidate methods come from ptp. For a class SEI they are filtered through
   * getWebMethodDeclarations; for an interface SEI every method is kept. Implementation lookups
   * use ASTMethod keys, so an implementation is only found when its key equals the SEI method's
   * key.
   */
  private <W extends WebMethodStructure> List<W> getWebMethodStructures(TypePair ptp, TypePair implTp, IWebMethodStructureFactory<W> webMethodFactory) {
    List<W> webMethodStructs = new ArrayList<W>();
    
    Map<ASTMethod,MethodPair> pmp = ptp.getMethodPairs(true);
    Map<ASTMethod,MethodPair> wmds = ptp.isInterface() ? pmp : this.getWebMethodDeclarations(pmp);
    Map<ASTMethod,MethodPair> imp = ptp == implTp ? pmp : implTp.getMethodPairs(true);
  
    // placeholder implementation method for web methods that are not yet implemented
    MethodPair unmatchablePair = new MethodPair(implTp);

    for (ASTMethod md : wmds.keySet()) {
      // pair the SEI method with its implementation method, or with the
      // placeholder when the implementation method does not exist yet
      MethodPair mp = pmp.get(md);
      MethodPair impm = imp.get(md);

      if (impm == null) {
        impm = unmatchablePair;
      }

      W wms = webMethodFactory.createWebMethod(mp, impm, ptp, implTp, _model);
      // get the diagnostics for the implementation class method
      wms.addDiagnostics(impm.getDiagnostics());
      // add the SEI method diagnostics if it differs from the implementation method
      if (mp != impm) {
        wms.addDiagnostics(mp.getDiagnostics());
      }

      webMethodStructs.add(wms);
    }
    return webMethodStructs;
  }

  private Map<ASTMethod,MethodPair> getWebMethodDeclarations(Map<ASTMethod,MethodPair> pmp) {
      Map<ASTMethod,MethodPair> wmds = new HashMap<ASTMethod,MethodPair>();
      
      Map<ASTMethod,MethodPair> pubm = new HashMap<ASTMethod,MethodPair>();
      for (ASTMethod md : pmp.keySet()) {
        MethodPair mp = pmp.get(md);
        if (mp.isPublic() && !mp. isConstructor()) {
          pubm.put(md, mp);
        }
      }
      
      for (ASTMethod md : pubm.keySet()) {
        MethodPair mp = pmp.get(md);
        if (isWebMethodAnnotationPresent(mp)) {
          wmds.put(md, mp);
        }
      }
      return wmds.size() > 0 ? wmds : pubm;
    }

  // helper method to determine if the @WebMethod annotation is present on a MethodPair
  private boolean isWebMethodAnnotationPresent(MethodPair mp) {
    if (WebMethodStructure.WEB_METHOD.isPresent(mp) == true) {
      return true;
    } else {
      // Follows the overridden-method chain until a method has the annotation or overrides
      // nothing.
      return mp.isOverriding() ? isWebMethodAnnotationPresent(mp.getOverriddenMethod()) : false;
    }
  }
}
