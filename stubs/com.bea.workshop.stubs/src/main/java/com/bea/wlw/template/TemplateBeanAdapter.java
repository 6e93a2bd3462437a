/*
 * Stand-in for the template beans of the maker's template library, which no registry serves: a
 * bean whose properties a template renders.
 */
package com.bea.wlw.template;

public abstract class TemplateBeanAdapter {

  /** The id of the template that renders this bean. */
  public abstract String getTemplateId();
}
