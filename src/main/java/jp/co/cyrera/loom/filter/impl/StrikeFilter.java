/*
 * Adds nothing of its own; all behaviour comes from BasicFilter.
 */
package jp.co.cyrera.loom.filter.impl;

public class StrikeFilter extends BasicFilter {

}
