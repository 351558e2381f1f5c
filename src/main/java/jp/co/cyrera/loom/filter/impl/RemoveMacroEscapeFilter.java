package jp.co.cyrera.loom.filter.impl;

/**
 * Removes the Macro.ESCAPE_CHAR that macros put at the head of each line. The pattern and
 * replacement come from resource keys.
 */
public class RemoveMacroEscapeFilter extends BasicFilter {
}
