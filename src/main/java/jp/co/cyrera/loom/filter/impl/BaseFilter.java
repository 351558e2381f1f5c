/*
 * Base for filters that read their patterns and tags from the loom-filter resource bundle. Every
 * key is prefixed with the filter's class name without its package.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.ResourceBundle;

import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.util.StringUtils;

public abstract class BaseFilter implements Filter {
  /**
   * Line separator used by the filters when they build output.
   */
  protected static final String RET = "\r\n";
  protected String className;

  public BaseFilter() {
    setupClassName();
  }

  protected void setupClassName() {
    // Resource keys are derived from this name, so each subclass reads keys under its own name.
    setClassName(StringUtils.right(getClass().getName(), '.'));
  }

  protected String getResource(String key){
    // The bundle is looked up on every call; ResourceBundle.getString throws
    // MissingResourceException for an absent key.
    ResourceBundle resource = ResourceBundle.getBundle(getResourceName());
    return resource.getString(key);
  }

  protected String getResourceName(){
    return "loom-filter";
  }

  protected void setClassName(String className) {
    this.className = className;
  }

  protected String getClassName() {
    return className;
  }
}
