/*
 * A web method whose parent is a web service, created through a factory bound to that parent.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.webservices.core.model.structure.WebMethodStructure;

public final class WebServiceWebMethod extends WebMethod
{
  public WebServiceWebMethod(WebServiceModel model, WebService service, WebMethodStructure ws)
  {
    super(model, service, ws );
  }


  /**
   * The returned factory captures parent, so every method it creates belongs to that same service.
   */
  static final IModelObjectFactory<WebServiceWebMethod,WebServiceModel,WebMethodStructure> getFactory(final WebService parent) {
    return new IModelObjectFactory<WebServiceWebMethod,WebServiceModel,WebMethodStructure>(){
      public WebServiceWebMethod create(WebServiceModel model,WebMethodStructure structure) {
        return new WebServiceWebMethod(model, parent, structure);
      }
    };
  }


}
