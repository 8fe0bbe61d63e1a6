package com.fenreren.memory.hook;

import LANVETO.memory.core.MemoryBuffer;

import ist.microjvm.heap.Cell;
import ist.microjvm.layout.ObjectHeader;
import ist.natives.base.AbstractBytecodeEditor;
import ist.natives.bits.TypedWord;
import ist.natives.bits.WordFlags;

/**
 * Every method forwards to a static method on WordFlags or Cell and keeps no state, so behaviour,
 * including on null, comes from those classes.
 */
public class Adapter extends AbstractBytecodeEditor {
   @Override
   public void clearKind(Cell c) {
      WordFlags.clearKind(c);
   }

   @Override
   public int assignHash(Cell c) {
      return WordFlags.assignHash(c);
   }

   @Override
   public int getNullLink(Cell c) {
      return WordFlags.getNullLink(c);
   }

   /**
    * Kind queries go to Cell, while clearKind, assignHash and getNullLink go to WordFlags.
    */
   @Override
   public int getKind(Cell c) {
      return Cell.kindOf(c);
   }

   @Override
   public int getKindCount() {
      return Cell.kindCount();
   }

   @Override
   public ObjectHeader getObject(Cell c) {
      return Cell.objectOf(c);
   }

   @Override
   public void setObject(Cell c, ObjectHeader anotherO) {
      Cell.putObject(c, anotherO);
   }

   @Override
   public void setValue(Cell c, int i) {
      Cell.putValue(c, i);
   }

   @Override
   public void setKind(Cell c, int kind) {
      Cell.putKind(c, kind);
   }

   @Override
   public void setReference(MemoryBuffer m, int i) {
      Cell.putReference(m, i);
   }

   @Override
   public boolean isFlagSet(int kind) {
      return Cell.flagSet(kind);
   }

   @Override
   public int getAt(int i) {
      return Cell.valueAt(i);
   }

   @Override
   public int getSize() {
      return Cell.size();
   }

   @Override
   public int getCount() {
      return Cell.count();
   }

   @Override
   public int getLimit() {
      return Cell.limit();
   }

   @Override
   public void copy(Cell srcM, Cell destM) {
      Cell.copy(srcM, destM);
   }

   @Override
   public boolean isEnabled() {
      return Cell.enabled();
   }

   @Override
   public boolean isTyped(Cell c) {
      // The cast throws ClassCastException when c is not a TypedWord.
      return Cell.isTyped((TypedWord) c);
   }
}
