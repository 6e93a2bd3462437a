/*
 * Collects event handlers, callback references and control references for an implementation type
 * that is asserted not to be an interface. It then builds the same structure for each super type
 * and merges the results in, so the lists end up covering the whole ancestry. Each parent
 * structure merges its own parents before being merged here. The name of the most derived type is
 * passed unchanged down the chain and is used when selecting visible control fields.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.structure.AbstractMergeableStructure;
import com.bea.workshop.controls.core.model.reference.ControlReferenceReader;
import com.bea.workshop.controls.core.model.reference.ControlReferenceStructure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.FieldDeclaration;

/**
 * Stores the information about an implementation (aka a JWS) in a WebService.
 */
public final class WebServiceImplementationStructure extends AbstractMergeableStructure
{
   private TypePair _type;
   private List<EventHandlerStructure> _eventHandlers;
   private List<CallbackReferenceStructure> _callbackReferences;
   private List<ControlReferenceStructure> _controlReferences;
   /**
    * Null for the outermost structure; in parent structures, the qualified name of the type the
    * chain started from.
    */
   private String _mainTypeName;

   public WebServiceImplementationStructure(TypePair theType)
   {
      this(theType, null);
   }

   private WebServiceImplementationStructure(TypePair theType, String mainTypeName)
   {
      super(theType.getIType(), theType.getType());
      _type = theType;
      _mainTypeName = mainTypeName;
      // The lists must be filled before the loop below, since merge reads and extends them.
      _eventHandlers = getEventHandlers();
      _callbackReferences = getCallbackReferences();
      _controlReferences = getControlReferences();
      // The assertion runs only after the three lists have been gathered.
      assert !_type.isInterface();
      
      // For a chain Impl extends Base extends Root, both Base and Root are built with Impl's name.
      String subType = _mainTypeName == null ? theType.getQualifiedTypeName() : _mainTypeName;

      for(TypePair parent : _type.getSuperPairs())
      {
         merge(new WebServiceImplementationStructure(parent, subType));
      }
   }
   
   public List<EventHandlerStructure> getMergedEventHandlers()
   {
      return _eventHandlers;
   }

   public List<CallbackReferenceStructure> getMergedCallbackReferences()
   {
      return _callbackReferences;
   }

   public List<ControlReferenceStructure> getMergedControlReferences()
   {
      return _controlReferences;
   }
   
   private List<EventHandlerStructure> getEventHandlers()
   {
      List<EventHandlerStructure> results = new ArrayList<EventHandlerStructure>();
      
      // Only this type's own methods are scanned; inherited handlers arrive through merge.
      for(MethodPair mp : _type.getMethodPairs(false).values())
      {
         if(EventHandlerStructure.EVENT_HANDLER.isPresent(mp))
         {
            EventHandlerStructure struct = new EventHandlerStructure(mp);
            struct.addDiagnostics(mp.getDiagnostics());
            results.add(struct);
         }
      }
      
      return results;
   }

   private List<CallbackReferenceStructure> getCallbackReferences()
   {
      List<CallbackReferenceStructure> structs = new ArrayList<CallbackReferenceStructure>();
      
      for(FieldPair fp : _type.getFieldPairs())
      {
         if(CallbackReferenceStructure.CALLBACK.isPresent(fp) )
         {
            // Annotated fields whose type could not be found are skipped.
            if(fp.typeFound())
            {
               CallbackReferenceStructure struct = new CallbackReferenceStructure(fp);
               struct.addDiagnostics(fp.getDiagnostics());
               structs.add(struct);
            }
         }
      }
      
      return structs;
   }

   private List<ControlReferenceStructure> getControlReferences()
   {
      List<ControlReferenceStructure> structs = new ArrayList<ControlReferenceStructure>();
      
      // Control references are only read from source types.
      if(!_type.isBinary())
      {
         List<FieldDeclaration> controlRefFields = 
            ControlReferenceReader.getVisibleControlFields(_type.getType(), _mainTypeName);
         
         IType itype = _type.getIType();
         
         for(FieldDeclaration field : controlRefFields)
         {
            // The FieldPair is built only to supply diagnostics for the field.
            FieldPair fp = new FieldPair(_type, field);
            ControlReferenceStructure struct = 
               new ControlReferenceStructure(itype, field, itype.getCompilationUnit(), _type.getIType().getJavaProject().getProject());
            struct.addDiagnostics(fp.getDiagnostics());
            structs.add(struct);
         }
      }
      
      return structs;
   }
   
   public void merge(AbstractMergeableStructure baseStructure)
   {
      // Only structures of this class can be merged; each of the three lists is merged separately.
      assert baseStructure instanceof WebServiceImplementationStructure;
      WebServiceImplementationStructure base = (WebServiceImplementationStructure)baseStructure;
      merge(_eventHandlers, base.getMergedEventHandlers());
      merge(_callbackReferences, base.getMergedCallbackReferences());
      merge(_controlReferences, base.getMergedControlReferences());
   }
}
