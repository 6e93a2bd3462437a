/*
 * Describes one web method by combining two method pairs. The name, one-way flag, WebMethod
 * annotation presence and the whole signature come from the SEI method. The implemented flag,
 * conversation phase and message buffering come from the implementation method. The SEI
 * inheritance and overriding flags start false and change only through their setters.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IType;

/**
 * Stores data on a single web method in a WebServiceStructure.
 */
public class WebMethodStructure extends AbstractStructure
{
   public static final ASTAnnotation WEB_METHOD = new ASTAnnotation("javax.jws.WebMethod");
   public static final ASTAnnotation ONE_WAY = new ASTAnnotation("javax.jws.Oneway");
   public static final ASTAnnotation BUFFERED = new ASTAnnotation("weblogic.jws.MessageBuffer");
   
   public static final ASTAnnotation CONVERSATION = new ASTAnnotation("weblogic.jws.Conversation");
   /**
    * Reads the value attribute of Conversation, with Continue's annotation value as the default.
    */
   public static final ASTAnnotation.Attribute PHASE = 
      CONVERSATION.getAttribute("value", IWebMethod.Phase.Continue.getAnnotationValue());

   protected String _name;
   protected IWebMethod.Phase _phase;
   protected boolean _buffered;
   protected boolean _oneWay;
   protected boolean _implemented;
   protected String _returnType;
   protected IType _seiType;
   protected boolean _seiInherited = false;
   protected boolean _seiOverriding = false;
   protected boolean _includesAnnotation;
   protected List<String> _parameterTypes = Collections.emptyList();
   protected List<String> _parameterNames = Collections.emptyList();
   protected List<String> _exceptionTypes = Collections.emptyList();

   public WebMethodStructure(MethodPair seiPair, MethodPair implPair)
   {
      super(implPair.getIType(), implPair.getMethod());

      _name = seiPair.getMethodName();
      _implemented = implPair.isImplemented();

      // Without an implementation the phase is null and buffering is false, so toString prints
      // null for the phase.
      if(!_implemented)
      {
         _phase = null;
         _buffered = false;
      }
      else
      {
         _phase = IWebMethod.Phase.findPhase(PHASE.getValue(implPair));
         _buffered = BUFFERED.isPresent(implPair);
      }

      // True when the SEI method, or any method up its chain of overridden methods, carries
      // WebMethod.
      _includesAnnotation = shouldIncludeAnnotation(seiPair);
      _seiType = seiPair.getIType();
      _oneWay = ONE_WAY.isPresent(seiPair);
      
      // Signature information is taken from the SEI method.
      _returnType = seiPair.getReturnType();
      // Arrays.asList gives fixed-size lists, so callers cannot add or remove entries.
      _parameterTypes = Arrays.asList(seiPair.getParameterTypes());
      _parameterNames = Arrays.asList(seiPair.getParameterNames());
      _exceptionTypes = Arrays.asList(seiPair.getExceptionTypes());
   }

   private boolean shouldIncludeAnnotation(MethodPair pair)
   {
      if(WEB_METHOD.isPresent(pair))
      {
         return true;
      }
      
      if(pair.isOverriding())
      {
         // Each call follows one overriding link; the walk stops at the first method that has the
         // annotation or overrides nothing.
         return shouldIncludeAnnotation(pair.getOverriddenMethod());
      }
      
      return false;
   }
   
   public boolean isWebMethodAnnotationSet()
   {
      return _includesAnnotation;
   }

   public boolean isSeiInherited()
   {
      return _seiInherited;
   }

   public boolean isSeiOverridden()
   {
      return _seiOverriding;
   }

   /**
    * Marking the SEI as inherited clears the overriding flag; setSeiOverriding can set it again
    * afterwards.
    */
   public void setSeiInherited()
   {
      _seiInherited = true;
      _seiOverriding = false;
   }

   public void setSeiOverriding(boolean overriding)
   {
      _seiOverriding = overriding;
   }

   public String getName()
   {
      return _name;
   }

   public boolean isImplemented()
   {
      return _implemented;
   }
   
   public IWebMethod.Phase getPhase()
   {
      return _phase;
   }

   public boolean isBuffered()
   {
      return _buffered;
   }

   public boolean isOneWay()
   {
      return _oneWay;
   }

   public String toString()
   {
      return "WebMethodStructure for " + _name + " " + getPhase();
   }

   public String getReturnType()
   {
      return _returnType;
   }
   
   public List<String> getParameterTypes()
   {
      return _parameterTypes;
   }
   
   public List<String> getParameterNames()
   {
      return _parameterNames;
   }
   
   public List<String> getExceptionTypes()
   {
      return _exceptionTypes;
   }
   
   public IType getSeiDeclaringType()
   {
      return _seiType;
   }
}
