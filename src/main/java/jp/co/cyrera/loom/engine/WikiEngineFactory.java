/*
 * Supplies a WikiEngine to callers that depend only on this interface.
 */
package jp.co.cyrera.loom.engine;

public interface WikiEngineFactory {
  public WikiEngine getEngine();
}
