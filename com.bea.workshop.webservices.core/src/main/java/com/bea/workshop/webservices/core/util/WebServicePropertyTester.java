package com.bea.workshop.webservices.core.util;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester telling whether the receiver maps to a runnable
 * web service.
 */
public class WebServicePropertyTester extends PropertyTester {

    private static final String PROPERTY_IS_WEB_SERVICE_RUNNABLE = "isWebServiceRunnable";

    @Override
    public boolean test(Object receiver, String property, Object[] args,
            Object expectedValue) {

        // Any other property tests false. Here a mapped interface also counts as runnable.
        if (property.equals(PROPERTY_IS_WEB_SERVICE_RUNNABLE)) {
            return WebServiceUtil.mapObject(receiver) != null;
        }

        return false;
    }

}
