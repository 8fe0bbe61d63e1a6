/*
 * Read-only pair of Frame views marking where a span starts and ends.
 */
package com.fenreren.exec.frame;

public  interface Span
{
    Frame getStart();
    Frame getEnd();
}
