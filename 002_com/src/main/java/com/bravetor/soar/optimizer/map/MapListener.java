package com.bravetor.soar.optimizer.map;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.model.ProgramModel;

/**
 * Receives each section through visitSection and the model, linker and ELF image through setup;
 * MapWriter reads the setup values when it writes the map.
 */
public interface MapListener {

  /**
   * Visits a section.
   * @param section the visited section.
   */
  void visitSection(Command section);

  /**
   * Sets up the listener.
   * @param layout
   * @param config
   * @param targetImage
   */
  void setup(ProgramModel layout, Linker config, ElfModule targetImage);

}
