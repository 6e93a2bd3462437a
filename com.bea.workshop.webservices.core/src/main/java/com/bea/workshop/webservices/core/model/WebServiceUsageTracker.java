/*
 * Extends the base ignore rules by also ignoring web service events that change only the
 * conversational or using-WebMethod-annotation property; every other event the base class does not
 * ignore is kept.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.model.ModelUsageTracker;

public class WebServiceUsageTracker extends ModelUsageTracker {
  public WebServiceUsageTracker(IComponentModel model, String bundleId) {
    super(model,bundleId);
  }
  
  @Override
  protected boolean shouldIgnore(ModelEvent event) {
    if(super.shouldIgnore(event)) {
      return true;
    }
    if(event.getSource() instanceof IWebService) {
      String prop = event.getPropertyName();
      // A null property name is never ignored here.
      return (prop!=null && 
          (IWebService.PROP_Conversational.equals(prop) || 
            IWebService.PROP_UsingWebMethodAnnotation.equals(prop))
           );
    }
    return false;
  }
}
