package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

/**
 * The manager for the Web Service model.
 */
public final class WebServiceModelManager implements IWebServiceArtifactEditGuard {
    private static WebServiceModelManager instance = new WebServiceModelManager();

    private List<IWebServiceArtifactEditGuard> _guards;
    /**
     * Weak references let unused models be collected. An entry whose reference has been cleared is
     * replaced on the next lookup of that type.
     */
    private HashMap<IType, WeakReference<WebServiceModel>> _models;

    private WebServiceModelManager() {
        _guards = new ArrayList<IWebServiceArtifactEditGuard>();
        _models = new HashMap<IType, WeakReference<WebServiceModel>>();
    }

    public static WebServiceModelManager getInstance() {
        return instance;
    }

    /**
     * Add an instance of the {@link com.bea.workshop.webservices.core.model.IWebServiceArtifactEditGuard} interface.
     * When a request to modify an artifact linked to a Web Service model is made, this interface informs
     * the request if the artifact shall be modified or not.
     */
    public void addArtifactEditGuard(IWebServiceArtifactEditGuard guard) {
        _guards.add(guard);
    }

    /**
     * Compare two artifacts and see if they have the same resource.
     */
    public boolean haveSameArtifactResources(IType artifact1, IType artifact2) {
        // Returns false whenever either artifact is null, including when both are.
        return (artifact1 != null && artifact2 != null) 
            ? ObjectUtil.areEqual(artifact1.getResource(),
                                  artifact2.getResource())
            : false;
    }

    /**
     * Tells whether the supplied artifact for the given model
     * shall be modified.
     */
    public boolean shouldModifyArtifact(IWebServiceModel model, IType artifact) {
        // The primary artifact is always modifiable, and the guards are not asked. An interface or
        // callback artifact is modifiable only if every guard agrees; with no guards registered,
        // it is. Any other artifact is refused.
        if (haveSameArtifactResources(artifact, model.getArtifact())) {
            return true;
        }
        else if (haveSameArtifactResources(artifact, model.getInterfaceArtifact())) {
            for (IWebServiceArtifactEditGuard guard : _guards) {
                if (!guard.shouldModifyArtifact(model, artifact)) {
                    return false;
                }
            }
        }
        else if (haveSameArtifactResources(artifact, model.getCallbackArtifact())) {
            for (IWebServiceArtifactEditGuard guard : _guards) {
                if (!guard.shouldModifyArtifact(model, artifact)) {
                    return false;
                }
            }
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * Get the {@link IWebServiceModel} object associated with the
     * given {@link IFile}.
     *
     * @param file -- {@link IFile} for which the model is retrieved
     *
     * @return the {@link IWebServiceModel} object associated with the file.
     */
    public static IWebServiceModel getWebServiceModel(IFile file) {
        assert file != null;

        if (!WebServiceUtil.isWebService(file)) {
            // Files that are not Web Services get no model.
            return null;
        }

        return instance.getWebServiceModel((ICompilationUnit) JavaCore.create(file));
    }

    static void updateModel(IType from, IType to, IWebServiceModel model) {
        assert model instanceof WebServiceModel;
        instance.updateModelKey(from, to, (WebServiceModel) model);
    }
    
    /**
     * A live entry under from is removed. It is re-added under to only if it holds this very
     * model. A missing or cleared entry leaves the map unchanged.
     */
    private synchronized void updateModelKey(IType from, IType to, WebServiceModel model) {
        WeakReference<WebServiceModel> ref = _models.get(from);
        if (ref == null || ref.get() == null) {
            return;
        }

        if (ref.get() == model) {
            _models.put(to, new WeakReference<WebServiceModel>(model));
        }
        _models.remove(from);
    }
        
    private WebServiceModel getWebServiceModel(ICompilationUnit icu) {
        if (icu == null) {
            return null;
        }

        IType type = icu.findPrimaryType();
        return type != null ? getWebServiceModel(type) : null;
    }

    /**
     * Synchronized so that concurrent lookups of one type share a single model. The event adapter
     * is activated before the model is published in the map.
     */
    private synchronized WebServiceModel getWebServiceModel(final IType type) {
        assert type != null;

        WeakReference<WebServiceModel> ref = _models.get(type);
        WebServiceModel model = null;
        if (ref != null) {
            model = ref.get();
            if (model != null) {
                return model;
            }
        }

        model = new WebServiceModel(type);
            
        // Activate the external event adapter
        model.activateEventAdapter();
        
        _models.put(type, new WeakReference<WebServiceModel>(model));

        return model;
    }
}
