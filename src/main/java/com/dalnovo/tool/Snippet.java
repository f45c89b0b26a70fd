/*
 * Holds an empty entry point that does no work when run.
 */
package com.dalnovo.tool;

public class Snippet {
    public static void main(String[] args) {
    }
}
