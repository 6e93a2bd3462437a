package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.AbstractExternalEventAdapter;
import com.bea.workshop.common.model.AbstractStructureBuilder;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitDocumentProvider;
import org.eclipse.jdt.internal.ui.javaeditor.ICompilationUnitDocumentProvider;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IElementStateListener;

public class WebServiceExternalEventAdapter extends
		AbstractExternalEventAdapter<WebServiceModel> {
	protected WebServiceStructureBuilder _structureBuilder;

	public WebServiceExternalEventAdapter(WebServiceModel model) {
		super(model);
		_structureBuilder = new WebServiceStructureBuilder(model);
	}

	public void startListening() {
		_javaListener = new EclipseChangeListener(this);
		JavaCore.addElementChangedListener(_javaListener);
		// This must follow creation of _javaListener, since it builds that listener's TypeStructs.
		updateListener();

		// The model cache listens for POST_BUILD events, so it sees the results of each completed
		// build. dispose removes it.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				getModel().getCache(), IResourceChangeEvent.POST_BUILD);

		_markerListener = new MarkerDeltaListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				_markerListener, IResourceChangeEvent.POST_BUILD);
	}

	// It will keep track of the primary, client and/or callback interface.
	void updateListener() {
		_javaListener.updateArtifacts();
	}

	/**
	 * An enumeration of the different WebService Model artifacts one of which
	 * must be held by a EclipseChangeListener. Note that the logic in
	 * findAndUpdate is dependent on the order of these enum values, where the
	 * most special cases are first.
	 */
	private enum WebServiceModelArtifact {
		PRIMARY {
			@Override
			public IType getArtifact(WebServiceModel model) {
				return model.getArtifact();
			}

			@Override
			public void setArtifact(WebServiceModel model, IType artifact) {
				model.setPrimary(artifact);
			}
		},
		INTERFACE {
			@Override
			public IType getArtifact(WebServiceModel model) {
				IType possible = model.getInterfaceArtifact();
				// When the interface type is the primary type itself, this reports null, so the
				// same type is never tracked by two TypeStructs and never matched twice by
				// findAndUpdate.
				return (possible != null) && possible.equals(PRIMARY
						.getArtifact(model)) ? null : possible;
			}

			@Override
			public void setArtifact(WebServiceModel model, IType artifact) {
				model.setInterfaceArtifact(artifact);
			}
		},
		CALLBACK {
			@Override
			public IType getArtifact(WebServiceModel model) {
				return model.getCallbackArtifact();
			}

			@Override
			public void setArtifact(WebServiceModel model, IType artifact) {
				model.setCallbackArtifact(artifact);
			}
		};

		/**
		 * @param model
		 * @return the appropriate type for this enum held in the specified
		 *         model.
		 */
		public abstract IType getArtifact(WebServiceModel model);

		/**
		 * Set the specified type for the specified model. The type will be the
		 * artifact to represent whatever concept this enum is an enum of.
		 * 
		 * @param model
		 * @param artifact
		 */
		public abstract void setArtifact(WebServiceModel model,
				IType artifact);

		/**
		 * Find the enum that is appropriate for the old type and associate the
		 * newType with that enum for the specified model.
		 * 
		 * @param model
		 * @param oldType
		 * @param newType
		 * @return The enum if successful, null otherwise.
		 */
		public static WebServiceModelArtifact findAndUpdate(
				WebServiceModel model, IType oldType, IType newType) {
			// values() runs in declaration order, so a type that is both primary and interface is
			// matched as PRIMARY first. INTERFACE never matches such a type, because its getter
			// hides it. Reordering the constants changes which setter is called.
			for (WebServiceModelArtifact artifact : values()) {
				if (ObjectUtil.areEqual(oldType, artifact.getArtifact(model))) {
					artifact.setArtifact(model, newType);
					return artifact;
				}
			}
			return null;
		}
	}

	private EclipseChangeListener _javaListener;
	private MarkerDeltaListener _markerListener;

	protected void dispose() {
		if (_javaListener != null) {
			// The Java listener is deregistered before its structs are disposed, so no element
			// change reaches a struct that is half torn down.
			JavaCore.removeElementChangedListener(_javaListener);
			_javaListener.dispose();
			_javaListener = null;
		}
		if (_markerListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					_markerListener);
			_markerListener = null;
		}
		ResourcesPlugin.getWorkspace()
				.removeResourceChangeListener(getModel().getCache());
		super.dispose();
	}

	protected AbstractStructureBuilder getStructureBuilder() {
		return _structureBuilder;
	}

	/**
	 * Keeps track of the relevant IResourceChangeEvents for the artifacts
	 * (primary, client interface and callback interface) of this model.
	 */
	private static final class MarkerDeltaListener extends WeakListener
			implements IResourceChangeListener {

		private WebServiceExternalEventAdapter _adapter;
		private WebServiceModel _model;
		private static final String[] MARKER_TYPES = {
				"org.eclipse.jdt.apt.core.compile.problem", // Generated by APT
				"org.eclipse.jdt.core.problem" };

		public MarkerDeltaListener(WebServiceExternalEventAdapter adapter) {
			super(adapter);
			_adapter = adapter;
			_model = _adapter.getModel();
		}

		public void resourceChanged(IResourceChangeEvent event) {
			// Avoid a memory leak by checking if the adapter is disposed (which
			// is removed as a listener)
			if (_adapter == null || _adapter.isDisposed()) {
				return;
			}

			boolean queueUpdate = false;
			// One shared copy of the artifact list serves all marker types. An artifact removed
			// after a match or a null lookup is not examined again for the later types, so each
			// artifact's diagnostics are invalidated at most once per event.
			List<WebServiceModelArtifact> artifactList = new ArrayList<WebServiceModelArtifact>(
					Arrays.asList(WebServiceModelArtifact.values()));
			for (String type : MARKER_TYPES) {
				Iterator<WebServiceModelArtifact> iterator = artifactList
						.iterator();
				IMarkerDelta[] deltas = event.findMarkerDeltas(type, true);
				if (deltas == null || deltas.length <= 0) {
					// No marker deltas for the current resource for the
					// specified type of markers.. skip to the next type
					continue;
				}
				while (iterator.hasNext()) {
					WebServiceModelArtifact artifact = iterator.next();
					// In thinking about the logic, I expect artifact to the
					// primary java class most of the time.
					IType itype = artifact.getArtifact(_model);
					if (itype == null) {
						// Remove the type from the list if it is null
						iterator.remove();
						continue;
					}
					IResource artifactResource = itype.getResource();
					if (artifactResource == null) {
						// We have an IType without a resource, we probably no
						// longer need to look for a resource.
						iterator.remove();
						continue;
					}
					for (IMarkerDelta delta : deltas) {
						if (delta != null
								&& artifactResource.equals(delta.getResource())) {
							// invalidate the cache so that everything will be
							// rebuilt
							_model.getCache().invalidateDiagnostics(itype);
							queueUpdate = true;
							// Stop scanning deltas for this artifact once it has matched; the
							// remaining deltas for the same resource would only repeat the
							// invalidation.
							iterator.remove();
							break;
						}
					}
				}
			}
			if (queueUpdate) {
				_adapter.queueModelUpdate("Marker Deltas changed");
			}
		}
	}

	private static final class EclipseChangeListener extends
			JavaChangeListener {

		private Map<WebServiceModelArtifact, TypeStruct> _structs = new HashMap<WebServiceModelArtifact, TypeStruct>();

		protected EclipseChangeListener(WebServiceExternalEventAdapter eea) {
			super(eea);
		}

		public void dispose() {
			for (TypeStruct struct : _structs.values()) {
				struct.dispose();
			}
		}

		/*
		 * Figure out if we need to do anything that will result in changing out
		 * the picture of data in the model.
		 */
		protected void updateArtifacts() {
			WebServiceExternalEventAdapter adapter = (WebServiceExternalEventAdapter) getEventAdapter();
			WebServiceModel model = adapter.getModel();
			for (WebServiceModelArtifact artifact : WebServiceModelArtifact
					.values()) {
				IType type = artifact.getArtifact(model);

				TypeStruct previous = null;

				// If a value is removed or replaced in the _structs map, the
				// corresponding struct is disposed
				if (type == null) {
					previous = _structs.remove(artifact);
				} else {
					TypeStruct struct = _structs.get(artifact);
					// A struct is rebuilt only when the tracked type changed. The old struct is
					// disposed below, after the map no longer holds it.
					if (struct == null || !type.equals(struct.getType())) {
						previous = _structs.put(artifact, TypeStruct.create(
								artifact, adapter));
					}
				}
				if (previous != null) {
					previous.dispose();
				}
			}
		}

		/*
		 * What happened down in the Java model that may be worthy of a change
		 * in the picture of data in the model?
		 */
		protected boolean isRelevant(IJavaElementDelta delta) {
			for (WebServiceModelArtifact artifact : _structs.keySet()) {
				TypeStruct struct = _structs.get(artifact);
				ICompilationUnit icu = struct.getCompilationUnit();
				if (icu != null) {
					if (delta.getElement() instanceof ICompilationUnit) {
						ICompilationUnit changedIcu = (ICompilationUnit) delta
								.getElement();
						if (delta.getKind() == IJavaElementDelta.CHANGED) {
							// A CHANGED delta with neither content nor children flags on a working
							// copy is only a state change. With F_PRIMARY_WORKING_COPY it means
							// the file was opened in an editor, so the struct attaches to the
							// editor's document instead of invalidating the cache.
							if ((delta.getFlags() & IJavaElementDelta.F_CONTENT) == 0
									&& (delta.getFlags() & IJavaElementDelta.F_CHILDREN) == 0
									&& changedIcu.isWorkingCopy()) {
								if ((delta.getFlags() & IJavaElementDelta.F_PRIMARY_WORKING_COPY) != 0) {
									// connect to resource changes
									if (changedIcu.getResource().equals(
											icu.getResource())
											&& changedIcu.isWorkingCopy()) {
										struct.connect();
									}
								}
							} else {
								if (changedIcu.equals(icu)) {
									if (!struct.typeKnown()) {
										struct.replaceArtifact(icu);
									}
									struct.invalidateType();
									// this comes from a save on the file or
									// something
									return true;
								} else if (struct.hierarchyContains(changedIcu)) {
									((WebServiceModel) getEventAdapter().getModel()).getCache()
											.invalidate(changedIcu);
									return true;
								}
							}
						} else if (delta.getKind() == IJavaElementDelta.REMOVED) {
							if (changedIcu.equals(icu)) {
								ICompilationUnit addedIcu = (ICompilationUnit) delta
										.getMovedToElement();

								if (addedIcu != null) {
									struct.replaceArtifact(addedIcu);
								} else {
									// this icu no longer exists or is a working
									// copy (in the case of editing the class)
									struct.disconnect();
								}
								struct.invalidateType();
								return true;
							}
						} else if (delta.getKind() == IJavaElementDelta.ADDED) {
							// Don't care about the ICompilationUnit being
							// added if it is a working copy. We get an ADDED
							// with F_PRIMARY_WORKING_COPY when we open the java
							// file in the UI. This addition is inside a new
							// WorkingCopy so we know we shouldn't care.
							if (!changedIcu.isWorkingCopy()) {
								if (changedIcu.equals(icu)) {
									struct.invalidateType();
									return true;
								}
							}
							// An ADDED compilation unit that does not match goes on to the next struct.
							continue;
						}
					} else if (delta.getElement() instanceof IPackageFragment) {
						if (delta.getKind() == IJavaElementDelta.REMOVED) {
							if (delta.getElement().equals(icu.getParent())) {
								IPackageFragment addedPkg = (IPackageFragment) delta
										.getMovedToElement();
								if (addedPkg != null) {
									ICompilationUnit newIcu = addedPkg
											.getCompilationUnit(icu
													.getElementName());
									// This is checked only when assertions are enabled. Otherwise
									// a null unit reaches replaceArtifact.
									assert newIcu != null : "webservice model's package got renamed, but can't find new ICompilationUnit: "
											+ icu;

									struct.replaceArtifact(newIcu);
								}
								struct.invalidateType();

								return true;
							}
						} else if (delta.getKind() == IJavaElementDelta.ADDED) {
							if (delta.getElement().equals(icu.getParent())) {
								struct.invalidateType();
								return true;
							}
						}
					} else if (delta.getElement() instanceof IJavaProject) {
						IJavaProject javaProject = (IJavaProject) delta.getElement();
						if (struct.isProject(javaProject.getProject())) {
							// Closing the project only disconnects the editor document and does
							// not report relevance. Reopening it reports relevance so the model is
							// rebuilt.
							if ((delta.getFlags() & IJavaElementDelta.F_CLOSED) != 0) {
								// The Java project was just closed
								struct.disconnect();
							} else if ((delta.getFlags() & IJavaElementDelta.F_OPENED) != 0) {
								// The Java project was just opened
								return true;
							}
						}
					}
				}
				// These checks run even when the struct has no compilation unit, which is the case
				// for binary types and NULL_STRUCT. A change to the jar that holds the type, or to
				// a type in its supertype hierarchy, still invalidates the cache.
				if (delta.getElement() instanceof JarPackageFragmentRoot) {
					JarPackageFragmentRoot root = (JarPackageFragmentRoot) delta
							.getElement();
					if (struct.typeKnown()
							&& ObjectUtil.areEqual(struct.getType()
									.getAncestor(
											IJavaElement.PACKAGE_FRAGMENT_ROOT),
									root)) {
						struct.invalidateType();
						return true;
					}
				} else if (delta.getElement() instanceof IType) {
					IType itype = ((IType) delta.getElement());
					if (ObjectUtil.areEqual(struct.getType(), itype)
							|| struct.hierarchyContains(itype)) {
						((WebServiceModel) getEventAdapter().getModel()).getCache().invalidate(
								itype);
						return true;
					}
				}
			}
			// No struct matched this delta itself, so the search descends into the affected
			// children. Returns true at the first relevant descendant.
			IJavaElementDelta[] children = delta.getAffectedChildren();
			for (IJavaElementDelta child : children) {
				if (isRelevant(child)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final class TypeStruct implements
			IAnnotationModelListener, IAnnotationModelListenerExtension,
			IElementStateListener {

		@Override
		public String toString() {
			// For NULL_STRUCT both fields are null, so this prints "TypeStruct for null".
			return new String("TypeStruct for "
					+ (_type != null ? _type.getElementName() : _unit));
		}

		private ICompilationUnit _unit;
		private IType _type;
		private TypeHierarchyListener _listener;
		private WebServiceExternalEventAdapter _adapter;
		private WebServiceModelArtifact _artifact;
		private ITypeHierarchy _hierarchy;
		private IFileEditorInput _input;
		private boolean _disposed = false;

		public static final TypeStruct NULL_STRUCT = new TypeStruct();

		public static TypeStruct create(WebServiceModelArtifact artifact,
				WebServiceExternalEventAdapter adapter) {
			IType type = artifact.getArtifact(adapter
					.getModel());
			if ((type == null) || !type.exists()
					|| !type.getJavaProject().getProject().isAccessible()) {
				// The single shared NULL_STRUCT stands for a missing, nonexistent or inaccessible
				// type. Its type, unit, hierarchy and input are null, so invalidateType,
				// disconnect and the hierarchy checks do nothing for it.
				return NULL_STRUCT;
			}
			return new TypeStruct(type, adapter, artifact);
		}

		/**
		 * The NULL_STRUCT constructor. Note this type will be left uninitialized
		 * as a convenience.
		 * 
		 */
		private TypeStruct() {

		}

		private TypeStruct(IType type,
				WebServiceExternalEventAdapter adapter,
				WebServiceModelArtifact artifact) {
			_type = type;
			_adapter = adapter;
			_artifact = artifact;

			if (_type != null) {
				_unit = type.getCompilationUnit();
				updateTypeHierarchy();
			}

		}

		void invalidateType() {
			if (_unit != null) {
				_adapter.getModel().getCache().invalidate(_unit);
			} else if (_type != null) {
				_adapter.getModel().getCache().invalidate(_type);
			}
		}

		public void connect() {
			// first make sure we are not already connected
			disconnect();

			_input = new FileEditorInput((IFile) _artifact.getArtifact(
					_adapter.getModel()).getResource());
			ICompilationUnitDocumentProvider provider = org.eclipse.jdt.internal.ui.JavaPlugin
					.getDefault().getCompilationUnitDocumentProvider();
			try {
				provider.connect(_input);
			} catch (CoreException ce) {
				LoggingService.logException(WebServicesModelPlugin.getDefault(), ce);
				// Not connected: the struct keeps its compilation unit, and disconnect does nothing.
				_input = null;
				return;
			}

			provider.addElementStateListener(this);

			// From here on _unit is the editor's working copy, not the original compilation unit.
			// disconnect destroys it.
			_unit = provider.getWorkingCopy(_input);

			IAnnotationModel model = provider.getAnnotationModel(_input);
			if (model != null) {
				// The global listener is added only when the input has an annotation model.
				// disconnect removes it under the same condition.
				provider.addGlobalAnnotationModelListener(this);
			}
		}

		public void disconnect() {
			if (_input != null) {
				ICompilationUnitDocumentProvider provider = org.eclipse.jdt.internal.ui.JavaPlugin
						.getDefault().getCompilationUnitDocumentProvider();
				IAnnotationModel model = provider.getAnnotationModel(_input);
				if (model != null) {
					provider.removeGlobalAnnotationModelListener(this);
				}

				// Listeners are removed before the provider disconnects the input. _input is
				// cleared last, so a second call does nothing.
				provider.removeElementStateListener(this);
				provider.disconnect(_input);
				_unit.destroy();
				_input = null;
			}
		}

		public void dispose() {
			// The flag makes dispose run only once per struct, including the shared NULL_STRUCT.
			if (!_disposed) {
				_disposed = true;
				if (_listener != null) {
					_listener.dispose();
					_listener = null;
				}
				invalidateType();
				disconnect();
			}
		}

		public boolean isDisposed() {
			return _disposed;
		}

		private void updateTypeHierarchy() {
			assert _type != null;
			assert _adapter != null;
			try {
				// The listener on the previous hierarchy is disposed before a new supertype
				// hierarchy replaces it, so only one hierarchy listener per struct stays
				// registered.
				if (_listener != null) {
					_listener.dispose();
				}
				_hierarchy = _type.newSupertypeHierarchy(null);
				_listener = new TypeHierarchyListener(_adapter, _hierarchy);
				_hierarchy.addTypeHierarchyChangedListener(_listener);
			} catch (JavaModelException jme) {
				LoggingService.logFatal(WebServicesModelPlugin.getDefault(), jme,
						"Couldn't get an annotation type cache or type hierarchy for type: "
								+ _type);
			}
		}

		public ICompilationUnit getCompilationUnit() {
			return _unit;
		}

		public IType getType() {
			return _type;
		}

		public boolean hierarchyContains(IType type) {
			return (_hierarchy != null) && _hierarchy.contains(type);
		}

		public void replaceArtifact(ICompilationUnit newUnit) {
			WebServiceModel model = _adapter
					.getModel();
			try {
				if (model == null) {
					// this should only happen while we are being disposed
					return;
				}

				// this unit.destroy and replaceArtifact are not
				// executed atomically
				// get rid of the old unit
				disconnect();
				// The old unit is disconnected before the write lock is taken. Disposal of the
				// model is re-checked under the lock, because disposal may happen between the two
				// steps.
				_adapter.writeLock();
				if (model.isDisposed()) {
					// this can only happen when we are being disposed
					return;
				}
				// reset the type and unit to the new artifact
				_unit = newUnit;
				IType oldType = _type;
				_type = _unit.findPrimaryType();
				if (_type != null) {
					// Setting the artifact directly updates the model without queueing a model
					// update through the adapter. When the struct has no artifact, the slot is
					// found by matching the old type.
					if (_artifact != null) {
						// Update the model, but don't queue a model update with
						// the adapter.
						_artifact.setArtifact(model, _type);
					} else {
						_artifact = WebServiceModelArtifact.findAndUpdate(
								model, oldType, _type);
					}
					updateTypeHierarchy();
				}
			} finally {
				_adapter.releaseWriteLock();
			}
			// if the new unit is a working copy, need to open
			if (_unit.isWorkingCopy()) {
				connect();
			}
		}

		public boolean typeKnown() {
			return _type != null;
		}

		public boolean hierarchyContains(ICompilationUnit icu) {
			if (_hierarchy == null) {
				return false;
			}
			// Only supertypes are checked, not the type's own compilation unit. The caller
			// compares that unit separately.
			IType[] types = _hierarchy.getAllSupertypes(_type);
			for (IType type : types) {
				ICompilationUnit typeIcu = type.getCompilationUnit();
				if (typeIcu != null && typeIcu.equals(icu)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * 
		 * @param project
		 * @return true if this struct is for the specified project or if the
		 *         struct has an artifact whose project is the specified
		 *         project.
		 */
		private boolean isProject(IProject project) {
			if (project == null) {
				return false;
			}
			if (_type != null && _type.exists()) {
				IResource resource = _type.getResource();
				if (resource != null && resource.exists()) {
					return project.equals(resource.getProject());
				}
			}
			return false;
		}

		public void modelChanged(AnnotationModelEvent event) {
			modelChanged(event.getAnnotationModel());
		}

		public void modelChanged(IAnnotationModel model) {
			ICompilationUnitDocumentProvider provider = org.eclipse.jdt.internal.ui.JavaPlugin
					.getDefault().getCompilationUnitDocumentProvider();
			IAnnotationModel myModel = provider.getAnnotationModel(_input);
			if (myModel != null && myModel.equals(model)) {
				// Only a modification stamp that is an AnnotationModelEvent carrying added,
				// changed or removed problem annotations triggers work. Other annotation changes
				// are ignored.
				Object stamp = ((AnnotationModel) model)
						.getModificationStamp();
				if (stamp != null
						&& stamp instanceof AnnotationModelEvent
						&& (hasProblemAnnotation(((AnnotationModelEvent) stamp)
								.getAddedAnnotations())
								|| hasProblemAnnotation(((AnnotationModelEvent) stamp)
										.getChangedAnnotations()) || hasProblemAnnotation(((AnnotationModelEvent) stamp)
										.getRemovedAnnotations()))) {
					_adapter.getModel().getCache().invalidateDiagnostics(_type);
					_adapter.queueModelUpdate("JDT Annotation Model Changed");
				}
			}
		}

		private boolean hasProblemAnnotation(Annotation[] annotations) {
			for (Annotation anno : annotations) {
				if (anno instanceof CompilationUnitDocumentProvider.ProblemAnnotation) {
					return true;
				}
			}
			return false;
		}

		// IElementStateListener method impls start

		public void elementContentAboutToBeReplaced(Object element) {
		}

		public void elementContentReplaced(Object element) {
		}

		public void elementDeleted(Object element) {
			// Only the input this struct connected is handled. Deleting it releases the document
			// and destroys the working copy.
			if (_input != null && _input.equals(element)) {
				disconnect();
			}
		}

		public void elementDirtyStateChanged(Object element, boolean isDirty) {
		}

		public void elementMoved(Object originalElement, Object movedElement) {
		}

		// IElementStateListener method impls end

	}

}
