/*
 * Regex-replace filter configured only by BrFilter2.pattern and BrFilter2.replacement.
 */
package jp.co.cyrera.loom.filter.impl;

public class BrFilter2 extends BasicFilter {
}
