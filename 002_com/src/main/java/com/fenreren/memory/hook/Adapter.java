/*
 * Implements each AbstractBytecodeEditor hook with a single call to a static helper on WordFlags
 * or Cell and adds no logic of its own. Several hooks forward to helpers whose names differ from
 * the hook's own: sizeOf returns WordFlags.getNullLink, setHash calls Cell.setGeneration, and kind
 * returns Cell.getDefaultFlags. The meaning of each result therefore comes from the helper rather
 * than from the overridden method's name.
 */
package com.fenreren.memory.hook;

import LANVETO.core.MemoryBuffer;

import ist.microjvm.heap.Cell;
import ist.microjvm.layout.ObjectHeader;
import ist.natives.base.AbstractBytecodeEditor;
import ist.natives.bits.TypedWord;
import ist.natives.bits.WordFlags;

public class Adapter extends AbstractBytecodeEditor {
   @Override
   public void clear(Cell c) {
      WordFlags.clearKind(c);
   }

   @Override
   public int hashOf(Cell c) {
      return WordFlags.assignHash(c);
   }

   @Override
   public int sizeOf(Cell c) {
      return WordFlags.getNullLink(c);
   }

   @Override
   public int flagsOf(Cell c) {
      return Cell.getKind(c);
   }

   @Override
   public int kind() {
      return Cell.getDefaultFlags();
   }

   @Override
   public ObjectHeader headerOf(Cell c) {
      return Cell.getReference(c);
   }

   @Override
   public void bind(Cell c, ObjectHeader anotherO) {
      Cell.setHashFromHeader(c, anotherO);
   }

   @Override
   public void setHash(Cell c, int i) {
      Cell.setGeneration(c, i);
   }

   @Override
   public void setFlags(Cell c, int kind) {
      Cell.setKind(c, kind);
   }

   /**
    * Any object that Cell.create returns is discarded.
    */
   @Override
   public void setReference(MemoryBuffer m, int i) {
      Cell.create(m, i);
   }

   /**
    * Receives a plain int rather than a Cell and passes it to Cell.isHashValid.
    */
   @Override
   public boolean isFlagSet(int kind) {
      return Cell.isHashValid(kind);
   }

   @Override
   public int getAt(int i) {
      return Cell.encodeSlot(i);
   }

   @Override
   public int getSize() {
      return Cell.getGenMask();
   }

   @Override
   public int getCount() {
      return Cell.zeroValue();
   }

   @Override
   public int count() {
      return Cell.getMask();
   }

   @Override
   public void copy(Cell srcM, Cell destM) {
      Cell.copyHash(srcM, destM);
   }

   @Override
   public boolean ready() {
      return Cell.hasExtra();
   }

   /**
    * The cast throws ClassCastException for any Cell that is not a TypedWord.
    */
   @Override
   public boolean isSet(Cell c) {
      return Cell.isPositive((TypedWord) c);
   }
}
