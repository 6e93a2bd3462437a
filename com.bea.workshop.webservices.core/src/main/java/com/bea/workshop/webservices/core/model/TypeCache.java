package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.model.structure.TypePair;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.ITypeHierarchyChangedListener;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Caches TypePairs (ASTs) to avoid unnecessary parsing ops
 */
public final class TypeCache implements ITypeHierarchyChangedListener, IResourceChangeListener {


    /**
     * Values are soft references, so the collector may drop a pair under memory pressure; lookups
     * then see null and the pair is rebuilt. This map's monitor also guards every compound update
     * and the plain sets below.
     */
    private Map<IType, SoftReference<TypePair>> _cache =
        Collections.synchronizedMap(new HashMap<IType, SoftReference<TypePair>>());
    /**
     * Types whose pair still needs updateDiagnostics; guarded by the _cache lock. Marked when a
     * pair is built, consumed by checkForInvalidDiagnostics.
     */
    private Set<IType> _invalidDiagnostics = new HashSet<IType>();
    /**
     * Type to its filtered, reversed super types. An entry is dropped only when its hierarchy
     * reports a change or the whole cache is cleared.
     */
    private Map<IType, List<IType>> _hierarchyCache =
        Collections.synchronizedMap(new HashMap<IType, List<IType>>());
    /**
     * Hierarchies this cache listens to, kept so every listener can be removed when everything is
     * cleared.
     */
    private Set<ITypeHierarchy> _hierarchies = new HashSet<ITypeHierarchy>();
    private List<String> _excludes = new ArrayList<String>();

    /**
     * Instantiates a TypeCache that will exclude <code>java.lang.Object</code>
     * when computing super types.
     */
    public TypeCache() {
        _excludes.add(Object.class.getName());
    }

    /**
     * Instantiates a TypeCache that will exclude given qualified type names
     * when computing super types.
     *
     * @param typeNamesToExcludeFromSuperTypes fully qualified names of super types to exclude
     */
    public TypeCache(List<String> typeNamesToExcludeFromSuperTypes) {
        assert typeNamesToExcludeFromSuperTypes != null : "given list of excluded names is null";
        _excludes.addAll(typeNamesToExcludeFromSuperTypes);
    }

    /**
     * Adds given type name to the list of types to exclude from
     * super types.
     *
     * @param qualifiedTypeName
     */
    public TypeCache addSuperTypeExclusion(String qualifiedTypeName) {

        assert qualifiedTypeName != null : "given name to exclude is null";
        // Only hierarchies computed after this call are filtered; lists already in _hierarchyCache
        // keep the old exclusions. Returns this for chaining.
        _excludes.add(qualifiedTypeName);
        return this;
    }


    /**
     * Null means either no entry or a reclaimed soft reference.
     */
    private TypePair get(IType type) {

        SoftReference<TypePair> ref = _cache.get(type);
        return ref != null ? ref.get() : null;
    }

    /**
     * Computes the super type hierarchy from the given java model type and return
     * a collection of corresponding AST type pairs.
     *
     * @param type
     * @return
     */
    public List<TypePair> getSuperPairs(IType type) {

        List<IType> hierarchy;

        // get ast or generated hierarchy
        if ((hierarchy = _hierarchyCache.get(type)) == null) {

            hierarchy = getSuperTypes(type);
        }

        // get pairs from java model types
        List<TypePair> pairs = new ArrayList<TypePair>(hierarchy.size());
        TypePair p;

        for (IType itype : hierarchy) {

            // Types with no pair (not existing) are skipped, so the result can be shorter than the
            // hierarchy.
            if ((p = getTypeStructure(itype)) != null) {

                pairs.add(p);
            }
        }

        return pairs;
    }


