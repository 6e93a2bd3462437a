/*
 * Base for file template beans; each subclass supplies its context id and its template id.
 */
package com.bea.workshop.webservices.core.template;

import com.bea.workshop.common.filetemplate.core.FileTemplateBeanAdapter;

public abstract class GenericTemplateBean extends FileTemplateBeanAdapter {

	abstract public String contextId();

	abstract public String templateId();

}
