/*
 * Stand-in for the AT Internet tracker's CustomVar: the scopes of a custom variable.
 */
package com.atinternet.tracker;

public class CustomVar {

    public enum CustomVarType {
        App, Screen
    }
}
