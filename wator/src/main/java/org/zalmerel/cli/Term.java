package org.zalmerel.cli;

/** A node of an argument syntax: an {@link Operand} or a group of terms built with {@link CliSugar}. */
public interface Term {
}
