package jp.co.cyrera.loom.filter.impl;

/**
 * Removes every Macro.ESCAPE_CHAR that macros put in their output: at the head of each line of a
 * [code] body, and after the characters that inline markup starts with. The pattern and
 * replacement come from resource keys.
 */
public class RemoveMacroEscapeFilter extends BasicFilter {
}