    /**
     * Computes the super type hierarchy from the given java model type and return
     * a collection of corresponding java model types.
     *
     * @param type
     * @return
     */
    private List<IType> getSuperTypes(IType type) {

        List<IType> generatedHierarchy = new ArrayList<IType>();

        ITypeHierarchy typeHierarchy = null;
        // Stays empty when the type does not exist or the lookup fails, so an empty list is
        // cached.
        IType[] itypes = new IType[0];

        try {

            // if the type exists (not located in archive or something like that)
            if (type.exists()) {

                // get type hierarchy and based on on type, get super classes/interfaces
                typeHierarchy = type.newSupertypeHierarchy(null);

                // Classes get only their superclasses; implemented interfaces are not included.
                itypes = type.isInterface() ?
                    typeHierarchy.getAllSuperInterfaces(type) : typeHierarchy.getAllSuperclasses(type);
            }
        }
        catch (JavaModelException jme) {

            LoggingService.logException(WebServicesModelPlugin.getDefault(), jme);
        }

        /*
         * A NullPointerException thrown from SourceTypeConverter.parseMemberValue
         * is tolerated; any other one is rethrown.
         */
        catch (NullPointerException npe) {

            StackTraceElement[] trace = npe.getStackTrace();

            // An empty trace or any other origin rethrows; only this one case yields an empty
            // result.
            if (trace.length == 0 || !trace[0].getClassName().endsWith("SourceTypeConverter") ||
                !trace[0].getMethodName().equals("parseMemberValue")) {

                throw npe;
            }
        }

        for (IType parent : itypes) {

            // if the parent is not excluded, add
            String qualifiedParentName = parent.getFullyQualifiedName();

            // Exact match on the fully qualified name; simple names never match.
            if (!_excludes.contains(qualifiedParentName)) {

                generatedHierarchy.add(parent);
            }
        }

        // reverse for upward data flow
        Collections.reverse(generatedHierarchy);

        // cache hierarchy and listen for changes
        synchronized (_cache) {

            // Null when the type does not exist; no listener is then registered, so the cached
            // empty list lasts until a full clear.
            if (typeHierarchy != null) {

                _hierarchies.add(typeHierarchy);
                typeHierarchy.addTypeHierarchyChangedListener(this);
            }

            _hierarchyCache.put(type, generatedHierarchy);
        }

        return generatedHierarchy;
    }

    /**
     * Initializes a pair based on given java model type and 
     * returns TypePair.getType
     */
    public TypeDeclaration getTypeDeclaration(IType type) {

        TypePair p = getTypeStructure(type);
        return p != null ? p.getType() : null;
    }

    /**
     * (Re)initializes a pair based on given java model type and AST and 
     * returns TypePair.getType
     */
    public TypeDeclaration getTypeDeclaration(IType type, CompilationUnit unit) {

        TypePair pair = get(type);

        // Identity, not equality: a different AST instance of the same source still forces a
        // rebuild.
        if (pair != null && pair.getCompilationUnit() == unit) {

            return pair.getType();
        }

        // Another thread may have stored a pair since the unlocked read, so look again under the
        // lock.
        synchronized (_cache) {

            // check for existing one after lock
            SoftReference<TypePair> ref = _cache.get(type);

            if (ref != null) {

                pair = ref.get();
            }
                    
            // if there is no pair, or the pair references a compilation
            // unit different than the one provided, 
            // build a new structure and add to cache
            if (pair == null || pair.getCompilationUnit() != unit) {

                pair = new TypePair(type, unit, this);
                // A new pair starts with stale diagnostics, refreshed by the next
                // checkForInvalidDiagnostics.
                _invalidDiagnostics.add(type);
                _cache.put(type, new SoftReference<TypePair>(pair));
            }
        }

        return pair.getType();
    }

    /**
     * Initializes a pair based on given java model type and returns TypePair.
     */
    public TypePair getTypeStructure(IType type) {

        TypePair pair = get(type);

        if (pair != null) {

            return pair;
        }

        // Types that do not exist are never cached and always yield null.
        if (!type.exists()) {

            return null;
        }

        synchronized (_cache) {

            // check for existing one after lock
            SoftReference<TypePair> ref = _cache.get(type);

            if (ref != null) {

                pair = ref.get();
            }

            if (pair == null) {

                pair = new TypePair(type, this);
                _invalidDiagnostics.add(type);
                _cache.put(type, new SoftReference<TypePair>(pair));
            }
        }

        return pair;
    }


