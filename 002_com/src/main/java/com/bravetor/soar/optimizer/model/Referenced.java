/*
 * Implemented by model objects that carry a Command reference, read through getRef.
 */
package com.bravetor.soar.optimizer.model;

import com.fenreren.e.tree.Command;

public interface Referenced {

    Command getRef();
}
