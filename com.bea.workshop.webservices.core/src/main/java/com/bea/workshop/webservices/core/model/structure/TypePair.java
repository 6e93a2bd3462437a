/*
 * Pairs a Java model IType with whatever structural view of it can be obtained: a parsed AST
 * TypeDeclaration for source types, or a class file reader for binary types in archives or
 * folders. Method and field pairs are built from the AST when a declaration is present and from
 * the reader otherwise. Super types are fetched through the shared TypeCache. Diagnostics live in
 * _diagnostics, which stays null until updateDiagnostics fills it from the editor's annotation
 * model, from resource problem markers, or from the parsed unit, in that order of preference.
 * Identity rests on the IType alone.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.JavaDiagnostic;
import com.bea.workshop.common.model.JavaDiagnosticSet;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.model.TypeCache;
import com.bea.workshop.webservices.core.model.WebServicesModelPlugin;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.util.IClassFileAttribute;
import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.IFieldInfo;
import org.eclipse.jdt.core.util.IMethodInfo;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitDocumentProvider;
import org.eclipse.jdt.internal.ui.javaeditor.ICompilationUnitDocumentProvider;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Stores the IType and TypeDeclaration objects for a single Type,
 * and provides APIs to streamline common operations.  
 *
 */
public final class TypePair extends ASTAnnotation.Annotatable
{
   /**
    * Equality and hashing rely on this field, and both constructors assert it is non-null.
    */
   private final IType _itype;
   private ICompilationUnit _icu;
   /**
    * Null for binary types, and for source types built through the second constructor when no
    * matching declaration is found.
    */
   private TypeDeclaration _type;
   private CompilationUnit _unit;
   private JavaDiagnosticSet _diagnostics;
   /**
    * Cache of field pairs, filled on the first call to getFieldPairs.
    */
   private List<FieldPair> _fields = new ArrayList<FieldPair>();
   /**
    * Set only for binary types whose location can be resolved, and stays null for source types.
    */
   private IClassFileReader _reader;
   private TypeCache _cache;

   private static final int ATTRIBUTES_TO_READ = IClassFileReader.ALL;
   
