package com.fenreren.A.B.A;

/**
 * An entry of .debug_frame: a {@link CommonInformationEntry} or a {@link FrameDescriptionEntry}.
 */
public abstract class g {
}