    /**
     * A unit that no longer exists removes nothing. On a model error everything is cleared,
     * including hierarchy listeners.
     */
    void invalidate(ICompilationUnit unit) {

        synchronized (_cache) {

            // if it exists
            try {

                // invalidate pairs for all types in this compilation unit
                // and for their inner types
                // FIXME invalidates by type not AST may need to differentiate on compilation unit in case of isolated AST
                if (unit.exists())

                    invalidate(unit.getTypes());
            }
            catch (JavaModelException jme) {

                // log
                LoggingService.logException(
                    WebServicesCorePlugin.getDefault(), jme, "error invalidating type cache for compilation unit, clearing cache completely");

                // clear entire cache
                _invalidDiagnostics.clear();
                _cache.clear();
                for (ITypeHierarchy hierarchy : _hierarchies)

                    hierarchy.removeTypeHierarchyChangedListener(this);
                _hierarchies.clear();
                _hierarchyCache.clear();
            }
        }
    }

    void invalidate(IType type) {

        synchronized (_cache) {
            try {

                invalidate(new IType[] { type });
            }
            catch (JavaModelException jme) {

                LoggingService.logException(WebServicesCorePlugin.getDefault(),
                                            jme,
                                            "error invalidating type cache for type: " + type + 
                                            ",  clearing cache completely");
    
                // clear entire cache
                _invalidDiagnostics.clear();
                _cache.clear();
                for (ITypeHierarchy hierarchy : _hierarchies)

                    hierarchy.removeTypeHierarchyChangedListener(this);
                _hierarchies.clear();
                _hierarchyCache.clear();
            }
        }
    }

    /**
     * Callers hold the _cache lock. The first type that no longer exists empties the pair and
     * diagnostics caches and ends this level; _hierarchyCache and listeners are kept.
     */
    private void invalidate(IType[] types) throws JavaModelException {

        for (IType type : types) {

            // invalidate type
            _invalidDiagnostics.remove(type);
            _cache.remove(type);

            // if type no longer exists, clear all cached information
            if (!type.exists()) {

                _cache.clear();
                _invalidDiagnostics.clear();
                return;
            }

            // recusively invalidate inner types
            invalidate(type.getTypes());
        }
    }

    /**
     * Only marks diagnostics stale; the cached pair itself stays.
     */
    void invalidateDiagnostics(IType type) {

        synchronized (_cache) {

            _invalidDiagnostics.add(type);
        }
    }


    /**
     * updateDiagnostics runs at most once per marking, while holding the lock.
     */
    public void checkForInvalidDiagnostics(TypePair tp) {

        synchronized (_cache) {

            if (_invalidDiagnostics.remove(tp.getIType()))

                tp.updateDiagnostics();
        }
    }


    /* (non-Javadoc)
     * @see org.eclipse.jdt.core.ITypeHierarchyChangedListener#typeHierarchyChanged(org.eclipse.jdt.core.ITypeHierarchy)
     */
    public void typeHierarchyChanged(ITypeHierarchy typeHierarchy) {

        // The hierarchy's focus type is the cache key. Listening stops here, and the next
        // getSuperPairs recomputes and registers a fresh hierarchy.
        synchronized (_cache) {

            _hierarchyCache.remove(typeHierarchy.getType());
            typeHierarchy.removeTypeHierarchyChangedListener(this);
            _hierarchies.remove(typeHierarchy);
        }
    }


    public void resourceChanged(IResourceChangeEvent event) {

        // only care about post build notifications of clean builds
        if ((event.getType() & IResourceChangeEvent.POST_BUILD) != 0 &&
             event.getBuildKind() == IncrementalProjectBuilder.CLEAN_BUILD) {

            synchronized (_cache) {

                // clear entire cache
                _invalidDiagnostics.clear();
                _cache.clear();
                for (ITypeHierarchy hierarchy : _hierarchies)

                    hierarchy.removeTypeHierarchyChangedListener(this);
                _hierarchies.clear();
                _hierarchyCache.clear();
            }
        }
    }
}