   public TypePair(IType theIType, TypeCache cache)
   {
      assert theIType != null;

      assert cache != null;
      
      _cache = cache;
      
      _itype = theIType;

      if(_itype.isBinary())
      {
         // Binary types find their class bytes through the package fragment root: an external root
         // gives its own absolute OS path, while a workspace root uses the location of the type's
         // resource.
         IPackageFragmentRoot pkgRoot = (IPackageFragmentRoot)_itype.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);

         if(pkgRoot != null)
         {
            String absPath = null;
            
            if(pkgRoot.isExternal())
            {
               absPath = pkgRoot.getPath().makeAbsolute().toOSString();
            }
            else
            {
               IResource resource = _itype.getResource();

               if(resource != null && resource.getLocation() != null)
               {
                  absPath = resource.getLocation().toFile().getAbsolutePath();
               }
            }

            // For an archive the reader needs the archive path plus an entry name, so com.acme.Foo
            // becomes the entry com/acme/Foo.class. Otherwise absPath is handed to the reader as
            // is. If no path was found, _reader stays null and the pair has neither methods nor
            // fields.
            if(absPath != null && pkgRoot.isArchive())
            {
               String qualifiedName = _itype.getFullyQualifiedName().replace('.', '/') +".class";
               _reader = ToolFactory.createDefaultClassFileReader(absPath, qualifiedName, ATTRIBUTES_TO_READ);
            }
            else if(absPath != null)
            {
               _reader = ToolFactory.createDefaultClassFileReader(absPath, ATTRIBUTES_TO_READ);
            }
         }
      }
      else
      {
         _icu = _itype.getCompilationUnit();
         
         // The compilation unit may be null.
         if(_icu != null)
         {
            // The unit is parsed and searched for the declaration whose binding matches the dotted
            // name. If none matches, the unit's primary type is used instead.
            _unit = ReaderUtil.parse(_icu, true);
            
            TypeDeclaration theType = findType(_unit, _itype.getFullyQualifiedName('.'));

            _type = theType == null ? ReaderUtil.getPrimaryType(_unit) : theType;
         }
      }
   }

   public TypePair(IType theIType, CompilationUnit unit, TypeCache cache)
   {
      assert cache != null;

      assert theIType != null;
      _cache = cache;
      
      _itype = theIType;
      
      // Unlike the other constructor, this one has no primary-type fallback, so _type is null when
      // the unit has no matching declaration. _reader is never set here, even for a binary type.
      _type = findType(unit, _itype.getFullyQualifiedName('.'));
      _unit = unit;
      _icu = _itype.getCompilationUnit();
   }

   public boolean isBinary()
   {
      return _itype.isBinary();
   }

   public IType getIType()
   {
      return _itype;
   }

   public TypeDeclaration getType()
   {
      return _type;
   }

   public CompilationUnit getCompilationUnit()
   {
      return _unit;
   }
   
   public boolean hasSource()
   {
      // True only when the type still exists in the Java model and a TypeDeclaration was found, so
      // types read through the class file reader report false.
      return _itype.exists() && getType() != null;
   }
   
   public String getQualifiedTypeName()
   {
      return _itype.getFullyQualifiedName('.');
   }

   public List<IDiagnostic> getDiagnostics()
   {
      return getDiagnostics(_unit);
   }

   /**
    * The cache check runs before _diagnostics is read. Until updateDiagnostics stores a non-null
    * set, an empty list is returned; otherwise the set filters its diagnostics by the given node.
    */
   public List<IDiagnostic> getDiagnostics(ASTNode node)
   {
      _cache.checkForInvalidDiagnostics(this);

      return _diagnostics == null
         ? Collections.<IDiagnostic>emptyList()
         : _diagnostics.getDiagnostics(node);
   }

   /**
    * Own methods come from the AST when a declaration exists and from the class file otherwise,
    * never from both. New MethodPair objects are built on every call.
    */
   public Map<ASTMethod, MethodPair> getMethodPairs(boolean includeSuper)
   {
      Map<ASTMethod, MethodPair> methods = new HashMap<ASTMethod, MethodPair>();

      if(_type != null)
      {
         for(MethodDeclaration method : _type.getMethods())
         {
            MethodPair pair = new MethodPair(this, method);
            ASTMethod key = new ASTMethod(pair);

            methods.put(key, pair);
         }
      }
      else if(_reader != null)
      {
         for(IMethodInfo method : _reader.getMethodInfos())
         {
            MethodPair pair = new MethodPair(this, method);
            ASTMethod key = new ASTMethod(pair);

            methods.put(key, pair);
         }
      }

      // Each super type's full map, itself recursive, is gathered first, so a later super pair
      // overwrites an earlier one with the same ASTMethod key. This type's methods are then put
      // over them; put returns the displaced entry, which becomes the overridden method, or null
      // when nothing was replaced. For example, if a super type and this type both declare foo(),
      // the result holds this type's pair, which records the super's pair as the one it overrides.
      if(includeSuper)
      {
         Map<ASTMethod, MethodPair> allMethods = new HashMap<ASTMethod, MethodPair>();

         for(TypePair tp : getSuperPairs())
         {
            allMethods.putAll(tp.getMethodPairs(true));
         }

         for(ASTMethod key : methods.keySet())
         {
            MethodPair value = methods.get(key);
            // Replace any inherited method and record it as the overridden one.
            value.setOverriding(allMethods.put(key, value));
         }

         methods = allMethods;
      }

      return methods;
   }

   public List<FieldPair> getFieldPairs()
   {
      // Filled lazily; a type with no fields leaves the list empty, so it is scanned again on each
      // call. The returned list is the internal one.
      if(_fields.size() == 0)
      {
         if(_type != null)
         {
            for(FieldDeclaration declaration : _type.getFields())
            {
               _fields.add(new FieldPair(this, declaration));
            }
         }
         else if(_reader != null)
         {
            for(IFieldInfo field : _reader.getFieldInfos())
            {
               _fields.add(new FieldPair(this, field));
            }
         }
      }

      return _fields;
   }

   public List<TypePair> getSuperPairs()
   {
      return _cache.getSuperPairs(_itype);
   }
   
   public boolean equals(Object o)
   {
      if(o == this)
      {
         return true;
      }
      else if(o == null || !(o instanceof TypePair))
      {
         return false;
      }
      else
      {
         // Two pairs built by different constructors for the same IType are equal.
         return _itype.equals(((TypePair) o).getIType());
      }
   }
   
   public int hashCode()
   {
      return _itype.hashCode();
   }
   
   public String toString()
   {
      return "TypePair for " + this.getQualifiedTypeName();
   }
   
   public boolean isInterface()
   {
      // The AST answer is used when a declaration exists. A JavaModelException is logged and
      // reported as not an interface.
      if(_type != null)
      {
         return _type.isInterface();
      }

      try
      {
         return _itype.isInterface();
      }
      catch(JavaModelException jme)
      {
         LoggingService.logFatal(WebServicesModelPlugin.getDefault(), jme);
      }
      
      return false;
   }

   /** 
    * Given a String that represents a Java type from the source on this TypePair, return
    * an IType representing that Java type.
    */
   public IType findIType(String typeStr)
   {
      assert typeStr != null;
      // Type parameters are stripped before lookup, and the name is resolved against the project
      // of this pair's IType; null is returned when there is no Java project.
      String typeString = ClassUtil.stripTypeParameters(typeStr);
      
      IType type = _itype;
      IJavaProject jproj = type.getJavaProject();
      return jproj != null ? ClassUtil.getType(typeString, jproj.getProject()) : null;
   }
   
   /** 
    * Return a TypePair for the given IType.
    */
   public TypePair findType(IType type)
   {
      return _cache.getTypeStructure(type);
   }
   
   TypeDeclaration findType(CompilationUnit cu, String fqType)
   {
      if(cu != null)
      {
         // The types are copied because the loop appends nested declarations to the list it walks,
         // and adding them to cu.types() would change the AST itself. The search is breadth first:
         // top-level types, then their members, and so on. Declarations that are not
         // TypeDeclaration, such as enums, are skipped along with anything nested in them.
         List<AbstractTypeDeclaration> types = new ArrayList<AbstractTypeDeclaration>(cu.types());

         for(int i = 0; i < types.size(); i ++)
         {
            AbstractTypeDeclaration decl = types.get(i);

            if(decl instanceof TypeDeclaration)
            {
               TypeDeclaration td = (TypeDeclaration)decl;
               ITypeBinding binding = td.resolveBinding();

               // Binding names use dots for nested types, matching names passed with '.' as
               // separator, such as a.Outer.Inner. A null binding only sends the search on into
               // the nested types.
               if(binding != null && binding.getQualifiedName().equals(fqType))
               {
                  return td;
               }
               else 
               {
                  // Queue the nested type declarations so they are searched after the current ones.
                  TypeDeclaration[] innerTypes = td.getTypes();
                  for(TypeDeclaration innerType : innerTypes)
                  {
                     types.add(innerType);
                  }
               }
            }
         }
      }

      return null;
   }

   // ------------------- ASTAnnotation.Annotatable Implementation ----------------- //

   protected BodyDeclaration getBodyDeclaration()
   {
      return _type;
   }

   protected IClassFileAttribute[] getAttributes()
   {
      // Source types have no reader and yield an empty attribute array rather than null.
      return _reader != null ? _reader.getAttributes() : new IClassFileAttribute[0];
   }

   private JavaDiagnosticSet getResourceMarkerSet(ICompilationUnit icu)
   {
      assert icu != null;

      try
      {
         IResource javaSourceFile = icu.getResource();

         // Null here, as on a CoreException, lets updateDiagnostics fall back to the parsed unit.
         // An existing file with no markers yields an empty, non-null set, so no fallback happens.
         if(javaSourceFile == null || !javaSourceFile.exists())
         {
            return null;
         }

         JavaDiagnosticSet set = new JavaDiagnosticSet();
         
         // Annotation-processing problems and Java model problem markers are gathered into one
         // set.
         addDiagnostics(set, "org.eclipse.jdt.apt.core.compile.problem", javaSourceFile);
         addDiagnostics(set, IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, javaSourceFile);
         
         return set;
      }
      catch(CoreException ce)
      {
         LoggingService.logException(WebServicesModelPlugin.getDefault(), ce);
      }
      
      return null;
   }

   private void addDiagnostics(JavaDiagnosticSet set, String markerType, IResource sourceFile)
   throws CoreException
   {
      assert set != null;
      assert markerType != null;
      assert sourceFile != null;
      
      // Markers of subtypes are included, searched at any depth below the resource.
      IMarker[] markers = sourceFile.findMarkers(markerType, true, IResource.DEPTH_INFINITE);

      for(IMarker marker : markers)
      {
         // Skip markers that no longer exist.
         if(marker.exists())
         {
            Map attributes = marker.getAttributes();

            if(attributes != null && attributes.size() > 0)
            {
               Integer severity = (Integer)attributes.get(IMarker.SEVERITY);

               // A marker without a severity is treated as a warning.
               if(severity == null)
               {
                  severity = IMarker.SEVERITY_WARNING;
               }

               String message = (String)attributes.get(IMarker.MESSAGE);
               Integer start = (Integer)attributes.get(IMarker.CHAR_START);
               Integer end = (Integer)attributes.get(IMarker.CHAR_END);
               Integer markerId = (Integer)attributes.get(IJavaModelMarker.ID);

               // Markers missing a message, a character range or an ID are dropped.
               if(message != null && start != null && end != null && markerId != null)
               {
                  set.addDiagnostic(
                     new JavaDiagnostic(
                        JavaDiagnosticSet.Level.findLevel(severity).getIDiagnosticLevel(),
                        message,
                        start, end, markerId));
               }
            }
         }
      }
   }

   private JavaDiagnosticSet getAnnotationSet(ICompilationUnit icu)
   {
      assert icu != null;

      // Only a working copy backed by a workspace file is checked, through the editor input for
      // that file.
      if(icu.isWorkingCopy() && icu.getResource() instanceof IFile)
      {
         IFileEditorInput input = new FileEditorInput((IFile)icu.getResource());
         ICompilationUnitDocumentProvider provider = JavaPlugin.getDefault().getCompilationUnitDocumentProvider();

         if(provider.canSaveDocument(input))
         {
            IAnnotationModel model = provider.getAnnotationModel(input);

            if(model != null)
            {
               JavaDiagnosticSet set = new JavaDiagnosticSet();

               for(Iterator iter = model.getAnnotationIterator(); iter.hasNext(); )
               {
                  Object obj = iter.next();

                  if(obj instanceof CompilationUnitDocumentProvider.ProblemAnnotation)
                  {
                     CompilationUnitDocumentProvider.ProblemAnnotation anno = (CompilationUnitDocumentProvider.ProblemAnnotation) obj;

                     if(!anno.isMarkedDeleted())
                     {
                        // The end offset is offset plus length, so a problem at offset 10 with
                        // length 5 spans 10 to 15. Annotations marked deleted or without a
                        // position are skipped.
                        Position p = model.getPosition(anno);

                        if(p != null)
                        {
                           set.addDiagnostic(
                              new JavaDiagnostic(
                                 JavaDiagnosticSet.Level.findLevel(anno.getType()).getIDiagnosticLevel(),
                                 anno.getText(),
                                 p.getOffset(), p.getOffset() + p.getLength(), anno.getId()));
                        }
                     }
                  }
               }

               return set;
            }
         }
      }

      return null;
   }

   /**
    * Must run before getDiagnostics can report anything; when no source is available the field
    * stays null and an empty list is returned.
    */
   public void updateDiagnostics()
   {
      JavaDiagnosticSet set = null;

      if(_icu != null)
      {
         // Prefer the editor's annotation model; fall back to resource markers.
         set = getAnnotationSet(_icu);
         
         if(set == null)
         {
            set = getResourceMarkerSet(_icu);
         }
      }

      // Otherwise compute the diagnostics from the parsed compilation unit.
      if(set == null && _unit != null)
      {
         // Reached when there is no compilation unit, or when neither the editor nor the markers
         // gave a set; the set is then built from the parsed AST.
         set = new JavaDiagnosticSet(_unit);
      }

      _diagnostics = set;
   }
}
