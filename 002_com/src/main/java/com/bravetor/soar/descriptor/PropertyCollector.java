/*
 * Base for Ant tasks that flatten property sets into name and value pairs.
 */
package com.bravetor.soar.descriptor;

import com.fenreren.product.AbstractProductTask;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.types.PropertySet;

/** Utility functions for collecting properties in Ant contexts. */
public abstract class PropertyCollector extends AbstractProductTask {

    /**
     * Appends to the caller's list instead of replacing it, following set order and then each
     * set's enumeration order. A name present in two sets is added twice.
     */
    protected void collectProperties(final List<NameValuePair> nameValueList, List<PropertySet> propertySets) {
        for (PropertySet propertySet : propertySets) {
            final Properties properties = propertySet.getProperties();
            @SuppressWarnings("unchecked")
            final Enumeration<String> propertyNames = (Enumeration<String>) properties.propertyNames();
            while (propertyNames.hasMoreElements()) {
                final String name = propertyNames.nextElement();
                final String value = properties.getProperty(name);
                nameValueList.add(new NameValuePair(name, value));
            }
        }
    }
}
