package jp.co.cyrera.loom.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-call parameters that filters read while rendering. Values are kept as the very objects
 * given.
 */
public class FilterContext {
  private final Map<String, Object> params = new HashMap<String, Object>();

  public Object getParam(String key) {
    return params.get(key);
  }

  public void setParam(String key, Object value) {
    params.put(key, value);
  }
}
