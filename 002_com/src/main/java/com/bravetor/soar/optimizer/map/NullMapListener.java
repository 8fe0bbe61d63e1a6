/*
 * Implements the map listener with methods that do nothing, so sections can be visited and setup
 * called without producing any map.
 */
package com.bravetor.soar.optimizer.map;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.model.ProgramModel;

public class NullMapListener implements MapListener {

  @Override
  public void visitSection(Command section) {

  }

  @Override
  public void setup(ProgramModel layout, Linker config, ElfModule targetImage) {

  }

}
