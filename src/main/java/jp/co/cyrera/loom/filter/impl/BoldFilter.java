/*
 * Per-line wrapping filter configured by the BoldFilter.* bundle keys.
 */
package jp.co.cyrera.loom.filter.impl;

public class BoldFilter extends BasicMultiLineFilter {
}
