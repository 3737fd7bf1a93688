package org.zalmerel.cli;

/** How options are written on the command line. */
public record SyntaxMetrics( String longOptionPrefix, String shortOptionPrefix ) {
}
